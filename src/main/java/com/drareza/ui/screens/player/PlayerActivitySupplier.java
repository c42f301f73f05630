/*
 * Returns the result of one of six static PlayerActivity methods, each given only the captured
 * activity, with kind choosing the method; d() passes that result back unchanged.
 */
package com.drareza.ui.screens.player;

/**
 * No-argument callback that forwards to the PlayerActivity lambda body
 * selected by {@code kind}.
 */
public final class PlayerActivitySupplier implements H3.a_2 {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerActivitySupplier(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object d() {
        switch (kind) {
            case 0:
                return PlayerActivity.offAirAudioSeenHeartbeatContent(
                        activity);
            case 1:
                return PlayerActivity.activityCallback(activity);
            case 2:
                return PlayerActivity.composeOverlayStateOf(activity);
            case 3:
                return PlayerActivity.setupComposeOverlay2(activity);
            case 4:
                return PlayerActivity.setupComposeOverlayStopAction(activity);
            // Kind 5 and every value not matched above, negative ones included, return this
            // method's result, so an unexpected kind still yields a value from this branch.
            default:
                return PlayerActivity.ensureOffAirSlateSurface(activity);
        }
    }
}
