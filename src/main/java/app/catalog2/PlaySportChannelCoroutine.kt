/*
 * Toggles a SPORT favorite keyed by the channel's streamId, with a logo URL built from that id and
 * liveLogoOspNumber, then increments epgVersion.
 */
package app.catalog2

import app.catalog.LogoUrls
import com.drareza.data.model.LiveChannel
import favorites.ContentType

suspend fun playSportChannelCoroutine(viewModel: SearchViewModel, channel: LiveChannel) {
    viewModel.favoritesManager.toggleFavorite(
        id = channel.streamId,
        type = ContentType.SPORT,
        name = channel.name,
        imageUrl = LogoUrls.logoUrl(viewModel.credentialsManager.liveLogoOspNumber, channel.streamId),
        streamId = channel.streamId,
    )
    viewModel.epgVersion.value++
}
