/*
 * Enriches one continue-watching item with CDN detail and reports whether it should count as
 * hidden. Movies call the movie detail lookup and episodes the series lookup. Any other type, or a
 * null tmdbId, returns the item unchanged with false. For episodes the flag is true when the
 * catalog check reports the series missing, or when the loaded series lacks that season and
 * episode.
 */
package app.home

import android.util.Log
import app.catalog.isMissingEpisode
import app.catalog.isMissingFromCatalog
import kotlin.coroutines.cancellation.CancellationException

/**
 * Fetches CDN metadata for a single CW item. Returns enriched copy + isDied.
 */
internal suspend fun HomeViewModel.fetchCwMetadata(item: ContinueWatchingItem): Pair<ContinueWatchingItem, Boolean> {
    return try {
        val tmdbId = item.tmdbId
        

        when {
            // Only the exact string "vod" takes this branch, so an item typed "movie" falls to the
            // else case and is returned untouched.
            item.type == "vod" -> {
                // tmdbId is REQUIRED for movies
                if (tmdbId == null) return Pair(item, false)
                val result = contentRepository.getCdnMovieDetail(tmdbId)
                // The hidden flag comes from the raw result before unwrapping, so it is still
                // reported when no detail is returned.
                val isHidden = result.isMissingFromCatalog()

                val detail = result.getOrNull()
                // On success the adult flag is stored under the item id (adult == 1 means adult),
                // a null or blank CDN name keeps the stored title, and tmdbId is replaced by the
                // detail's value.
                if (detail != null) {
                    // Hydrate adult status
                    adultHistoryRegistry.setContentAdult(item.id, detail.adult == 1)
                    
                    // Update title and tmdbId
                    val finalItem = item.copy(
                        name = detail.name?.takeIf { it.isNotBlank() } ?: item.name,
                        tmdbId = detail.tmdbId
                    )
                    Pair(finalItem, isHidden)
                } else {
                    Log.w("HomeViewModel", "CDN movie detail not found for CW item ${item.id} (tmdbId: $tmdbId)")
                    Pair(item, isHidden)
                }
            }
            item.type == "episode" -> {
                if (tmdbId == null) return Pair(item, false)
                val cdnResult = contentRepository.getCdnSeriesDetail(tmdbId)
                // If the series loaded but is not missing from the catalog, it is hidden only when
                // that episode is absent. A failed load that is not a catalog miss counts as
                // visible.
                val isHidden = if (cdnResult.isMissingFromCatalog()) true else {
                    val series = cdnResult.getOrNull()
                    series != null && series.isMissingEpisode(item.seasonNumber, item.episodeNumber)
                }

                val cdnData = cdnResult.getOrNull()
                if (cdnData != null) {
                    // Fill a missing image from the CDN series backdrop or cover
                    val updatedImageUrl = item.imageUrl
                        ?: cdnData.backdrop?.takeIf { it.isNotBlank() }
                        ?: cdnData.cover?.takeIf { it.isNotBlank() }
                    
                    // An empty-string imageUrl is not null, so it is kept and neither CDN image
                    // replaces it.
                    val finalItem = item.copy(
                        imageUrl = updatedImageUrl,
                        tmdbId = cdnData.tmdbId
                    )
                    Log.d("HomeViewModel", "Hydrated CW episode from CDN series: image=${finalItem.imageUrl != null} (id: ${item.id}, tmdbId: $tmdbId)")
                    Pair(finalItem, isHidden)
                } else {
                    Pair(item, isHidden)
                }
            }
            else -> Pair(item, false)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not swallowed by the general catch below.
        throw e
    } catch (e: Exception) {
        // Any other exception yields the unchanged item with false, so callers always get a pair back.
        Log.e("HomeViewModel", "Error fetching metadata for ${item.id}: ${e.message}", e)
        Pair(item, false)
    }
}
