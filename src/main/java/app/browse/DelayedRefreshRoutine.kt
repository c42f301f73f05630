/*
 * Suspends for 60 ms, then requests focus, and ignores any exception the focus request throws.
 */
package app.browse

import androidx.compose.ui.focus.FocusRequester

/** Requests focus after a short delay. */
class DelayedRefreshRoutine(private val focusRequester: FocusRequester) {
    suspend fun run() {
        kotlinx.coroutines.delay(timeMillis = 60L)
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {
        }
    }
}
