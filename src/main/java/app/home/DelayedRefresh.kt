package app.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal class DelayedRefresh(private val refresher: FocusRequester) {

    internal suspend fun refresh() {
        // Waits 200 ms so the focus target has time to attach before the request.
        delay(200L)
        // The focus target may not be attached yet; a failed request is ignored.
        try {
            refresher.requestFocus()
        } catch (_: Exception) { }
    }
}
