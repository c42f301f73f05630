/*
 * Refreshes one last-watched entry against the catalog. Movies ("vod") and episodes are looked up
 * by tmdbId, and their title and tmdbId are updated, plus the image for episodes. Entries the
 * catalog no longer has are added to failedItems and dropped by returning null. Other content
 * types, and entries without a tmdbId, come back unchanged.
 */
package app.home

import android.util.Log
import app.catalog.isMissingEpisode
import app.catalog.isMissingFromCatalog
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.cancellation.CancellationException

internal class LastWatchedHydrator(
    private val item: LastWatchedItem,
    private val viewModel: HomeViewModel,
    private val failedItems: ConcurrentLinkedQueue<LastWatchedItem>,
) {

    internal suspend fun invoke(): LastWatchedItem? {
        var accum = item
        try {
            when (item.contentType) {
                "vod" -> {
                    val movieId = item.tmdbId ?: return item
                    val result = viewModel.contentRepository.getCdnMovieDetail(movieId)
                    if (result.isMissingFromCatalog()) {
                        failedItems.add(item)
                        return null
                    }
                    val movie = result.getOrNull()
                    if (movie != null) {
                        val isAdult = movie.adult == 1
                        // As a side effect, the adult flag is stored for the entry id: adult == 1
                        // marks it adult, and any other value marks it not adult.
                        viewModel.adultHistoryRegistry.setContentAdult(item.id, isAdult)
                        // A blank catalog name keeps the stored title, and a null catalog tmdbId
                        // keeps the stored one.
                        val title = movie.name.takeUnless { it.isBlank() } ?: item.title
                        accum =
                            accum.copy(title = title, tmdbId = movie.tmdbId ?: item.tmdbId)
                    }
                }

                "episode" -> {
                    val showId = item.tmdbId ?: return item
                    val result = viewModel.contentRepository.getCdnSeriesDetail(showId)
                    if (result.isMissingFromCatalog()) {
                        failedItems.add(item)
                        return null
                    }
                    val show = result.getOrNull()
                    // A missing episode in a show that does exist counts as a missing entry. If
                    // the show detail is null, the check is skipped and the entry is kept.
                    val missing = show != null && show.isMissingEpisode(
                        season = item.seasonNumber,
                        episode = item.episodeNumber
                    )
                    if (missing) {
                        failedItems.add(item)
                        return null
                    }
                    val episode = result.getOrNull()
                    if (episode != null) {
                        val showTitle = episode.name.takeUnless { it.isBlank() } ?: item.title
                        // A stored image takes priority, then backdrop, then cover, skipping null
                        // or blank values. For example, with no stored image, a blank backdrop and
                        // a set cover, the cover is used.
                        val imageUrl = item.imageUrl
                            ?: episode.backdrop.takeUnless { it.isNullOrBlank() }
                            ?: episode.cover.takeUnless { it.isNullOrBlank() }
                        accum = accum.copy(
                            title = showTitle,
                            imageUrl = imageUrl,
                            tmdbId = episode.tmdbId ?: item.tmdbId,
                        )
                    }
                }

                else -> Unit
            }
            return accum
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // Any other failure keeps the original entry instead of dropping it.
            Log.w("HomeViewModel", "Last watched hydrate failed ${item.id}", ex)
            return item
        }
    }
}
