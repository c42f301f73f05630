/*
 * Turns a list of live channels into one lazy-list item per channel, each drawn as a
 * LiveChannelCard fed with the channel's event and EPG fields and with a favorite flag from the
 * view model.
 */
package app.catalog2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.drareza.data.model.LiveChannel
import favorites.FavType

/**
 * The three show flags default to true, so a caller names only the ones it wants off; both
 * callbacks receive the channel whose card fired them.
 */
internal fun LazyListScope.searchChannelRow(
    channels: List<LiveChannel>,
    query: String,
    viewModel: SearchViewModel,
    contentType: FavType,
    showFavorite: Boolean = true,
    showLogo: Boolean = true,
    showEpg: Boolean = true,
    onWatch: (LiveChannel) -> Unit,
    onInfo: (LiveChannel) -> Unit,
) {
    // The channel name is trimmed before display, while query is passed through unchanged.
    items(channels) { channel ->
        LiveChannelCard(
            name = channel.name.trim(),
            query = query,
            showFavorite = showFavorite,
            showLogo = showLogo,
            showEpg = showEpg,
            eventStartEpoch = channel.eventStartEpoch,
            eventStopEpoch = channel.eventStopEpoch,
            eventLeague = channel.eventLeague,
            epgNow = channel.epgNow,
            epgNext = channel.epgNext,
            epgNowStartEpoch = channel.epgNowStartEpoch,
            epgNextStartEpoch = channel.epgNextStartEpoch,
            isFavorite = viewModel.isFavorite(channel.streamId, contentType),
            onWatch = { onWatch(channel) },
            onInfo = { onInfo(channel) }
        )
    }
}
