/*
 * Resolves a playable stream URL for one series episode. It builds an episode key from the
 * explicit series id, season and episode, falling back to a key parsed from the stream id. It then
 * turns that key into an episode id and reuses any PlaySessionMintStore entry stored under that
 * id. On a miss it calls the content API and rejects hidden or template-less responses with
 * exceptions. Otherwise it resolves the API play template into a VodPlayResolution and caches it
 * before returning.
 */
package com.drareza.data.repository

import android.util.Log
import app.catalog.ContentIds as EpisodeKeys
import app.catalog.DeviceUtil
import app.catalog.EpisodeKey
import com.drareza.data.model.VodUnplayableException
import com.drareza.player.PlaySessionMintStore

suspend fun ContentRepository.resolveEpisodePlayUrl(
    episodeStreamId: String?,
    seriesTmdbId: String?,
    seasonNumber: Int?,
    episodeNumber: Int?,
    extension: String?,
): ContentRepository.VodPlayResolution {
    val episodeKey = episodeStreamId?.let { EpisodeKeys.parseEpisodeKey(it) }
    val seriesUid = episodeKey?.seriesUid
    // The id extracted from seriesTmdbId wins, and the series uid parsed from the stream id is
    // used only when extraction gives null.
    val extracted = DeviceUtil.extractContentId(seriesTmdbId) ?: seriesUid
    // Explicit numbers are used only when series id, season and episode are all non-null. For
    // example, season 2 with a null episode falls back to the parsed key's own season and episode.
    val resolvedKey = if (extracted != null && seasonNumber != null && episodeNumber != null) {
        EpisodeKey(extracted, seasonNumber, episodeNumber)
    } else if (episodeKey != null) {
        episodeKey
    } else null
    val key = resolvedKey ?: error("Cannot resolve episode play URL: missing episode key")
    val episodeId = EpisodeKeys.buildEpisodeId(key.season, key.episode, key.seriesUid)
    val sessionMintKey = PlaySessionMintStore.episodeKey(episodeId)
    // A cache hit returns before any network call, so the API is not asked again for an episode id
    // already stored.
    PlaySessionMintStore.getVod(sessionMintKey)?.let { cached ->
        Log.i("ContentRepository", "SESSION_MINT reuse $sessionMintKey")
        return ContentRepository.VodPlayResolution(cached.url, cached.playSourceKey, cached.playTemplate)
    }
    val result = contentApiService.fetchV10Episode(episodeId)
    val exceptionOrNull = result.exceptionOrNull()
    // A failed API result is rethrown as IllegalStateException, keeping the original error as its
    // cause.
    if (exceptionOrNull != null) throw IllegalStateException("V10_EPISODE_PLAY api failed ep=$episodeId", exceptionOrNull)
    val response = result.getOrThrow()
    if (response.hideFav) {
        throw VodUnplayableException(episodeId, response.reason, response.toastMessage, response.name.takeIf { it.isNotBlank() })
    }
    val preferredPlayTemplate = response.preferredPlayTemplate()
    val selection = if (preferredPlayTemplate == null) {
        error("V10_EPISODE_PLAY no api play_template ep=$episodeId (${response.reason ?: "unavailable"})")
    } else {
        Log.i("ContentRepository", "V10_EPISODE_PLAY api ep=$episodeId using API play_template")
        val playTemplate = preferredPlayTemplate
        vodSelectionFromExplicitTemplate(playTemplate)
    }
    val ext = response.ext
    // The response's ext takes priority over the caller's extension, and the caller's value is
    // also passed on as its own argument.
    val resolution = vodResolution(selection, ext ?: extension, extension) ?: error("V10_EPISODE_PLAY api template unresolved ep=$episodeId")
    PlaySessionMintStore.putVod(sessionMintKey, PlaySessionMintStore.VodEntry(resolution.url, resolution.playSourceKey, resolution.playTemplate))
    Log.i("ContentRepository", "SESSION_MINT store $sessionMintKey")
    return resolution
}
