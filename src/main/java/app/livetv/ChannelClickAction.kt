package app.livetv

import com.drareza.data.model.LiveChannel

// Mode 0 forwards the click with -1 as the position; any other mode forwards the given position.
internal class ChannelClickAction(
    private val action: Function3<LiveChannel, Int, Long?, Unit>,
    private val mode: Int,
) : Function2<LiveChannel, Int, Unit> {
    override fun invoke(channel: LiveChannel, position: Int) {
        when (mode) {
            // The -1 becomes the remembered epgPosition whenever no grid selection info is
            // available.
            0 -> action(channel, -1, null)
            else -> action(channel, position, null)
        }
    }
}
