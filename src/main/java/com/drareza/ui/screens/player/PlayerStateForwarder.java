/*
 * Forwards one argument, cast to app.focus.r_2, together with the captured K.d0_2 holder to one of
 * four static methods, with kind choosing which; kind 0 goes to PlayerActivity, while kinds 1, 2
 * and any other value go to PlayerControlsKt.
 */
package com.drareza.ui.screens.player;

import K.d0_2;

import app.focus.r_2;

/**
 * One-argument callback bound to a state holder; forwards to the lambda
 * body selected by {@code kind}.
 */
public final class PlayerStateForwarder implements H3.k_2 {
    public final int kind;
    public final d0_2 state;

    public PlayerStateForwarder(int kind, d0_2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p1) {
        // Every branch applies the same cast, so an argument of the wrong type throws before any
        // method runs, whatever the kind.
        switch (kind) {
            case 0:
                return PlayerActivity.setupComposeOverlayMetricsAction(state,
                        (r_2) p1);
            case 1:
                return PlayerControlsKt.onControlIconToggleChanged(state,
                        (r_2) p1);
            case 2:
                return PlayerControlsKt.onBreadcrumbToggleChanged(state,
                        (r_2) p1);
            default:
                return PlayerControlsKt.onRowToggleChanged(state,
                        (r_2) p1);
        }
    }
}
