package app.adult

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Requests focus after a short delay.
internal class DelayedRefresh(
    private val focusRequester: FocusRequester,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Waits 60 ms so the requester can be attached first, since requestFocus throws if it is
        // not.
        delay(60L)
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }
}
