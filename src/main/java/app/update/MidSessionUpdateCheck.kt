package app.update

import android.util.Log

/**
 * Checks once for an update while the app is running and, when one is available,
 * saves it as the pending update and emits `true` on [UpdateChecker.checkingState].
 */
class MidSessionUpdateCheck(
    val checker: UpdateChecker
) {

    /**
     * Single poll for a mid-session update. Errors are logged and swallowed.
     */
    suspend fun run() {
        try {
            val updateInfo = checker.checkForUpdate()
            if (updateInfo != null && updateInfo.available) {
                // Saving and assigning happen under one lock so other holders of syncLock see the
                // stored and in-memory update together.
                synchronized(checker.syncLock) {
                    checker.savePendingUpdate(updateInfo)
                    checker.pendingUpdate = updateInfo
                }
                Log.e("UpdateChecker", "UPDATE_DEBUG: Saved pending update: ${updateInfo.releaseNotes}")
                // Emitted only after the lock is released and only for an available update.
                checker.checkingState.value = true
                Log.e(
                    "UpdateChecker",
                    "UPDATE_DEBUG: 🚨 Update detected mid-session! Emitting to updateDetectedFlow"
                )
            }
        } catch (e: Exception) {
            Log.e("UpdateChecker", "Error checking for update", e)
        }
    }
}
