/*
 * Loads one category's channels into the view model. It clears all list, row and chunk state, then
 * fetches chunk 1. On success it publishes the filtered channels, caches them and either starts
 * background loading of the remaining chunks or takes the adult path. Any failure, or a missing
 * catalog, leaves an empty list and a message in pendingChannelFlow.
 */
package app.livetv

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal suspend fun loadCategoryChannels(viewModel: LiveTvViewModel, categoryId: String) {
    // The reset happens before any check, so a failed or rejected load never leaves the previous
    // category's channels visible.
    viewModel.loadingFlow.value = true
    viewModel.visibleChannelsFlow.value = emptyList()
    viewModel.rowStatesFlow.value = emptyMap()
    viewModel.rowLruOrder.clear()
    viewModel.loadedChannels = emptyList()
    viewModel.nextChunkIndex = 0
    // Int.MAX_VALUE stands for an unknown chunk count until chunk 1 reports the real total.
    viewModel.totalChunks = Int.MAX_VALUE

    // regionMode is false after the catalog failed to load or had no regions, so there is no
    // category map to look in.
    if (!viewModel.regionMode) {
        viewModel.pendingChannelFlow.value =
            "Live TV catalog unavailable. Please restart the device by powering off for 30 seconds."
        viewModel.loadingFlow.value = false
        return
    }
    val category = viewModel.categoryMap[categoryId]
    if (category == null) {
        Log.e("LiveTvViewModel", "V10: no section URL for categoryId=$categoryId")
        viewModel.pendingChannelFlow.value = "Unknown category"
        viewModel.loadingFlow.value = false
        return
    }
    val baseUrl = category.chunkBaseUrl
    viewModel.contentRepository.getV2ChannelChunk(baseUrl, categoryId, chunkIndex = 1).onSuccess { result ->
        viewModel.totalChunks = result.totalChunks
        // Setting 1 records that chunk 1 is loaded.
        viewModel.nextChunkIndex = 1
        viewModel.loadedChannels = viewModel.contentRepository.filterContentFaultLiveChannels(result.channels)
        viewModel.visibleChannelsFlow.value = viewModel.loadedChannels
        viewModel.channelNameRegistry.saveChannelNames(viewModel.loadedChannels)
        viewModel.contentRepository.cacheLiveChannels(viewModel.loadedChannels)
        viewModel.rowStatesFlow.value = emptyMap()
        viewModel.rowLruOrder.clear()
        // For non-adult categories the remaining chunks load in a separate coroutine that this
        // function does not wait for, so the loading flag turns off after chunk 1 alone.
        if (!viewModel.isAdultCategory(categoryId)) {
            viewModel.viewModelScope.launch {
                viewModel.loadAllChunksInBackground()
            }
            viewModel.warmPrefetchWindow()
        } else {
            // Adult categories get no now/next EPG data.
            viewModel.nowNextFlow.value = null
            viewModel.bumpLoadGeneration()
            Log.d("LiveTvViewModel", "Adult category: skipping EPG, using A\u2013Z rails")
        }
    }.onFailure { exception ->
        Log.e("LiveTvViewModel", "Failed to load channels for category $categoryId", exception)
        viewModel.pendingChannelFlow.value = exception.message
        viewModel.contentErrorReporter.reportCatalogLoadFailed(
            contentType = "live_channels",
            endpointKind = "chunk_1",
            errorMessage = exception.message,
            extraContext = mapOf("category_id" to categoryId, "chunk" to 1),
        )
    }
    // This line is reached on both success and failure; the two early returns clear the flag
    // themselves.
    viewModel.loadingFlow.value = false
}
