/*
 * Waits 100 ms and then asks the requester for focus, ignoring any exception the request throws.
 */
package app.seriesdetail

import androidx.compose.ui.focus.FocusRequester

class FocusRequestDelay(
    private val requester: FocusRequester
) {
    suspend operator fun invoke() {
        kotlinx.coroutines.delay(100)
        try {
            requester.requestFocus()
        } catch (_: Exception) {
            // focus request failures are ignored
        }
    }
}
