/*
 * Runs an endless loop that waits 60 seconds and then calls syncProfiles. Cancellation is rethrown
 * so the loop ends with its coroutine. Any other exception is logged, and the next round runs
 * after the next wait.
 */
package app.profile2

import android.util.Log
import java.util.concurrent.CancellationException

class ProfilePoller(
    private val viewModel: ProfileSelectorViewModel,
) {
    suspend fun run() {
        while (true) {
            try {
                kotlinx.coroutines.delay(60000L)
                viewModel.syncProfiles()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(
                    "ProfileSelectorViewModel",
                    "Polling error (will retry): ${e.message}",
                    e,
                )
            }
        }
    }
}
