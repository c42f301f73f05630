/*
 * Resolves a favourite into a playback URL through the view model and passes it to onResult. When
 * resolution returns null, onResult is not called.
 */
package app.home

import favorites.FavoriteItem
import favorites.ContentType as FavoriteType
import kotlinx.coroutines.CoroutineScope

internal class RailUrlResolver(
    private val viewModel: HomeViewModel,
    private val rail: FavoriteItem,
    private val onResult: (String) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val channelName = viewModel.resolveFavoriteName(rail)
        // Only STREAM_247 favourites are resolved as "247"; every other type is resolved as
        // "live".
        val type = when (rail.type) {
            FavoriteType.STREAM_247 -> "247"
            else -> "live"
        }
        // If the favourite resolves to a web series, the episode and series are stored in the view
        // model's pending fields instead of being returned.
        val url = viewModel.resolvePublishedChannelPlayback(
            name = channelName,
            expectedType = type,
            imageUrl = rail.imageUrl,
            registeredPlaybackUrl = rail.streamUrl,
            favoriteType = rail.type,
            onWebSeriesResolved = { ep, ser ->
                viewModel.pendingSeriesEpisode = ep
                viewModel.pendingSeriesSeries = ser
            }
        ) ?: return
        onResult(url)
    }
}
