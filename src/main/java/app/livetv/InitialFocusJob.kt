/*
 * Gives the program guide its first focus, skipping background refreshes and empty lists.
 * hasPrefetchedState is set before the grid check and the 200 ms wait, so even a null grid uses up
 * the single run.
 */
package app.livetv

import app.epg.view.ProgramGridView
import com.drareza.data.model.LiveChannel
import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableState

internal suspend fun initialFocus(
    isBackgroundRefresh: Boolean,
    currentItems: List<LiveChannel>,
    programGridViewState: MutableState<ProgramGridView?>,
    lastTunedStreamId: String?,
    hasPrefetchedState: MutableState<Boolean>
) {
    if(isBackgroundRefresh) return //Skip on background refreshes
    if (currentItems.isEmpty()) return //Only run initial focus prefetch when there are items in the channel list
    if (hasPrefetchedState.value) return //Only run initial focus prefetch once
    hasPrefetchedState.value = true

    val gridView = programGridViewState.value ?: return

    delay(200L)

    // Only when no stream was tuned before does it select row 0 at defaultFocusTime; otherwise it
    // just notifies the visible rows.
    if (lastTunedStreamId == null) {
        if (gridView.channels.isNotEmpty()) {
            gridView.selectedChannelIndex = 0
            gridView.focusTime = gridView.defaultFocusTime
            gridView.updateFocusedProgramIndex()
            gridView.scrollToFocus(false)
            gridView.notifyChannelFocused()
            gridView.notifyProgramSelected()
            gridView.invalidate()
        }
        gridView.requestFocus()
    }
    gridView.notifyVisibleRows()
}
