/*
 * Captures the arguments for one of three composable calls and replays them on invoke. Kind 0
 * builds the player settings modal from an IPlayer and its audio and subtitle callbacks, kind 1
 * builds a MovieCard for a VodMovie, and any other kind builds a SeriesCard for a SeriesItem. The
 * fields are shared slots whose meaning depends on kind, so each constructor must fill them in the
 * layout its branch casts back.
 */
package com.drareza.ui.screens.player;

import app.catalog2.ScreenComposablesKt;
import app.category.MovieRailProgress;
import app.image.CronetImageLoader;

import com.drareza.data.model.SeriesItem;
import com.drareza.data.model.VodMovie;
import com.drareza.player.IPlayer;

public final class PlayerControlsContent implements H3.n_2 {
    // Selects which composable this instance forwards to.
    public final int kind;
    public final Object subject;
    public final Object firstExtra;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Object secondExtra;
    public final H3.a_2 firstAction;
    public final H3.a_2 secondAction;
    public final int changedFlags;

    /**
     * Fixes kind 0. firstExtra and secondExtra hold the audio and subtitle callbacks, and
     * firstAction and secondAction hold the subtitle-off and subtitle-delay clicks.
     */
    public PlayerControlsContent(IPlayer player, boolean firstFlag, boolean secondFlag, H3.k_2 onAudioSelected, H3.k_2 onSubtitleSelected, H3.a_2 onSubtitleOffClick, H3.a_2 onSubtitleDelayClick, int changedFlags) {
        this.kind = 0;
        this.subject = player;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstExtra = onAudioSelected;
        this.secondExtra = onSubtitleSelected;
        this.firstAction = onSubtitleOffClick;
        this.secondAction = onSubtitleDelayClick;
        this.changedFlags = changedFlags;
    }

    /**
     * The caller supplies kind. The item must be a VodMovie when kind is 1 and a SeriesItem for
     * other non-zero kinds, or the cast in invoke throws.
     */
    public PlayerControlsContent(Object item, CronetImageLoader imageLoader, boolean firstFlag, boolean secondFlag, MovieRailProgress progress, H3.a_2 firstAction, H3.a_2 secondAction, int changedFlags, int kind) {
        this.kind = kind;
        this.subject = item;
        this.firstExtra = imageLoader;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.secondExtra = progress;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                K.m_2 composer = (K.m_2) composerArg;
                int changed = (Integer) changedArg;
                // Only this branch passes the caller's changed int on; the stored changedFlags go
                // as a separate argument.
                return PlayerControlsKt.lambdaPlayerSettingsModal((IPlayer) this.subject, this.firstFlag, this.secondFlag, (H3.k_2) this.firstExtra, (H3.k_2) this.secondExtra, this.firstAction, this.secondAction, this.changedFlags, composer, changed);
            }
            case 1: {
                K.m_2 composer = (K.m_2) composerArg;
                ((Integer) changedArg).intValue();
                // ORs 1 into the stored flags before passing them through K.d_2.c0, so 8 becomes 9
                // and 9 stays 9. The incoming changed value is unboxed but not forwarded.
                int updatedFlags = K.d_2.c0(this.changedFlags | 1);
                ScreenComposablesKt.MovieCard((VodMovie) this.subject, (CronetImageLoader) this.firstExtra, this.firstFlag, this.secondFlag, (MovieRailProgress) this.secondExtra, this.firstAction, this.secondAction, composer, updatedFlags);
                return s3.r_2.a;
            }
            default: {
                K.m_2 composer = (K.m_2) composerArg;
                ((Integer) changedArg).intValue();
                int updatedFlags = K.d_2.c0(this.changedFlags | 1);
                ScreenComposablesKt.SeriesCard((SeriesItem) this.subject, (CronetImageLoader) this.firstExtra, this.firstFlag, this.secondFlag, (MovieRailProgress) this.secondExtra, this.firstAction, this.secondAction, composer, updatedFlags);
                return s3.r_2.a;
            }
        }
    }
}
