/*
 * Holds the arguments for one of two unrelated composables in shared slots. Kind 0 renders the
 * stream-is-cold overlay from an int, four strings and a modifier. Kind 1 draws a channel row from
 * a list, an image loader, item content, a selection callback, an int and an action. Each
 * constructor fixes its own kind, so the slot casts in invoke match what that constructor stored.
 */
package com.drareza.ui.screens.player;

import app.adult.SearchScreenKt;
import app.image.CronetImageLoader;

import java.util.List;

public final class StreamColdOverlayContent implements H3.n_2 {
    // Selects which composable this instance forwards to.
    public final int kind;
    /**
     * For kind 0, value is the first argument of renderStreamIsColdOverlay. For kind 1, it is the
     * fifth argument of channelRow, between onItemSelected and onAction.
     */
    public final int value;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;
    public final Object fifthArg;
    public final int changedFlags;
    public final int defaultFlags;

    public StreamColdOverlayContent(int value, String firstText, String secondText, String thirdText, String fourthText, W.o_2 modifier, int changedFlags, int defaultFlags) {
        this.kind = 0;
        this.value = value;
        this.firstArg = firstText;
        this.secondArg = secondText;
        this.thirdArg = thirdText;
        this.fourthArg = fourthText;
        this.fifthArg = modifier;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    public StreamColdOverlayContent(List items, CronetImageLoader imageLoader, H3.n_2 itemContent, H3.k_2 onItemSelected, int value, H3.a_2 onAction, int changedFlags, int defaultFlags) {
        this.kind = 1;
        this.firstArg = items;
        this.secondArg = imageLoader;
        this.thirdArg = itemContent;
        this.fourthArg = onItemSelected;
        this.value = value;
        this.fifthArg = onAction;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                K.m_2 composer = (K.m_2) composerArg;
                int changed = (Integer) changedArg;
                return StreamIsColdOverlayKt.renderStreamIsColdOverlay(this.value, (String) this.firstArg, (String) this.secondArg, (String) this.thirdArg, (String) this.fourthArg, (W.o_2) this.fifthArg, this.changedFlags, this.defaultFlags, composer, changed);
            }
            default: {
                K.m_2 composer = (K.m_2) composerArg;
                ((Integer) changedArg).intValue();
                int updatedFlags = K.d_2.c0(this.changedFlags | 1);
                // channelRow gets the stored flags with bit 0 set, passed through K.d_2.c0 (2
                // becomes 3), and the stored defaultFlags unchanged; the caller's changed int is
                // not passed.
                SearchScreenKt.channelRow((List) this.firstArg, (CronetImageLoader) this.secondArg, (H3.n_2) this.thirdArg, (H3.k_2) this.fourthArg, this.value, (H3.a_2) this.fifthArg, composer, updatedFlags, this.defaultFlags);
                return s3.r_2.a;
            }
        }
    }
}
