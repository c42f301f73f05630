package app.navigation2

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * debounce is a preview API, so this opt-in is required.
 */
@OptIn(FlowPreview::class)
internal suspend fun restorePlayback(
    restoreId: Any?,
    navId: String?,
    pendingIndex: Int,
    ready: Boolean,
    navigator: LazyListState,
    stateHolder: FocusRequester,
) {
    // No restore target means nothing is scrolled or focused.
    if (restoreId == null) return
    if (navId != null) {
        // Diagnostic message; it is built but not logged.
        val msg = "$navId restoreId=$restoreId pendingIndex=$pendingIndex ready=$ready"
    }

    // Wait until the target is ready and stable for 250 ms, then restore it.
    snapshotFlow { ready to pendingIndex }
        .filter { (isReady, index) -> isReady && index >= 0 }
        .debounce(250L)
        .map { (_, index) -> index }
        .collect { index ->
            navigator.scrollToItem(index)
            // Focus is requested only after scrollToItem returns, so the target item has been
            // scrolled into place.
            stateHolder.requestFocus()
        }
}
