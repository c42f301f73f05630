package app.ralravik

import androidx.compose.ui.focus.FocusRequester
import app.navigation2.GridFocusTarget
import kotlinx.coroutines.delay

/**
 * When there is no restored target, waits 200 ms then requests focus.
 */
suspend fun DelayedPrefetchJob(selection: GridFocusTarget?, cache: FocusRequester) {
    // Without this check, a restored target would also get this delayed focus request.
    if (selection == null) {
        delay(200)
        // Focus failures are ignored.
        try { cache.requestFocus() } catch (e: Exception) { }
    }
}
