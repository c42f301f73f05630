package app.update

import android.content.Context
import android.util.Log
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Update check used by the blocking caller: sets [updateFlag] when an update is
 * available (from the server, or from the saved prefs when the network check fails)
 * and always counts down [latch] when done.
 */
class BlockingUpdateCheck(
    val checker: UpdateChecker,
    val updateFlag: Ref.BooleanRef,
    val latch: CountDownLatch
) {

    /** Runs the check; a saved forced update is kept even if the server reports none. */
    suspend fun run() {
        // The finally block counts the latch down on every path, including failures in the
        // fallback, so the blocked caller is always released.
        try {
            try {
                val updateInfo = checker.checkForUpdate()
                if (updateInfo != null && updateInfo.available) {
                    synchronized(checker.syncLock) {
                        checker.savePendingUpdate(updateInfo)
                        checker.pendingUpdate = updateInfo
                    }
                    updateFlag.element = true
                    Log.e("UpdateChecker", "UPDATE_DEBUG: checkForUpdateBlocking() - network check found update: ${updateInfo.releaseNotes}")
                } else {
                    synchronized(checker.syncLock) {
                        checker.loadPendingUpdate2()
                        val pending = checker.pendingUpdate
                        // A saved forced update survives a no-update reply. Any other saved update
                        // is dropped from memory and storage.
                        if (pending != null && pending.forced) {
                            updateFlag.element = true
                            Log.e("UpdateChecker", "UPDATE_DEBUG: checkForUpdateBlocking() - keeping saved forced update despite no-update response")
                        } else {
                            checker.pendingUpdate = null
                            // Only the saved update's keys go; the custom check address stays.
                            checker.appContext.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE)
                                .edit().remove("update_available").remove("update_version").remove("update_version_name").remove("update_url").remove("update_url_fallback").remove("update_changelog").remove("force_update").apply()
                        }
                    }
                    Log.e("UpdateChecker", "UPDATE_DEBUG: checkForUpdateBlocking() - no update available from server")
                }
            } catch (e: Exception) {
                Log.e("UpdateChecker", "UPDATE_DEBUG: checkForUpdateBlocking() - network check failed, checking saved prefs", e)
                // The fallback accepts any available saved update, forced or not, when the server
                // cannot be reached.
                synchronized(checker.syncLock) { checker.loadPendingUpdate2() }
                val saved = checker.pendingUpdate
                if (saved != null && saved.available) {
                    updateFlag.element = true
                    Log.e("UpdateChecker", "UPDATE_DEBUG: checkForUpdateBlocking() - using saved update as fallback")
                }
            }
        } finally {
            latch.countDown()
        }
    }
}
