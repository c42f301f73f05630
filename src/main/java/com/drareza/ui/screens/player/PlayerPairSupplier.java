/*
 * Calls one of four static methods with the two captured values, with kind choosing which: kinds 0
 * to 2 pass two H3.a_2 values to a PlayerControlsKt method, and any other kind passes an IPlayer
 * and a PlayerActivity to bindComposeOverlayPlayer.
 */
package com.drareza.ui.screens.player;

import com.drareza.player.IPlayer;

/**
 * No-argument callback over two captured values; {@code kind} selects the
 * body they are passed to.
 */
public final class PlayerPairSupplier implements H3.a_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Kind sits between the two values in the parameter list, and the casts in d() set the type
     * each slot needs for each kind.
     */
    public PlayerPairSupplier(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object d() {
        switch (kind) {
            case 0:
                return PlayerControlsKt.invokeSeekCallbacks(
                        (H3.a_2) first,
                        (H3.a_2) second);
            case 1:
                return PlayerControlsKt.invokeCallbackPair(
                        (H3.a_2) first,
                        (H3.a_2) second);
            case 2:
                return PlayerControlsKt.invokeBothCallbacks((H3.a_2) first,
                        (H3.a_2) second);
            default:
                return PlayerActivity.bindComposeOverlayPlayer((IPlayer) first,
                        (PlayerActivity) second);
        }
    }
}
