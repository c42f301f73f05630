/*
 * Replays one of two calls on invoke. Kind 0 renders the VOD debug overlay from a
 * VodDebugOverlayState and a modifier. Kind 1 wraps S.a_2 content in
 * InvoiceScreenKt.ContentSurface with the modifier.
 */
package com.drareza.ui.screens.player;

import app.invoice.InvoiceScreenKt;

public final class VodDebugOverlayContent implements H3.n_2 {
    // Selects which composable this instance forwards to.
    public final int kind;
    public final Object subject;
    public final W.o_2 modifier;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Sets kind 1 even though it is declared first. subject then holds the S.a_2 content, which
     * only the default branch casts back.
     */
    public VodDebugOverlayContent(W.o_2 modifier, S.a_2 content, int changedFlags, int defaultFlags) {
        this.kind = 1;
        this.modifier = modifier;
        this.subject = content;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    public VodDebugOverlayContent(VodDebugOverlayState vodDebugOverlayState, W.o_2 modifier, int changedFlags, int defaultFlags) {
        this.kind = 0;
        this.subject = vodDebugOverlayState;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                K.m_2 composer = (K.m_2) composerArg;
                int changed = (Integer) changedArg;
                return VodDebugOverlayKt.renderVodDebugOverlay((VodDebugOverlayState) this.subject, this.modifier, this.changedFlags, this.defaultFlags, composer, changed);
            }
            default: {
                K.m_2 composer = (K.m_2) composerArg;
                ((Integer) changedArg).intValue();
                // ContentSurface receives the stored flags with bit 0 set, passed through K.d_2.c0
                // (0 becomes 1), plus defaultFlags unchanged. This branch returns s3.r_2.a, not a
                // callee result.
                InvoiceScreenKt.ContentSurface(this.modifier, (S.a_2) this.subject, composer, K.d_2.c0(this.changedFlags | 1), this.defaultFlags);
                return s3.r_2.a;
            }
        }
    }
}
