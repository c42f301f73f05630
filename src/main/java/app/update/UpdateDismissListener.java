/*
 * Clears the UpdateChecker's checkInProgress flag whenever the dialog is dismissed, however that
 * happens.
 */
package app.update;

import android.content.DialogInterface;

public final class UpdateDismissListener implements DialogInterface.OnDismissListener {
    public final UpdateChecker state;

    public UpdateDismissListener(UpdateChecker updateChecker) {
        this.state = updateChecker;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.state.checkInProgress = false;
    }
}
