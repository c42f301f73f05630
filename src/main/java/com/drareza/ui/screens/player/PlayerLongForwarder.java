package com.drareza.ui.screens.player;

/**
 * One-argument callback taking a time value; forwards it with the captured
 * flag and activity to the body selected by {@code kind}.
 */
public final class PlayerLongForwarder implements H3.k_2 {
    public final int kind;
    public final boolean flag;
    public final PlayerActivity activity;

    public PlayerLongForwarder(boolean flag, PlayerActivity activity, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        // Unboxing happens before the switch, so a null or non-Long value throws for every kind
        // before either body runs.
        long time = (Long) value;
        switch (kind) {
            case 0:
                return PlayerActivity.setupComposeOverlayPositionAction(
                        flag, activity, time);
            // Both bodies get flag first, then the activity, then the time.
            default:
                return PlayerActivity.composeSeekOverlayForMs(flag, activity, time);
        }
    }
}
