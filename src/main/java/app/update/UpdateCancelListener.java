/*
 * Clears the UpdateChecker's checkInProgress flag when the dialog button is clicked, then
 * dismisses the dialog.
 */
package app.update;

import android.content.DialogInterface;

public final class UpdateCancelListener implements DialogInterface.OnClickListener {
    public final UpdateChecker state;

    public UpdateCancelListener(UpdateChecker updateChecker) {
        this.state = updateChecker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.state.checkInProgress = false;
        dialog.dismiss();
    }
}
