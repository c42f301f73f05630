/*
 * Loads a movie's detail from the CDN repository into the view model's observable state, either
 * from a Base64-encoded details URL (ids prefixed with "url:") or from a plain id. On success the
 * detail becomes movieData with a resolved playUrl, and also-watched items and cast members are
 * published. When the URL fetch fails, the load is retried with the id taken from the URL's file
 * name. Afterwards favorite status, watched state and watch progress are loaded with the best id
 * known. isLoading and the screen-load markers bracket the whole call, even when it throws.
 */
package app.moviedetail

import android.util.Base64
import android.util.Log
import com.drareza.data.model.CdnMovieDetail
import favorites.ContentType

/**
 * fallbackTmdbId is overwritten on both branches before it is read below, and resolvePlayback
 * reads it later.
 */
suspend fun MovieDetailViewModel.loadMovieDetail(movieId: String) {
    isLoading.value = true
    activityTracker.markScreenLoadStart("movie_detail")

    try {
        // Try CDN fetch for streaming data
        var streamingId: String? = null

        // An id of the form "url:<base64>" carries the details URL itself; any other id is used
        // directly as the movie id.
        if (movieId.startsWith("url:")) {
            val base64 = movieId.removePrefix("url:")
            // Both fields are cleared first, so a failed decode or fetch leaves no previous
            // movie's data behind.
            fallbackTmdbId = null
            movieData.value = null
            val detailsUrl = try {
                // URL_SAFE expects '-' and '_' in place of '+' and '/'; a malformed string throws,
                // is mapped to null, and then every fetch below is skipped.
                String(Base64.decode(base64, Base64.URL_SAFE or Base64.NO_WRAP))
            } catch (e: Exception) {
                Log.e("MovieDetailViewModel", "Invalid details URL encoding", e)
                null
            }

            if (detailsUrl != null) {
                // onSuccess and onFailure return the same Result, so urlResult still holds the URL
                // fetch's outcome even when the fallback succeeds.
                val urlResult = contentRepository.getCdnMovieDetailByUrl(detailsUrl)
                    .onSuccess { detail ->
                        fallbackTmdbId = detail.resolvedId
                        // Same publishing steps as publishDetail, written inline here.
                        val streamUrl =
                            resolveFinalStreamUrl(
                                detail.preferredPlayTemplate,
                                detail.suffix
                            )
                        movieData.value = detail.toMovieData().copy(
                            playUrl = streamUrl
                        )
                        Log.i(
                            "MovieDetailViewModel",
                            "Loaded movie from CDN (by URL): ${detail.name}" +
                                if (streamUrl != null) " [playUrl set]" else ""
                        )

                        if (detail.alsoWatched?.isNotBlank() == true) {
                            launchAlsoWatched(detail.alsoWatched)
                        }

                        publishCastMembers(detail.cast)
                    }
                    .onFailure {
                        // Fallback to TMDB-based endpoint if URL path fails.
                        val fallbackId = run {
                            // The URL's file name becomes the id: ".../550.json" gives the base
                            // "550.json" and the fallback id "550".
                            val base = detailsUrl.substringAfterLast("/")
                            base.removeSuffix(".json")
                        }
                        Log.w("MovieDetailViewModel", "CDN detail URL failed, trying TMDB fallback: $fallbackId")
                        contentRepository.getCdnMovieDetail(fallbackId)
                            .onSuccess { detail ->
                                fallbackTmdbId = detail.resolvedId
                                val streamUrl =
                                    resolveFinalStreamUrl(
                                        detail.preferredPlayTemplate,
                                        detail.suffix
                                    )
                                movieData.value = detail.toMovieData().copy(
                                    playUrl = streamUrl
                                )
                                Log.i(
                                    "MovieDetailViewModel",
                                    "Loaded movie from CDN (TMDB fallback): ${detail.name}"
                                )

                                if (detail.alsoWatched?.isNotBlank() == true) {
                                    launchAlsoWatched(detail.alsoWatched)
                                }

                                publishCastMembers(detail.cast)
                            }
                            .onFailure { error2 ->
                                Log.e(
                                    "MovieDetailViewModel",
                                    "CDN movie detail failed (URL + TMDB fallback) for $fallbackId",
                                    error2
                                )
                                errorMessage.value = "Movie not available"
                            }
                    }

                // After a failed URL fetch, getOrNull is null, so the id comes from the movieData
                // set by the fallback; if both fetches failed it stays null.
                streamingId = urlResult.getOrNull()?.tmdbId ?: movieData.value?.tmdbId
            }
        } else {
            streamingId = movieId
            // Seeded with movieId so the favorite check has an id even when the fetch fails; it is
            // replaced by the resolved id on success.
            fallbackTmdbId = movieId
            contentRepository.getCdnMovieDetail(movieId)
                .onSuccess { detail ->
                    fallbackTmdbId = detail.resolvedId
                    publishDetail(detail, source = "", showPlayNote = true)
                }
                .onFailure { error ->
                    Log.e("MovieDetailViewModel", "CDN movie detail failed for movieId=$movieId: ${error.message}")
                    errorMessage.value = "Movie not available"
                }
        }

        // Check if favorited and load watch progress.
        val idToCheck = fallbackTmdbId ?: streamingId ?: movieId
        // The id prefers the resolved id, then the streaming id, then the raw movieId, which still
        // carries the "url:" prefix when decoding failed.
        isFavorite.value = favoritesManager.isFavorite(idToCheck, ContentType.MOVIE)
        watchedManager.loadWatched()
        // Runs after the fetch so movieData's tmdbId is available; it is null when no detail was
        // loaded.
        loadWatchProgress(movieData.value?.tmdbId, idToCheck)
    } finally {
        // Being in finally, the end marker and the isLoading reset also run on failure or
        // cancellation.
        activityTracker.markScreenLoadEnd("movie_detail")
        isLoading.value = false
    }
}

/**
 * The play URL built from the preferred template and suffix replaces the mapped playUrl.
 * Also-watched loads only when that field is non-blank. source is appended to the log text, so ""
 * logs "Loaded movie from CDN: name".
 */
private fun MovieDetailViewModel.publishDetail(
    detail: CdnMovieDetail,
    source: String,
    showPlayNote: Boolean
) {
    val streamUrl = resolveFinalStreamUrl(
        detail.preferredPlayTemplate,
        detail.suffix
    )

    movieData.value = detail.toMovieData().copy(
        playUrl = streamUrl
    )
    val playNote = if (showPlayNote && streamUrl != null) " [playUrl set]" else ""
    Log.i("MovieDetailViewModel", "Loaded movie from CDN$source: ${detail.name}$playNote")

    if (detail.alsoWatched?.isNotBlank() == true) {
        launchAlsoWatched(detail.alsoWatched)
    }

    publishCastMembers(detail.cast)
}
