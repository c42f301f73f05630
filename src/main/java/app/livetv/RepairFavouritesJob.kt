package app.livetv

import app.data.ChannelItem

/**
 * Re-reports channel favourites to the backend. Each display name comes from
 * [cachedChannelNames] first, then from the names the server already knows,
 * and is dropped when blank or equal to the channel key.
 */
internal class RepairFavouritesJob(
    private val vm: LiveTvViewModel,
    private val channelFavs: ArrayList<ChannelItem>,
    private val prefs: android.content.SharedPreferences,
    private val cachedChannelNames: LinkedHashMap<String, String>,
) {
    suspend operator fun invoke() {
        try {
            val serverNames = vm.channelWatchHistoryManager.loadKnownChannelNames()
            for (item in channelFavs) {
                // The key is streamId when it is non-blank, otherwise id; items whose key is still
                // blank are skipped.
                val key = item.streamId?.takeIf { it.isNotBlank() } ?: item.id
                if (key.isBlank()) continue
                val name = cachedChannelNames[key] ?: serverNames[key]
                // A name equal to the key counts as unknown and is sent as null.
                val resolvedName = name?.takeIf { it.isNotBlank() && it != key }
                vm.favoritesManager.resendChannelFavourite(item.type, key, resolvedName, item.imageUrl)
            }
            // Written only when every item was re-sent without an exception.
            prefs.edit().putBoolean("channel_fav_repair_v2_done", true).apply()
            android.util.Log.i("LiveTvViewModel", "MY_CHANNELS: re-reported ${channelFavs.size} channel favourites to server for repair")
        } catch (e: Exception) {
            android.util.Log.e("LiveTvViewModel", "channel favourite repair failed", e)
        }
    }
}
