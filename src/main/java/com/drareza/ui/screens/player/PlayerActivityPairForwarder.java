/*
 * Turns a two-argument H3.n_2 call into a call on one of four static PlayerActivity methods,
 * picked by the kind fixed at construction, with the captured activity passed first and both
 * arguments cast to the types that method takes.
 */
package com.drareza.ui.screens.player;

/**
 * Two-argument callback that forwards to the PlayerActivity lambda body
 * selected by {@code kind}.
 */
public final class PlayerActivityPairForwarder implements H3.n_2 {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerActivityPairForwarder(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        // Kind 3, or any value not matched here (negative ones included), lands in the default; a
        // wrong argument type throws ClassCastException only now, when the callback runs, not at
        // construction.
        switch (kind) {
            case 0:
                return PlayerActivity.dispatchFrameRateSample(activity,
                        (Double) a, (Double) b);
            case 1:
                return PlayerActivity.setupComposeOverlay3(activity,
                        (K.m_2) a, (Integer) b);
            case 2:
                return PlayerActivity.setupComposeOverlayAction(activity,
                        (K.m_2) a, (Integer) b);
            default:
                return PlayerActivity.ensureFrameRateSamplerAttached2(
                        activity, (Double) a, (String) b);
        }
    }
}
