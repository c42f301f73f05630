/*
 * Consumes a pending index from indexState: scrolls to it and records it in hasFocused when within
 * channels, then clears it.
 */
package app.livetv

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal class IndexUpdateJob(
    private val indexState: MutableState<Int?>,
    private val channels: List<*>,
    private val listState: LazyListState,
    private val hasFocused: MutableState<Int>
) {
    suspend fun execute() {
        indexState.value?.let { index ->
            if (index >= 0 && index < channels.size) {
                listState.scrollToItem(index)
                hasFocused.value = index
            }
            // Cleared even when out of range, so a bad index is dropped.
            indexState.value = null
        }
    }
}
