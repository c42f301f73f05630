/*
 * Handles a click on a last-watched item. If a resolved URL is pending for that live item, it
 * plays the item straight away. Otherwise it hands the click to openContinueWatchingItem.
 */
package app.home

import androidx.compose.runtime.MutableState
import app.navigation2.PlayerUrlBuilder

class ItemPlayHandler(
    private val includeLive: Boolean,
    private val viewModel: HomeViewModel,
    private val onPlay: (String) -> Unit,
    private val pendingId: MutableState<String?>,
    private val pendingUrl: MutableState<String?>,
    private val isPlaying: MutableState<Boolean>,
    private val resumeFlag: MutableState<Boolean>,
    private val resolvedUrl: MutableState<String?>,
) : (LastWatchedItem) -> Unit {
    override fun invoke(item: LastWatchedItem) {
        // The shortcut applies only to live or 247 items, only when includeLive is set and only
        // when the pending id matches this item. A null or blank pending URL also falls through to
        // the normal path.
        if (item.contentType in listOf("live", "247") && includeLive && pendingId.value == item.id) {
            val url = pendingUrl.value
            // Clearing the pending id and URL means the shortcut is used once; the next click goes
            // through openContinueWatchingItem.
            if (url != null && !url.isBlank()) { isPlaying.value = true; resolvedUrl.value = PlayerUrlBuilder.playerUrl(item.contentType, item.id, item.title, null, resumeFlag.value, streamIcon = item.imageUrl); pendingId.value = null; pendingUrl.value = null; return }
        }
        viewModel.openContinueWatchingItem(item.contentType, item.id, item.title, item.tmdbId, item.seasonNumber, item.episodeNumber, item.positionMs, onPlay)
    }
}
