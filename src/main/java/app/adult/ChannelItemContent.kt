/*
 * Renders one channel card for a given list index, pairing the channel with its playback progress
 * and a click callback bound to that channel. The mode field only decides whether channelCard gets
 * an extra trailing true argument.
 */
package app.adult

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.image.CronetImageLoader
import app.player.ui.VodCardProgress
import com.drareza.data.model.LiveChannel

// Channel item content.
internal class ChannelItemContent(
    private val channels: List<LiveChannel>,
    private val imageLoader: CronetImageLoader,
    private val progressFor: (String, Int?) -> VodCardProgress,
    private val onClick: (LiveChannel) -> Unit,
    private val mode: Int,
) {

    @Composable
    fun Content(index: Int) {
        val channel = channels[index]
        val progress = progressFor(channel.streamId, channel.durationSecs)
        // Keyed on onClick and channel, the lambda stays the same instance across recompositions
        // until one of them changes.
        val onChannelClick = remember(onClick, channel) {
            { onClick(channel) }
        }
        if (mode == 0) {
            channelCard(channel, imageLoader, progress, onChannelClick)
        } else {
            channelCard(channel, imageLoader, progress, onChannelClick, true)
        }
    }
}
