/*
 * Builds the player URL for a continue-watching or recently-watched card and hands it to
 * onResolved, choosing the path by contentType: episodes, 24/7 or live channels, and everything
 * else treated as a movie. Episode and movie paths log and return without calling onResolved when
 * no usable ID can be found. The live path defers to resolveLiveStream and only reports a URL if
 * one comes back.
 */
package app.home

import android.util.Log
import app.catalog.ContentIds
import app.catalog.SeriesUids
import favorites.ContentType
import app.navigation2.PlayerUrlBuilder

/**
 * 続きから/最近見たカードの再生URLを構築。
 * ID は tmdbId → 数字のみの contentId の順で解決。
 */
suspend fun HomeViewModel.play247InternalContinueWatch(
    contentId: String,
    tmdbId: String?,
    contentType: String,
    name: String,
    season: Int?,
    episode: Int?,
    positionMs: Long,
    onResolved: (String) -> Unit,
) {
    // Prefers a non-blank tmdbId, else accepts contentId only when it is all digits; for example
    // tmdbId null with contentId "12345" gives "12345", while contentId "abc" gives null.
    val uidForMovie = tmdbId?.takeIf { it.isNotBlank() } ?: contentId.takeIf { it.all { c -> c.isDigit() } }
    // Wider fallback that also accepts a non-numeric contentId, so movies with such IDs can still
    // be played.
    val movieKeyAlt = uidForMovie ?: contentId.takeIf { it.isNotBlank() }

    when (contentType) {
        "episode" -> {
            // The series UID comes from the TMDB-derived ID when there is one, otherwise from
            // contentId.
            val uid = SeriesUids.fromTmdbId(uidForMovie) ?: SeriesUids.fromContentId(contentId)
            // ContentIds で streamId を解決し、できなければ "?" を含まない contentId を使う
            val uidResolved = ContentIds.resolveContentId(
                "episode",
                contentId.takeIf { it.isNotBlank() },
                uid,
                season,
                episode,
            ) ?: contentId.takeIf { it.isNotBlank() && !it.contains("?") }
            // Both the stream ID and the series UID must be non-blank, because the URL needs both;
            // otherwise onResolved is never called.
            if (uidResolved.isNullOrBlank() || uid.isNullOrBlank()) {
                Log.e("HomeViewModel", "CW play: cannot resolve episode streamId contentId=$contentId tmdb=$uidForMovie seriesUid=$uid S${season}E$episode")
                return
            }
            val url = PlayerUrlBuilder.buildPlayerUrl(
                streamType = "episode",
                streamId = uidResolved,
                streamName = name,
                streamUrl = null,
                seriesId = uid,
                startPosition = positionMs,
                seasonNumber = season,
                episodeNumber = episode,
                tmdbId = uid,
            )
            onResolved(url)
        }
        "247", "live" -> {
            val streamId = if (contentType == "247") "247" else "live"
            val statusKind = if (contentType == "247") ContentType.STREAM_247 else ContentType.LIVE_TV
            // The callback sends any replacement ID and type to playStream, still tagged with the
            // original contentId.
            val url = resolveLiveStream(contentId, streamId, name, null, statusKind) { newId, newType ->
                playStream(newId, newType, contentId)
            }
            // A null URL from resolveLiveStream means onResolved is silently skipped.
            url?.let { onResolved(it) }
        }
        else -> {
            val uid = uidForMovie
            val movieId = uid ?: movieKeyAlt
            if (movieId.isNullOrBlank()) {
                Log.e("HomeViewModel", "CW play: cannot resolve movie id contentId=$contentId tmdb=$uidForMovie")
                return
            }
            // Details are fetched only for a TMDB-style ID; a failed lookup becomes null, so the
            // caller's name and the "mp4" default are used instead.
            val detail = if (uid != null) contentRepository.getCdnMovieDetail(uid).getOrNull() else null
            val nameForPlayer = detail?.name?.takeIf { it.isNotBlank() } ?: name
            val suffix = detail?.suffix?.takeIf { it.isNotBlank() } ?: "mp4"
            Log.i("HomeViewModel", "CW play: movie tmdb=$movieId mint=/v11/movie posMs=$positionMs")
            val url = PlayerUrlBuilder.buildPlayerUrl(
                streamType = "vod",
                streamId = movieId,
                streamName = nameForPlayer,
                streamUrl = null,
                extension = suffix,
                startPosition = positionMs,
                tmdbId = movieId,
            )
            onResolved(url)
        }
    }
}
