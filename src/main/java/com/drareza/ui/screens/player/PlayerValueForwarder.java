/*
 * Forwards one argument and the captured target to one of three static methods, with kind choosing
 * which and both values cast to the types that method takes.
 */
package com.drareza.ui.screens.player;

import app.focus.r_2;

import com.drareza.player.IPlayer;
import com.drareza.player.OffAirSlateDetector;

/**
 * One-argument callback over a captured target; forwards to the lambda
 * body selected by {@code kind}.
 */
public final class PlayerValueForwarder implements H3.k_2 {
    public final int kind;
    public final Object target;

    public PlayerValueForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kind 0 needs an IPlayer target and an Integer argument, kind 1 a PlayerActivity target
        // and an OffAirSlateDetector.Detection, and any other kind an H3.a_2 target and an
        // app.focus.r_2 argument.
        switch (kind) {
            case 0:
                return PlayerActivity.composeOverlayFor((IPlayer) target,
                        (Integer) p1);
            case 1:
                return PlayerActivity.onOffAirSlateDetected((PlayerActivity) target,
                        (OffAirSlateDetector.Detection) p1);
            default:
                return PlayerControlsKt.invokeActionOnEvent(
                        (H3.a_2) target,
                        (r_2) p1);
        }
    }
}
