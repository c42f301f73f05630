package app.ralravik

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Waits 60 ms then requests focus, ignoring failures.
 */
suspend fun DelayedFlushJob(cache: FocusRequester) {
    delay(60)
    // Focus failures are swallowed; nothing is retried or logged.
    try {
        cache.requestFocus()
    } catch (_: Exception) {}
}
