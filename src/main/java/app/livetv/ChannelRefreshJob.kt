/*
 * Forwards one channel to the view model's hydrateChannelNowNext, with no other work.
 */
package app.livetv

import com.drareza.data.model.LiveChannel

internal class ChannelRefreshJob(
    private val viewModel: LiveTvViewModel,
    private val channel: LiveChannel
) {
    suspend fun execute() {
        viewModel.hydrateChannelNowNext(channel)
    }
}
