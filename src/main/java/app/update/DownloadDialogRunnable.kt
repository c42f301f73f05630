/*
 * Shows the update prompt on the given Activity, with the UpdateInfo's forced flag deciding
 * whether the user may postpone. Its confirm, cancel and dismiss listeners all share the
 * UpdateChecker.
 */
package app.update

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import kotlin.jvm.internal.Ref

class DownloadDialogRunnable(
    private val host: Activity,
    private val state: UpdateChecker,
    private val title: String,
    private val content: Ref.ObjectRef<*>,
    private val options: UpdateInfo,
) : Runnable {
    override fun run() {
        try {
            val builder = AlertDialog.Builder(host)
                .setTitle(title)
            builder.setMessage(content.element as CharSequence?)
                .setCancelable(!options.forced)
                .setPositiveButton("Download & Install", UpdateConfirmListener(state, host, options))

            // Forced updates are not cancellable and have no Later button, so Download & Install
            // is the only choice.
            if (!options.forced) {
                builder.setNegativeButton("Later", UpdateCancelListener(state))
            }

            builder.setOnDismissListener(UpdateDismissListener(state))
                .show()
        } catch (error: Exception) {
            Log.e("UpdateChecker", "Error showing dialog", error)
            // The dialog never appeared, so checkInProgress is cleared here to let a later check
            // run.
            state.checkInProgress = false
        }
    }
}
