package com.drareza.ui.screens.player;

/**
 * Composable content callback bound to a state holder; forwards the
 * composer and change flags to the body selected by {@code kind}.
 */
public final class PlayerFrameForwarder implements H3.n_2 {
    public final int kind;
    public final K.d0_2 state;

    public PlayerFrameForwarder(int kind, K.d0_2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object c, Object changed) {
        // Only kind 0 composes the overlay block; every other value composes seek feedback. Both
        // bodies take the composer and the Integer changed flags.
        switch (kind) {
            case 0:
                return PlayerActivity.composeOverlayBlock(state,
                        (K.m_2) c, (Integer) changed);
            default:
                return PlayerActivity.composeSeekFeedback(state,
                        (K.m_2) c, (Integer) changed);
        }
    }
}
