package app.moviedetail

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Re-requests focus after a short delay.
 */
class DelayedRefreshTask(private val playButtonRequester: FocusRequester) {
    /**
     * Suspend function that sleeps 150ms then requests focus on
     * [playButtonRequester], ignoring any failure.
     */
    suspend fun run() {
        delay(150L)
        // requestFocus throws if the requester is not attached yet; that failure is swallowed.
        try {
            playButtonRequester.requestFocus()
        } catch (e: Exception) {
        }
    }
}
