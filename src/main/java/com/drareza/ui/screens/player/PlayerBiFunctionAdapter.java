package com.drareza.ui.screens.player;

import A2.r_2;

import java.util.function.BiFunction;

/**
 * {@link BiFunction} that hands both arguments and the captured handler to
 * PlayerActivity.
 */
public final class PlayerBiFunctionAdapter implements BiFunction {
    public final r_2 handler;

    public PlayerBiFunctionAdapter(r_2 handler) {
        this.handler = handler;
    }

    @Override
    public final Object apply(Object p0, Object p1) {
        // Both arguments pass through unchecked and in their original order; any type checking is
        // left to tallyRestartReducer.
        return PlayerActivity.tallyRestartReducer(handler, p0, p1);
    }
}
