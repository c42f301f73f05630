/*
 * Scrolls a grouped channel list to the group holding a stream id, focuses it and signals
 * completion, once per hasFocused flag.
 */
package app.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

internal class ChannelCheckJob(
    private val streamId: String?,
    private val channels: List<ChannelGroup>,
    private val listState: LazyListState,
    private val focusRequester: FocusRequester,
    private val onChannelSelected: ActionCallback,
    private val hasFocused: MutableState<Boolean>
) {
    suspend fun execute() {
        val id = streamId ?: return
        if (hasFocused.value) return
        // Index of the first group holding the stream, or -1, in which case nothing scrolls or
        // focuses.
        val targetGroup = channels.indexOfFirst { group -> group.channels.any { it.streamId == id } }
        if (targetGroup >= 0) {
            listState.scrollToItem(targetGroup)
            delay(120)
            // A failed focus request is swallowed; the flag and callback still run.
            try { focusRequester.requestFocus() } catch (_: Exception) {}
            hasFocused.value = true
            onChannelSelected.onComplete()
        }
    }
}
