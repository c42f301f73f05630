/*
 * Makes the same SPORT favorite toggle as playSportChannelCoroutine, using streamId for id and
 * logo URL, then increments epgVersion.
 */
package app.catalog2

import app.catalog.LogoUrls
import com.drareza.data.model.LiveChannel
import favorites.ContentType

suspend fun sportChannelCoroutine(viewModel: SearchViewModel, channel: LiveChannel) {
    viewModel.favoritesManager.toggleFavorite(
        id = channel.streamId,
        type = ContentType.SPORT,
        name = channel.name,
        imageUrl = LogoUrls.logoUrl(viewModel.credentialsManager.liveLogoOspNumber, channel.streamId),
        streamId = channel.streamId,
    )
    viewModel.epgVersion.value++
}
