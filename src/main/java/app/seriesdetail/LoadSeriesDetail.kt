/*
 * Loads series detail for the screen, first by decoding a "url:"-prefixed Base64 link and fetching
 * by that URL, then falling back to a fetch keyed by the raw argument. A successful fetch maps the
 * result, reloads local progress and watched data, publishes the info, and starts episode
 * progress, prefetch and rail loading. If neither path succeeds, an error text goes into the
 * trailer state. The favorite flag is then set from seriesId, and the load timing and loading flag
 * are closed in finally, so they close on error too.
 */
package app.seriesdetail

import android.util.Base64
import android.util.Log
import favorites.ContentType
import java.nio.charset.StandardCharsets

internal suspend fun SeriesDetailViewModel.loadSeriesDetail(seriesUrl: String) {
    isLoadingState.value = true
    activityTracker.markScreenLoadStart("series_detail")
    try {
        var handledByCdn = false
        // Only arguments with this prefix try the URL path; any other argument goes straight to
        // the fallback.
        if (seriesUrl.startsWith("url:")) {
            // The details URL is carried as URL-safe Base64 without line wraps
            val decodedUrl = try {
                String(
                    Base64.decode(seriesUrl.removePrefix("url:"), Base64.URL_SAFE or Base64.NO_WRAP),
                    StandardCharsets.UTF_8
                )
            } catch (e: Exception) {
                Log.e("SeriesDetailViewModel", "Invalid details URL encoding", e)
                // A decode failure yields null, which skips the URL fetch and lets the fallback
                // run.
                null
            }

            if (decodedUrl != null) {
                contentRepository.getCdnSeriesDetailByUrl(decodedUrl)
                    .onSuccess { cdnSeries ->
                        handledByCdn = true
                        // Only this path assigns seriesId; the fallback leaves it unchanged, which
                        // decides the favorite lookup below.
                        seriesId = cdnSeries.tmdbId
                        val mappedInfo = cdnSeries.toSeriesInfo()
                        val name = mappedInfo.name
                        val seasonCount = mappedInfo.seasons?.size ?: 0
                        // Local progress and watched data load before the info is published and
                        // episode progress is derived from it.
                        watchProgressRepository.loadProgressFromLocal()
                        watchedManager.loadWatched()
                        seriesInfoState.value = mappedInfo
                        loadEpisodeProgress(mappedInfo)
                        onSeriesInfoLoaded(mappedInfo)
                        prefetchEpisodeDetails()
                        loadSeriesRails(cdnSeries.crewUrl, cdnSeries.alsoWatchedUrl, cdnSeries.tmdbId)
                    }
                    .onFailure { error ->
                        Log.e("SeriesDetailViewModel", "CDN series detail by URL failed", error)
                    }
            }
        }

        // Runs when there was no prefix, decoding failed, or the URL fetch failed, and passes the
        // original argument with any prefix still attached.
        if (!handledByCdn) {
            contentRepository.getCdnSeriesDetail(seriesUrl)
                .onSuccess { cdnSeries ->
                    handledByCdn = true
                    val mappedInfo = cdnSeries.toSeriesInfo()
                    val name = mappedInfo.name
                    val seasonCount = mappedInfo.seasons?.size ?: 0
                    watchProgressRepository.loadProgressFromLocal()
                    watchedManager.loadWatched()
                    seriesInfoState.value = mappedInfo
                    loadEpisodeProgress(mappedInfo)
                    onSeriesInfoLoaded(mappedInfo)
                    prefetchEpisodeDetails()
                    loadSeriesRails(cdnSeries.crewUrl, cdnSeries.alsoWatchedUrl, cdnSeries.tmdbId)
                }
                .onFailure { error ->
                    val message = error.message
                }
        }

        if (!handledByCdn) {
            Log.e("SeriesDetailViewModel", "CDN series detail not available for seriesId=$seriesUrl")
            trailerUrlState.value = "Series not available"
        }

        // Copied to a local so the null check smart-casts; with no seriesId the series is shown as
        // not a favorite.
        val sid = seriesId
        isWatchedState.value = if (sid != null) {
            favoritesManager.isFavorite(sid, ContentType.SERIES)
        } else {
            false
        }
    } finally {
        activityTracker.markScreenLoadEnd("series_detail")
        isLoadingState.value = false
    }
}
