/*
 * Resolves a playable stream URL for a movie along the same path as the episode resolver. It picks
 * a movie id, checks PlaySessionMintStore for a cached resolution, and otherwise fetches the movie
 * from the content API. It then turns the API play template into a VodPlayResolution and caches it
 * under the movie key.
 */
package com.drareza.data.repository

import android.util.Log
import com.drareza.data.model.VodUnplayableException
import com.drareza.player.PlaySessionMintStore

suspend fun ContentRepository.resolveMoviePlayUrl(
    tmdbId: String?,
    streamIdFallback: String?,
    extension: String?,
): ContentRepository.VodPlayResolution {
    // A blank tmdbId falls through to streamIdFallback, which is accepted only if it is all digits
    // after trimming. For example, " 123 " gives "123", while "12a" gives null and the error
    // below.
    val candidate = tmdbId?.let { it.trim().takeIf { trimmed -> trimmed.length > 0 } }
        ?: streamIdFallback?.let {
            val trimmed = it.trim()
            if (trimmed.isNotEmpty() && trimmed.all { ch -> ch.isDigit() }) trimmed else null
        }
    val movieId = candidate ?: error("Cannot resolve movie play URL: missing TMDB id")
    val sessionMintKey = PlaySessionMintStore.movieKey(movieId)
    PlaySessionMintStore.getVod(sessionMintKey)?.let { cached ->
        Log.i("ContentRepository", "SESSION_MINT reuse $sessionMintKey")
        return ContentRepository.VodPlayResolution(cached.url, cached.playSourceKey, cached.playTemplate)
    }
    val result = contentApiService.fetchV10Movie(movieId)
    val exceptionOrNull = result.exceptionOrNull()
    if (exceptionOrNull != null) throw IllegalStateException("V10_MOVIE_PLAY api failed tmdb=$movieId", exceptionOrNull)
    val response = result.getOrThrow()
    // A response flagged hideFav throws VodUnplayableException carrying its reason, toast message
    // and non-blank name, so callers can tell it apart from API failures.
    if (response.hideFav) {
        throw VodUnplayableException(movieId, response.reason, response.toastMessage, response.name.takeIf { it.isNotBlank() })
    }
    val preferredPlayTemplate = response.preferredPlayTemplate()
    val selection = if (preferredPlayTemplate == null) {
        error("V10_MOVIE_PLAY no api play_template tmdb=$movieId (${response.reason ?: "unavailable"})")
    } else {
        Log.i("ContentRepository", "V10_MOVIE_PLAY api tmdb=$movieId using API play_template")
        val playTemplate = preferredPlayTemplate
        vodSelectionFromExplicitTemplate(playTemplate)
    }
    val ext = response.ext
    // If the template cannot be resolved, nothing is stored in PlaySessionMintStore, so a later
    // call retries the API.
    val resolution = vodResolution(selection, ext ?: extension, extension) ?: error("V10_MOVIE_PLAY api template unresolved tmdb=$movieId")
    PlaySessionMintStore.putVod(sessionMintKey, PlaySessionMintStore.VodEntry(resolution.url, resolution.playSourceKey, resolution.playTemplate))
    Log.i("ContentRepository", "SESSION_MINT store $sessionMintKey")
    return resolution
}
