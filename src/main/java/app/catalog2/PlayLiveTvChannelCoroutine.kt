package app.catalog2

import app.catalog.LogoUrls
import com.drareza.data.model.LiveChannel
import favorites.ContentType

/**
 * Records the channel as a LIVE_TV favorite, using its streamId as both content and category key.
 */
suspend fun playLiveTvChannelCoroutine(viewModel: SearchViewModel, channel: LiveChannel) {
    viewModel.favoritesManager.toggleFavorite(
        contentId = channel.streamId,
        type = ContentType.LIVE_TV,
        title = channel.name,
        posterUrl = LogoUrls.logoUrl(viewModel.credentialsManager.liveLogoOspNumber, channel.streamId),
        categoryKey = channel.streamId,
    )
    viewModel.epgVersion.value++
}
