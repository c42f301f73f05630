/*
 * After a short delay, rebuilds a list of up to 20 recently watched adult channels and publishes
 * it to hydratedChannelsFlow. The captured version is compared with loadGeneration before work,
 * after reloading history, and before publishing, so a newer load makes this run stop quietly.
 * Adult ids are remembered in adultStreamIdSet so channels no longer visible can still be listed.
 */
package app.livetv

import android.util.Log
import favorites.ContentType
import com.drareza.data.model.LiveChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

internal class RefreshAdultRecentlyWatchedJob(
    private val version: Long,
    private val viewModel: LiveTvViewModel
) {
    suspend fun execute() {
        delay(300)
        if (version != viewModel.loadGeneration) return
        try {
            viewModel.channelWatchHistoryManager.reloadFromLocal()
            if (version != viewModel.loadGeneration) return
            val history = viewModel.channelWatchHistoryManager.getRecentWatches(ContentType.LIVE_TV, limit = 30)
            val visibleList = viewModel.channels.value
            val visibleById = visibleList.associateBy { it.streamId }
            // Every visible adult channel is recorded so later runs can recognize it after it
            // leaves the list.
            val adultChannelsList = visibleById.values.filter { it.isAdult == 1 }
            for (channel in adultChannelsList) {
                viewModel.adultStreamIdSet.add(channel.streamId)
            }
            val seenIds = mutableSetOf<String>()
            val results = mutableListOf<LiveChannel>()
            for (watch in history) {
                val streamId = watch.channelId.trim()
                // Blank ids and repeats are skipped; only the first watch per id counts.
                if (streamId.isEmpty() || !seenIds.add(streamId)) continue
                val fromVisible = visibleById[streamId]
                val channel = when {
                    fromVisible != null && fromVisible.isAdult == 1 -> {
                        viewModel.adultStreamIdSet.add(streamId)
                        fromVisible
                    }
                    // A visible non-adult channel is dropped; an absent id known as adult is
                    // rebuilt with its watch name, or the id if the name is blank.
                    fromVisible != null -> null
                    // Previously seen adult channel that is no longer in the visible list
                    viewModel.adultStreamIdSet.contains(streamId) -> LiveChannel(
                        streamId = streamId,
                        name = watch.name.takeIf { !it.isBlank() } ?: streamId,
                        isAdult = 1
                    )
                    else -> null
                }
                channel?.let { results.add(it) }
            }
            // Final generation check before publishing
            if (version != viewModel.loadGeneration) return
            val filtered = viewModel.contentRepository.filterContentFaultLiveChannels(results)
            val downloadId = filtered.take(20)
            viewModel.hydratedChannelsFlow.value = downloadId
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            Log.w("LiveTvViewModel", "refreshAdultRecentlyWatched failed: " + ex.message)
        }
    }
}
