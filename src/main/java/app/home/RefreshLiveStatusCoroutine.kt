/*
 * After a delay, refreshes EPG names on the watch-history items once, but only while auto-refresh
 * is on and some "live" or "247" item has a non-blank epgNnUrl.
 */
package app.home

import kotlinx.coroutines.delay

class RefreshLiveStatusCoroutine(private val delayMillis: Long, private val owner: HomeViewModel) {
    suspend fun run() {
        delay(delayMillis)
        if (!owner.autoRefreshEnabled.value) return
        val list = owner.watchHistoryItemsState.value
        if (list.isEmpty()) return
        val hasLiveWithUrl = list.any { item ->
            (item.contentType == "live" || item.contentType == "247") &&
                (item.epgNnUrl?.let { !it.isBlank() } == true)
        }
        if (!hasLiveWithUrl) return
        val updated = owner.hydrateLiveEpgNames(list)
        // The flag is checked again so that a switch-off during hydration drops the result.
        if (!owner.autoRefreshEnabled.value) return
        owner.watchHistoryItemsState.value = updated
        owner.rescheduleEpgRefresh()
    }
}
