/*
 * When no GridFocusTarget is given, waits 200 ms and requests focus, ignoring exceptions. A
 * non-null target skips all of it.
 */
package app.category

import androidx.compose.ui.focus.FocusRequester
import app.navigation2.GridFocusTarget
import kotlinx.coroutines.delay

class DelayedCacheFlush(private val source: GridFocusTarget?, private val focusRequester: FocusRequester) {
    suspend fun run() {
        if (source != null) return
        delay(200)
        try { focusRequester.requestFocus() } catch (e: Exception) { }
    }
}
