/*
 * Waits 100 ms, then requests focus from the given requester and ignores any exception thrown; the
 * scope argument is unused.
 */
package app.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedRefresh2(private val focusRequester: FocusRequester) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(100)
        try {
            focusRequester.requestFocus()
        } catch (ignored: Exception) {
        }
    }
}
