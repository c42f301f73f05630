/*
 * Runs one of six bodies with the captured activity and text, with kind choosing which; kind 0
 * calls a static method on PlayerActivity$onLiveWatchdogNeedsRemint$2, and the others call static
 * methods on PlayerActivity.
 */
package com.drareza.ui.screens.player;

/**
 * Runnable carrying the activity and a text payload; {@code kind} selects
 * the body to run.
 */
public final class PlayerStringRunnable implements Runnable {
    public final int kind;
    public final String text;
    public final PlayerActivity activity;

    /**
     * Fixes kind at 2, so run() calls dispatchSubtitleText; the three-argument constructor takes
     * the kind explicitly.
     */
    public PlayerStringRunnable(PlayerActivity activity, String text) {
        this.kind = 2;
        this.text = text;
        this.activity = activity;
    }

    public PlayerStringRunnable(PlayerActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerActivity$onLiveWatchdogNeedsRemint$2.reprepareLiveStream(activity, text);
                return;
            case 1:
                PlayerActivity.onVodSeekAbandonedAction(activity, text);
                return;
            case 2:
                PlayerActivity.dispatchSubtitleText(activity, text);
                return;
            case 3:
                PlayerActivity.switchDisplayModeForFrameRateMatch(activity, text);
                return;
            case 4:
                PlayerActivity.disarmColdStartGuardFor(activity, text);
                return;
            // Kind 5 and any value not matched above, negative ones included, call
            // cancelColdStartGuardFor.
            default:
                PlayerActivity.cancelColdStartGuardFor(activity, text);
                return;
        }
    }
}
