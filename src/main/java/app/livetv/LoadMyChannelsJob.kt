/*
 * Rebuilds the MY_CHANNELS list from scratch by resetting the view model's list and row state,
 * then merging LIVE_TV favourites with up to 20 recent watches. A non-empty result is shown,
 * cached, applied, given a background follow-up and finished. An empty result switches to the
 * first known category once categories are loaded. On every path, loading is cleared at the end
 * and a deferred reload restarts if MY_CHANNELS is still selected.
 */
package app.livetv

import androidx.lifecycle.viewModelScope
import favorites.ContentType
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the MY_CHANNELS category from LIVE_TV favourites and recent LIVE_TV
 * watches; when the merged list is empty, falls back to the first known category.
 */
internal class LoadMyChannelsJob(
    private val vm: LiveTvViewModel,
) {
    suspend operator fun invoke() {
        // Does nothing unless MY_CHANNELS is the selected category.
        if (vm.selectedCategoryIdFlow.value != "MY_CHANNELS") return

        vm.loadingFlow.value = true
        vm.pendingChannelFlow.value = null
        vm.visibleChannelsFlow.value = emptyList()
        vm.rowStatesFlow.value = emptyMap()
        vm.rowLruOrder.clear()
        vm.currentChannels = emptyList()
        // A start of 0 and an end of Int.MAX_VALUE mark the whole list as loaded.
        vm.loadedStart = 0
        vm.loadedEnd = Int.MAX_VALUE
        try {
            vm.channelWatchHistoryManager.refresh()
            val favChannels = vm.favoritesManager.favoritesSync.favorites.value.filter { it.type == ContentType.LIVE_TV }
            val recentChannels = vm.channelWatchHistoryManager.getRecentWatches(ContentType.LIVE_TV, 20)
            val merged = vm.buildMergedChannels(favChannels, recentChannels)
            if (merged.isEmpty()) {
                val fallbackCategory = vm.channelsByCategory.keys.firstOrNull()
                if (fallbackCategory != null && vm.categoriesLoaded) {
                    android.util.Log.i("LiveTvViewModel", "MY_CHANNELS empty \u2014 falling back to category=$fallbackCategory")
                    vm.loadingFlow.value = false
                    vm.selectCategory(fallbackCategory)
                }
                return
            }
            // Only the visible list is filtered; the cache and applyChannels receive the
            // unfiltered merged list.
            val filtered = vm.channelRepository.filterContentFaultLiveChannels(merged)
            vm.currentChannels = filtered
            vm.visibleChannelsFlow.value = filtered
            vm.channelRepository.cacheLiveChannels(merged)
            vm.applyChannels(merged)
            vm.rowStatesFlow.value = emptyMap()
            vm.rowLruOrder.clear()
            vm.viewModelScope.launch { MyChannelsFollowUpJob(vm)() }
            vm.finishChannelLoad()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            android.util.Log.e("LiveTvViewModel", "MY_CHANNELS: failed to load", e)
            vm.pendingChannelFlow.value = e.message ?: "Failed to load My Channels"
        } finally {
            vm.loadingFlow.value = false
            if (vm.pendingReload && vm.selectedCategoryIdFlow.value == "MY_CHANNELS") {
                vm.pendingReload = false
                vm.requestChannelReload()
            }
        }
    }
}
