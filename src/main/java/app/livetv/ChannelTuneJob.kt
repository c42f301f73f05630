/*
 * Replays the last tuned stream and then puts the program guide's cursor back on it, doing nothing
 * once triggerTune is true. The flag is set only at the very end, so an exit for a channel missing
 * from channels or for a null grid leaves it false and skips onTuned.
 */
package app.livetv

import app.epg.view.ProgramGridView
import com.drareza.data.model.LiveChannel
import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableState

/**
 * Tunes to the last played channel, restores the guide's cursor to that
 * channel and time, then reports completion through [onTuned].
 */
internal suspend fun tuneChannel(
    lastTunedStreamId: String?,
    onTune: suspend (String, Int) -> Unit,
    lastTunedChannelNumber: Int,
    channels: List<LiveChannel>,
    programGridViewState: MutableState<ProgramGridView?>,
    lastTunedTimestamp: Long,
    droppedProgramTimestamp: Long,
    tunedProgramStart: Long?,
    onTuned: () -> Unit,
    triggerTune: MutableState<Boolean>
) {
    if(triggerTune.value) return
    if(lastTunedStreamId == null) return

    onTune(lastTunedStreamId, lastTunedChannelNumber)

    // Only restore focus when the tuned channel is in the list.
    if (channels.none { it.streamId == lastTunedStreamId }) return

    val gridView = programGridViewState.value ?: return

    delay(150L)

    // A saved tune time wins over the dropped program's time: 0 and 1000 give 1000, and if both
    // are 0 the focus time falls back to defaultFocusTime.
    val restoredTimestamp = if (lastTunedTimestamp > 0) lastTunedTimestamp else droppedProgramTimestamp
    val channelIdx = gridView.channels.indexOfFirst { it.streamId == lastTunedStreamId }
    if (channelIdx >= 0) {
        gridView.selectedChannelIndex = channelIdx
        gridView.focusTime = if (restoredTimestamp > 0) restoredTimestamp else gridView.defaultFocusTime
        val tunedTs = tunedProgramStart
        if (tunedTs != null) {
            val programs = gridView.getProgramsForRow(channelIdx)
            // Only an exact start-time match counts; with no match the program index is recomputed
            // from the focusTime set above.
            val progIdx = programs.indexOfFirst { it.startTimestamp == tunedTs }
            if (progIdx >= 0) {
                gridView.selectedProgramIndex = progIdx
                gridView.focusTime = programs[progIdx].startTimestamp
            } else {
                gridView.updateFocusedProgramIndex()
            }
        } else {
            gridView.updateFocusedProgramIndex()
        }
        gridView.scrollToFocus(false)
        gridView.notifyChannelFocused()
        gridView.notifyProgramSelected()
        gridView.onFocusRestored?.invoke()
        gridView.invalidate()
    }
    // Runs even when the stream has no row in the grid's own channel list.
    gridView.requestFocus()

    triggerTune.value = true
    onTuned()
}
