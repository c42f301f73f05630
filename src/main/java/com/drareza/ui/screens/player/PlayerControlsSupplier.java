/*
 * Calls one of six static methods with the single captured target, with kind choosing which; kinds
 * 0 to 4 treat the target as an H3.a_2 for a PlayerControlsKt method, and any other kind treats it
 * as a PlayerActivity.EpisodeRailItem.
 */
package com.drareza.ui.screens.player;

/**
 * No-argument callback over one captured value; {@code kind} selects the
 * body it is passed to.
 */
public final class PlayerControlsSupplier implements H3.a_2 {
    public final int kind;
    public final Object target;

    public PlayerControlsSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object d() {
        // Each cast is checked only when d() runs, so a target that does not fit its kind fails
        // then, not at construction.
        switch (kind) {
            case 0:
                return PlayerControlsKt.invokeBackAction((H3.a_2) target);
            case 1:
                return PlayerControlsKt.invokeRowAction((H3.a_2) target);
            case 2:
                return PlayerControlsKt.invokeIconAction((H3.a_2) target);
            case 3:
                return PlayerControlsKt.invokeCloseAction((H3.a_2) target);
            case 4:
                return PlayerControlsKt.invokeSettingsAction((H3.a_2) target);
            default:
                return PlayerActivity.measureEpisodeRailItem((PlayerActivity.EpisodeRailItem) target);
        }
    }
}
