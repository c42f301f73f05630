/*
 * Loads CDN movie detail for one content id and publishes it as the featured hero info. A success
 * replaces the featured movie state. A failed result is only logged as a rail miss, and a thrown
 * exception is both logged and reported, so the previous hero info stays in place.
 */
package app.category

import android.util.Log

internal suspend fun MoviesViewModel.loadHeroInfoCoroutine(contentId: String) {
        try {
            val result = contentRepository.getCdnMovieDetail(contentId)
            // Year keeps only the first four characters of releaseDate, so "2019-05-01" becomes
            // "2019"; a null date gives a null year.
            result.onSuccess { detail ->
                _featuredMovieState.value = HeroContentInfo(
                    id = contentId,
                    title = detail.name,
                    plot = detail.plot,
                    rating = detail.rating,
                    year = detail.releaseDate?.take(4),
                    duration = detail.duration,
                    director = detail.director,
                    cast = detail.cast,
                    tmdbId = detail.tmdbId
                )
            }
            result.onFailure { e ->
                logd("hero_content_catalog_rail_miss", mapOf(
                    "contentId" to contentId,
                    "error" to (e.message ?: "")
                ))
            }
        } catch (e: Exception) {
            // Thrown exceptions land here, separate from a failure carried inside the result.
            Log.e("MoviesViewModel", "Error loading hero content info", e)
            logd("hero_content_error", mapOf("error" to (e.message ?: "")))
        }
    }
