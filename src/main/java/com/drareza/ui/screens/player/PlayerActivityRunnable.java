/*
 * Runs one of fourteen bodies against the captured activity, with the kind fixed at construction
 * choosing which. Kinds 0 to 4 call static methods on the PlayerActivity$ nested classes, and the
 * rest call static methods on PlayerActivity itself.
 */
package com.drareza.ui.screens.player;

/**
 * Runnable posted with only the activity; {@code kind} selects the body to
 * run.
 */
public final class PlayerActivityRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerActivityRunnable(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each branch returns straight after its call, so one run() executes exactly one body, and
        // running the same instance twice repeats that body with the same activity.
        switch (kind) {
            case 0:
                PlayerActivity$adoptHandoffPlayer$2.showHandoffFailure(activity);
                return;
            case 1:
                PlayerActivity$performManualLiveRetune$1.showManualRetuneFailed(activity);
                return;
            case 2:
                PlayerActivity$scheduleTs10SwapRemint$2.resetUf1Switching(activity);
                return;
            case 3:
                PlayerActivity$startPositionPolling$1.reportLiveFreeze(activity);
                return;
            case 4:
                PlayerActivity$startPositionPolling$1.finishFetchingOverlay(activity);
                return;
            case 5:
                PlayerActivity.runOnReady(activity);
                return;
            case 6:
                PlayerActivity.scheduleTs10SwapRemint2(activity);
                return;
            case 7:
                PlayerActivity.confirmColdStartStable2(activity);
                return;
            case 8:
                PlayerActivity.runDeferredAction(activity);
                return;
            case 9:
                PlayerActivity.onTracksChangedAction(activity);
                return;
            case 10:
                PlayerActivity.runDeferredHeavyPlayerTeardown(activity);
                return;
            case 11:
                PlayerActivity.onDestroyAction(activity);
                return;
            case 12:
                PlayerActivity.armPreparingOverlay2(activity);
                return;
            // Kind 13 and any value outside 0 to 12 fall here, so an out-of-range kind still calls
            // presentVodBrokenNoticeAndExit2 instead of doing nothing.
            default:
                PlayerActivity.presentVodBrokenNoticeAndExit2(activity);
                return;
        }
    }
}
