/*
 * Starts the APK download when an update dialog's confirm button is clicked. It clears
 * checkInProgress first. If the UpdateInfo has no download URL, or the shared CronetManager is not
 * initialized, it stops with a toast. Otherwise it shows a toast and hands the URL and manager to
 * UpdateChecker.startApkDownload.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.drareza.network.CronetManager;

public final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    public final UpdateChecker state;
    public final UpdateInfo info;

    public UpdateConfirmListener(UpdateChecker updateChecker, Activity activity, UpdateInfo updateInfo) {
        this.state = updateChecker;
        this.info = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UpdateChecker updateChecker = this.state;
        UpdateInfo updateInfo = this.info;
        // Cleared before any check, so the flag is false even when no download starts.
        updateChecker.checkInProgress = false;
        String str = updateInfo.downloadUrl;
        Context context = updateChecker.context;
        if (str == null || str.length() == 0) {
            Toast.makeText(context, "Update URL not available", 0).show();
            return;
        }
        CronetManager instance = CronetManager.Companion.getInstance();
        if (!instance.isInitialized()) {
            // Duration 1 is Toast.LENGTH_LONG; the other toasts use 0, Toast.LENGTH_SHORT.
            Toast.makeText(context, "Network engine not ready", 1).show();
        } else {
            Toast.makeText(context, "Downloading update...", 0).show();
            updateChecker.startApkDownload(str, instance);
        }
    }
}
