package app.update

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Background task that runs the update check and posts UI callbacks to the main thread.
 */
class UpdateNotifier(
    private val checker: UpdateChecker,
    private val activityRef: WeakReference<Activity>
) {
    suspend fun run() {
        val result = checker.check()
        val mainHandler = checker.mainHandler

        // A null result means the check failed. A toast is posted in every case; when an update
        // exists, the dialog is posted first.
        val message = if (result == null) {
            "Could not check for updates. Check internet connection."
        } else if (result.available) {
            mainHandler.post { checker.showUpdateDialog(activityRef, result) }
            "Update available: v${result.releaseNotes}"
        } else {
            "You have the latest version!"
        }
        mainHandler.post { checker.showToast(message) }
    }
}
