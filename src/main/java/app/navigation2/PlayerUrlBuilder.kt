/*
 * Builds "player/..." navigation route strings. The stream id forms a path segment, and the
 * optional fields are appended as query parameters only when they are non-null. buildPlayerUrl
 * does all the work, and playerUrl is a shorter form for callers that have no stream URL or
 * episode metadata.
 */
package app.navigation2

import app.catalog.ContentIds
import java.net.URLEncoder

object PlayerUrlBuilder {

    /**
     * Build a player navigation route with the given stream type and parameters.
     */
    fun buildPlayerUrl(
        streamType: String,
        streamId: String,
        streamName: String,
        streamUrl: String? = null,
        catalogTemplate: String? = null,
        isLive: Boolean? = null,
        rawIsLive: String? = null,
        streamIcon: String? = null,
        seriesId: String? = null,
        extension: String? = null,
        startPosition: Long? = null,
        releaseYear: String? = null,
        contentDuration: String? = null,
        rating: String? = null,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        tmdbId: String? = null,
    ): String {
        // An id that is blank, starts with "?" or already holds "streamName=" is not used as
        // given. For episodes, ContentIds.resolveContentId is tried with the tmdb id and the
        // season and episode numbers. If that yields null, or the type is not an episode, a blank
        // id becomes "_" so the path segment is never empty. For example, a "movie" type with ""
        // gives "player/movie/_?streamName=...".
        val effectiveStreamId = streamId.trim().toString().let { raw ->
            if (raw.isBlank() || raw.startsWith("?") || raw.contains("streamName=")) {
                if (streamType.equals("episode", ignoreCase = true)) {
                    ContentIds.resolveContentId("episode", raw.takeIf { it.isNotBlank() }, tmdbId, seasonNumber, episodeNumber)
                        ?: raw.ifBlank { "_" }
                } else {
                    raw.ifBlank { "_" }
                }
            } else raw
        }
        val encodedId = URLEncoder.encode(effectiveStreamId, "UTF-8")
        val base = StringBuilder("player/$streamType/$encodedId")
        // streamName is always the first parameter, which is why every later parameter can start
        // with "&".
        base.append("?streamName=${URLEncoder.encode(streamName, "UTF-8")}")
        if (streamUrl != null) base.append("&streamUrl=${URLEncoder.encode(streamUrl, "UTF-8")}")
        if (catalogTemplate != null) base.append("&catalogTemplate=${URLEncoder.encode(catalogTemplate, "UTF-8")}")
        // Booleans and numbers, such as isLive, startPosition, seasonNumber and episodeNumber, are
        // written directly because their text holds no characters that need encoding.
        if (isLive != null) base.append("&isLive=$isLive")
        if (rawIsLive != null) base.append("&rawIsLive=${URLEncoder.encode(rawIsLive, "UTF-8")}")
        if (streamIcon != null) base.append("&streamIcon=${URLEncoder.encode(streamIcon, "UTF-8")}")
        // seriesId and extension are inserted as they are, without URLEncoder.
        if (seriesId != null) base.append("&seriesId=$seriesId")
        if (extension != null) base.append("&extension=$extension")
        if (startPosition != null) base.append("&startPosition=$startPosition")
        if (releaseYear != null) base.append("&releaseYear=${URLEncoder.encode(releaseYear, "UTF-8")}")
        if (contentDuration != null) base.append("&contentDuration=${URLEncoder.encode(contentDuration, "UTF-8")}")
        if (rating != null) base.append("&rating=${URLEncoder.encode(rating, "UTF-8")}")
        if (seasonNumber != null) base.append("&seasonNumber=$seasonNumber")
        if (episodeNumber != null) base.append("&episodeNumber=$episodeNumber")
        if (tmdbId != null) base.append("&tmdbId=${URLEncoder.encode(tmdbId, "UTF-8")}")
        return base.toString()
    }

    /**
     * Wraps buildPlayerUrl with isLive required, streamUrl set to null and extension defaulting to
     * "m3u8". seriesId, year, duration, rating, season, episode and tmdbId are always left out.
     */
    fun playerUrl(
        streamType: String,
        streamId: String,
        streamName: String,
        catalogTemplate: String?,
        isLive: Boolean,
        rawIsLive: String? = null,
        streamIcon: String?,
        extension: String? = "m3u8",
        startPosition: Long? = null,
    ) = buildPlayerUrl(
        streamType = streamType,
        streamId = streamId,
        streamName = streamName,
        streamUrl = null,
        catalogTemplate = catalogTemplate,
        isLive = isLive,
        rawIsLive = rawIsLive,
        streamIcon = streamIcon,
        extension = extension,
        startPosition = startPosition
    )
}
