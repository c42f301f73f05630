/*
 * Stores an HlsDebugOverlayState, a W.o_2 modifier and two flag ints. On invoke it passes them
 * unchanged, followed by the caller's two arguments, to one of three HlsDebugOverlayKt entry
 * points chosen by kind.
 */
package com.drareza.ui.screens.player;

public final class HlsDebugOverlayContent implements H3.n_2 {
    // Selects which composable this instance forwards to.
    public final int kind;
    /**
     * The state is not copied; invoke passes the same reference on every call.
     */
    public final HlsDebugOverlayState state;
    public final W.o_2 modifier;
    public final int changedFlags;
    public final int defaultFlags;

    public HlsDebugOverlayContent(HlsDebugOverlayState hlsDebugOverlayState, W.o_2 modifier, int changedFlags, int defaultFlags, int kind) {
        this.kind = kind;
        this.state = hlsDebugOverlayState;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Kind 0 calls supportOverlayEntry, kind 1 calls technicalOverlayEntry, and 2 or any other
        // value falls to debugOverlayEntry. Each branch unboxes changedArg, so a null changedArg
        // throws.
        switch (this.kind) {
            case 0: {
                K.m_2 composer = (K.m_2) composerArg;
                int changed = (Integer) changedArg;
                return HlsDebugOverlayKt.supportOverlayEntry(this.state, this.modifier, this.changedFlags, this.defaultFlags, composer, changed);
            }
            case 1: {
                K.m_2 composer = (K.m_2) composerArg;
                int changed = (Integer) changedArg;
                return HlsDebugOverlayKt.technicalOverlayEntry(this.state, this.modifier, this.changedFlags, this.defaultFlags, composer, changed);
            }
            default: {
                K.m_2 composer = (K.m_2) composerArg;
                int changed = (Integer) changedArg;
                return HlsDebugOverlayKt.debugOverlayEntry(this.state, this.modifier, this.changedFlags, this.defaultFlags, composer, changed);
            }
        }
    }
}
