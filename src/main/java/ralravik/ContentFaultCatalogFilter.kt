package ralravik

import app.playback.StreamFaultSuppressStore
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.SearchApiLiveChannel

/**
 * Hides live channels whose stream is under an active fault suppression (reported broken and
 * acknowledged by the server) until the suppression expires.
 */
class ContentFaultCatalogFilter internal constructor(
    private val streamFaultSuppressStore: StreamFaultSuppressStore
) {
    fun filterContentFaultLiveChannels(channels: List<LiveChannel>): List<LiveChannel> {
        if (channels.isEmpty()) return channels
        val suppressed = streamFaultSuppressStore.suppressMap
        if (suppressed.isEmpty()) return channels
        val now = System.currentTimeMillis()
        return channels.filter { ch ->
            val until = suppressed[ch.streamId] ?: return@filter true
            until <= now
        }
    }

    /** True when the search hit's stream is under an active fault suppression. */
    fun checkChannel(channel: SearchApiLiveChannel): Boolean {
        val until = streamFaultSuppressStore.suppressMap[channel.streamId] ?: return false
        return until > System.currentTimeMillis()
    }
}
