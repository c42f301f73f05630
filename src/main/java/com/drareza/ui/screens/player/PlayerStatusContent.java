/*
 * Wraps one subject object and a flag int. On invoke it casts the subject to the type the chosen
 * kind expects and passes it to one of six screen composables, from the VOD debug overlay to the
 * update download progress.
 */
package com.drareza.ui.screens.player;

import app.content.InfoChipData;
import app.content.PersonDetailKt;
import app.cache.room.StreamErrorRecord;
import obrevo.FaultScreens;
import app.livetv.LiveTvScreens;
import app.livetv.SelectedProgram;
import app.progress.UpdateUiState;
import app.progress.UpdateViewModel;
import app.update2.UpdateScreens;

public final class PlayerStatusContent implements H3.n_2 {
    public final Object subject;
    // Selects which composable this instance forwards to.
    public final int kind;
    public final int changedFlags;

    /**
     * The parameters come in the order flags, kind, subject, unlike the fields. The subject's
     * runtime type must match the kind, or invoke throws ClassCastException.
     */
    public PlayerStatusContent(int changedFlags, int kind, Object subject) {
        this.kind = kind;
        this.subject = subject;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        K.m_2 composer = (K.m_2) composerArg;
        Integer changed = (Integer) changedArg;
        switch (kind) {
            case 0:
                // Only kind 0 forwards the caller's changed int and returns the callee's result.
                // Kinds 1 to 5 pass K.d_2.c0 of the flags with bit 0 set (4 becomes 5) and return
                // s3.r_2.a.
                return VodDebugOverlayKt.renderFullBlocksUpdate((VodDebugOverlayState) this.subject, this.changedFlags, composer, changed.intValue());
            case 1:
                changed.intValue();
                PersonDetailKt.FilterChip((InfoChipData) this.subject, composer, K.d_2.c0(this.changedFlags | 1));
                return s3.r_2.a;
            case 2:
                changed.intValue();
                FaultScreens.TimestampPreview((StreamErrorRecord) this.subject, composer, K.d_2.c0(this.changedFlags | 1));
                return s3.r_2.a;
            case 3:
                changed.intValue();
                LiveTvScreens.ProgramDetails((SelectedProgram) this.subject, composer, K.d_2.c0(this.changedFlags | 1));
                return s3.r_2.a;
            case 4:
                changed.intValue();
                UpdateScreens.updateScreen((UpdateViewModel) this.subject, composer, K.d_2.c0(this.changedFlags | 1));
                return s3.r_2.a;
            // Covers kind 5 and any other value, and expects an UpdateUiState.
            default:
                changed.intValue();
                UpdateScreens.downloadProgress((UpdateUiState) this.subject, composer, K.d_2.c0(this.changedFlags | 1));
                return s3.r_2.a;
        }
    }
}
