package app.catalog2

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Requests focus after a short delay; a failing request is ignored
internal fun requestFocusAfterDelay(focusRequester: FocusRequester): suspend CoroutineScope.() -> Unit = {
    delay(150L)
    try {
        // requestFocus throws when the requester is not attached to a node.
        focusRequester.requestFocus()
    } catch (e: Exception) {
    }
}
