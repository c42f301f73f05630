/*
 * Waits 60 ms, then requests focus, dropping any exception the request throws.
 */
package app.category

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

class DelayedCacheClear(private val focusRequester: FocusRequester) {
    suspend fun run() {
        delay(60)
        try { focusRequester.requestFocus() } catch (e: Exception) { }
    }
}
