/*
 * Holds the arguments for one debug-overlay text line and replays them when invoke is called. Kind
 * 0 forwards to HlsDebugOverlayKt.techLineEntry and every other kind to
 * VodDebugOverlayKt.overlayLineUpdate. Both receive the same six stored values followed by the
 * caller's two arguments.
 */
package com.drareza.ui.screens.player;

public final class DebugOverlayContent implements H3.n_2 {
    // Selects which composable this instance forwards to.
    public final int kind;
    public final int number;
    public final int changedFlags;
    public final int defaultFlags;
    public final long firstLong;
    public final long secondLong;
    public final String text;

    /**
     * The constructor takes kind last, but kind only selects the callee; every other parameter is
     * stored as given for invoke.
     */
    public DebugOverlayContent(String text, long firstLong, long secondLong, int number, int changedFlags, int defaultFlags, int kind) {
        this.kind = kind;
        this.text = text;
        this.firstLong = firstLong;
        this.secondLong = secondLong;
        this.number = number;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Each branch casts composerArg to K.m_2 and unboxes changedArg, so a null or non-Integer
        // changedArg throws before either callee runs.
        switch (this.kind) {
            case 0: {
                K.m_2 composer = (K.m_2) composerArg;
                int changed = (Integer) changedArg;
                return HlsDebugOverlayKt.techLineEntry(this.text, this.firstLong, this.secondLong, this.number, this.changedFlags, this.defaultFlags, composer, changed);
            }
            default: {
                K.m_2 composer = (K.m_2) composerArg;
                int changed = (Integer) changedArg;
                return VodDebugOverlayKt.overlayLineUpdate(this.text, this.firstLong, this.secondLong, this.number, this.changedFlags, this.defaultFlags, composer, changed);
            }
        }
    }
}
