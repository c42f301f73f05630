/*
 * Fetches CDN detail for a movie or series by id and publishes it as a HeroContentInfo in the view
 * model's selectedRailIdState. The vod and movie types share one branch, and their info is tagged
 * "movie". Failures returned by the repository are logged as warnings. Exceptions thrown anywhere
 * in the body are logged as errors rather than rethrown.
 */
package app.home

import android.util.Log

suspend fun loadHeroDetail(
    contentType: String,
    contentId: String,
    viewModel: HomeViewModel,
) {
    try {
        // A content type other than vod, movie or series matches no branch, so selectedRailIdState
        // keeps its old value.
        when (contentType) {
            "vod", "movie" -> {
                // Movie info has a null backdrop, 5-based rating and genre. The year is the first
                // four characters of releaseDate, so 2019-05-01 gives 2019.
                viewModel.contentRepository.getCdnMovieDetail(contentId)
                    .onSuccess { detail ->
                        viewModel.selectedRailIdState.value = HeroContentInfo(
                            id = contentId,
                            title = detail.name,
                            plot = detail.plot,
                            backdropUrl = null,
                            rating = detail.rating,
                            rating5Based = null,
                            year = detail.releaseDate?.take(4),
                            duration = detail.duration,
                            genre = null,
                            director = detail.director,
                            cast = detail.cast,
                            type = "movie",
                            tmdbId = detail.tmdbId,
                        )
                        detail.name
                    }
                    .onFailure { error ->
                        Log.w("HomeViewModel", "CDN movie detail failed for $contentId: ${error.message}")
                    }
            }
            "series" -> {
                // A series uses its backdrop and falls back to its cover when the backdrop is
                // null. Its duration stays null.
                viewModel.contentRepository.getCdnSeriesDetail(contentId)
                    .onSuccess { detail ->
                        viewModel.selectedRailIdState.value = HeroContentInfo(
                            id = contentId,
                            title = detail.name,
                            plot = detail.plot,
                            backdropUrl = detail.backdrop ?: detail.cover,
                            rating = detail.rating,
                            rating5Based = detail.rating5Based,
                            year = detail.releaseDate?.take(4),
                            duration = null,
                            genre = detail.genre,
                            director = detail.director,
                            cast = detail.cast,
                            type = "series",
                            tmdbId = detail.tmdbId,
                        )
                        detail.name
                    }
                    .onFailure { ex: Throwable ->
                        Log.w("HomeViewModel", "CDN series detail failed for $contentId: ${ex.message}")
                    }
            }
        }
    } catch (e: Exception) {
        // Catches exceptions from the repository calls or from building the info, and logs them
        // without rethrowing.
        Log.e("HomeViewModel", "Error loading hero content info", e)
    }
}
