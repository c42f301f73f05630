/*
 * Reads profile-scoped saved, watched-progress, watched-channel and reminder lists from the saves
 * API, and sends best-effort writes for favorites, channel watches and VOD progress. The list
 * getters take the profile explicitly and return the response items, or an empty list when items
 * is null; only the four saved lists pass through guardUnboundedList. fetchAllFavorites loads
 * those four lists concurrently and maps them into FavoriteItem values ordered by a timestamp
 * parsed from updatedAt. The write methods instead read the active profile from ProfileManager on
 * every call, get an endpoint path and payload map from a per-type helper, and post them. A
 * missing profile, an unsupported type, a failed result or an exception becomes false rather than
 * a thrown error.
 */
package com.drareza.data.repository

import android.util.Log
import com.drareza.data.api.SavesApiService
import com.drareza.data.api.SavesV2Item
import com.drareza.data.profile.ProfileManager
import favorites.ContentType
import favorites.FavoriteItem
import dagger.Lazy as LazyHolder
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import app.playback.ContentType as PlaybackContentType

/**
 * Profile-scoped Saves/Watched v2 list reads and best-effort remote mutations.
 */
class SavesV2Repository(
    private val savesApiService: SavesApiService,
    private val profileManager: LazyHolder<ProfileManager>,
) {
    /**
     * MAX_UNBOUNDED_LIST_ITEMS is enforced only by guardUnboundedList, which only the four
     * saved-list getters call.
     */
    companion object {
        private const val TAG = "SavesV2Repository"
        /** Safety cap for list endpoints without server pagination. */
        private const val MAX_UNBOUNDED_LIST_ITEMS = 5_000
    }

    /**
     * Fallback parser for parseLastWatchedAt, for second-precision stamps ending in a literal Z.
     * Setting the zone to UTC makes that quoted Z be read as UTC rather than as the device's local
     * time.
     */
    private val isoUtc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * GET profile-scoped saved movies.
     */
    suspend fun getSavedMovies(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        // forceRefresh is passed straight to the API service. A null items field becomes an empty
        // list before the cap is checked, so this never returns null.
        val body = savesApiService.getList(profile, "saved/movies_series_vod", forceRefresh)
        return guardUnboundedList("saved/movies", body.items ?: emptyList())
    }

    /**
     * GET profile-scoped saved TV series.
     */
    suspend fun getSavedSeries(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        val body = savesApiService.getList(profile, "saved/tv_series_vod", forceRefresh)
        return guardUnboundedList("saved/series", body.items ?: emptyList())
    }

    /**
     * GET profile-scoped saved live TV channels.
     */
    suspend fun getSavedLinear(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        val body = savesApiService.getList(profile, "saved/linear_tv_channels", forceRefresh)
        return guardUnboundedList("saved/linear", body.items ?: emptyList())
    }

    /**
     * GET profile-scoped saved 24/7 FAST channels.
     */
    suspend fun getSavedFast(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        val body = savesApiService.getList(profile, "saved/fast_tv_channels", forceRefresh)
        return guardUnboundedList("saved/fast", body.items ?: emptyList())
    }

    /**
     * GET Movies & Series in-progress.
     */
    suspend fun getProgressMovies(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        // The progress, reminder and watched getters skip guardUnboundedList, so the server
        // decides how many items they return.
        val body = savesApiService.getList(profile, "watched/progress_movies_series_vod", forceRefresh)
        return body.items ?: emptyList()
    }

    /** GET TV Series VOD in-progress — same contract as [getProgressMovies]. */
    suspend fun getProgressSeries(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        val body = savesApiService.getList(profile, "watched/progress_tv_series_vod", forceRefresh)
        return body.items ?: emptyList()
    }

    /** GET live event reminder list. */
    suspend fun getLiveEventReminders(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        val body = savesApiService.getList(profile, "reminders/live_events", forceRefresh)
        return body.items ?: emptyList()
    }

    suspend fun getWatchedLinear(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        val body = savesApiService.getList(profile, "watched/linear_tv_channels", forceRefresh)
        return body.items ?: emptyList()
    }

    suspend fun getWatchedFast(profile: String, forceRefresh: Boolean = false): List<SavesV2Item> {
        val body = savesApiService.getList(profile, "watched/fast_tv_channels", forceRefresh)
        return body.items ?: emptyList()
    }

    /** Sync summary counts for the profile. */
    suspend fun getSyncSummary(profile: String) = savesApiService.getSyncSummary(profile)

    /** Loads the four saved lists in parallel and maps them to favorites, newest first. */
    suspend fun fetchAllFavorites(profile: String): List<FavoriteItem> = coroutineScope {
        // All four requests start before any await. Inside coroutineScope, a failure in one
        // request cancels the others and the exception leaves fetchAllFavorites, because nothing
        // here catches it.
        val moviesDef = async { getSavedMovies(profile) }
        val seriesDef = async { getSavedSeries(profile) }
        val linearDef = async { getSavedLinear(profile) }
        val fastDef = async { getSavedFast(profile) }

        val movies = moviesDef.await()
        val series = seriesDef.await()
        val linear = linearDef.await()
        val fast = fastDef.await()
        // The warning only logs and trims nothing. For example, 150 movies, 150 series, 60 linear
        // and 50 fast items total 410, which is over 400, so it logs, and all 410 are still
        // returned.
        val total = movies.size + series.size + linear.size + fast.size
        if (total > 400) {
            Log.w(TAG, "SyncPaginationGuard: fetchAllFavorites aggregate $total items")
        }

        // Each list is tagged with the ContentType of its endpoint before the combined list is
        // sorted by addedAt, newest first. Items with a blank or unparseable updatedAt get the
        // current time, so they sort to the top.
        buildList {
            movies.forEach { add(mapSavesItemToFavorite(it, ContentType.MOVIE)) }
            series.forEach { add(mapSavesItemToFavorite(it, ContentType.SERIES)) }
            linear.forEach { add(mapSavesItemToFavorite(it, ContentType.LIVE_TV)) }
            fast.forEach { add(mapSavesItemToFavorite(it, ContentType.STREAM_247)) }
        }.sortedByDescending { it.addedAt }
    }

    suspend fun clearFavorites(): Boolean {
        return true
    }

    suspend fun dismissProgress(profile: String, contentId: String): Boolean {
        return true
    }

    suspend fun clearWatchHistory(): Boolean {
        return true
    }

    suspend fun refreshMyTv(): Int = coroutineScope {
        Log.d(TAG, "refreshMyTv skipped — local-first (no server read)")
    }

    /**
     * A list at or under the cap is returned as-is. For example, 5,200 items logs an error and
     * returns only the first 5,000, in server order.
     */
    private fun guardUnboundedList(label: String, items: List<SavesV2Item>): List<SavesV2Item> {
        if (items.size <= MAX_UNBOUNDED_LIST_ITEMS) return items
        Log.e(
            TAG,
            "SyncPaginationGuard: $label returned ${items.size} items — capped at $MAX_UNBOUNDED_LIST_ITEMS",
        )
        return items.take(MAX_UNBOUNDED_LIST_ITEMS)
    }

    /**
     * Never throws. The result falls back to the current time in milliseconds at each failure, so
     * a bad timestamp reads as "just now" instead of dropping the item.
     */
    fun parseLastWatchedAt(iso: String?): Long {
        if (iso.isNullOrBlank()) return System.currentTimeMillis()
        return try {
            // Instant.parse takes ISO-8601 instants such as ones with fractional seconds or a Z
            // suffix. Anything it rejects is retried with the fixed isoUtc pattern.
            Instant.parse(iso).toEpochMilli()
        } catch (_: Throwable) {
            try {
                isoUtc.parse(iso)?.time ?: System.currentTimeMillis()
            } catch (_: Exception) {
                System.currentTimeMillis()
            }
        }
    }

    /**
     * The profile manager is fetched through the lazy holder, so the write methods use whichever
     * profile is active when each write runs.
     */
    private fun profileOrNull(): String? = profileManager.get().currentProfileAccountNumber

    /**
     * Best-effort server backup for a favorite add.
     */
    suspend fun addFavorite(
        type: ContentType,
        contentId: String,
        name: String?,
        imageUrl: String?,
        tmdbId: String? = null,
    ): Boolean {
        // Without an active profile, the method returns before building a payload or making any
        // network call.
        val profile = profileOrNull()
        if (profile == null) {
            Log.w(TAG, "addFavorite skipped — no active profile")
            return false
        }
        // The same helper serves add and remove. Only the /add or /remove suffix on the returned
        // path differs.
        val (endpointPath, payload) = favoriteWritePayload(type, contentId, name, imageUrl, tmdbId)
        return try {
            val result = savesApiService.post(profile, "$endpointPath/add", payload)
            if (result.success) {
                Log.i(TAG, "addFavorite backed up endpoint=$endpointPath type=$type contentId=$contentId tmdbId=$tmdbId")
                true
            } else {
                Log.e(TAG, "addFavorite failed endpoint=$endpointPath error=${result.error}")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "addFavorite exception type=$type contentId=$contentId", e)
            false
        }
    }

    /**
     * Best-effort server backup for a favorite remove.
     */
    suspend fun removeFavorite(type: ContentType, contentId: String, tmdbId: String? = null): Boolean {
        val profile = profileOrNull()
        if (profile == null) {
            Log.w(TAG, "removeFavorite skipped — no active profile")
            return false
        }
        // Passing null for name and image leaves only the id fields and content_type in the remove
        // payload.
        val (endpointPath, payload) = favoriteWritePayload(type, contentId, null, null, tmdbId)
        return try {
            val result = savesApiService.post(profile, "$endpointPath/remove", payload)
            if (result.success) {
                Log.i(TAG, "removeFavorite backed up endpoint=$endpointPath type=$type contentId=$contentId tmdbId=$tmdbId")
                true
            } else {
                Log.e(TAG, "removeFavorite failed endpoint=$endpointPath error=${result.error}")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "removeFavorite exception type=$type contentId=$contentId", e)
            false
        }
    }

    /**
     * Best-effort channel watch record.
     */
    suspend fun recordChannelWatch(
        type: PlaybackContentType,
        contentId: String,
        name: String,
    ): Boolean {
        val profile = profileOrNull()
        if (profile == null) {
            Log.w(TAG, "recordChannelWatch skipped — no active profile")
            return false
        }
        // Types that liveWatchRecordPayload does not map return false here, before any request is
        // made.
        val (endpointPath, payload) = liveWatchRecordPayload(type, contentId, name) ?: run {
            Log.w(TAG, "recordChannelWatch skipped — unsupported type=$type")
            return false
        }
        return try {
            val result = savesApiService.post(profile, "$endpointPath/record", payload)
            if (result.success) {
                Log.i(TAG, "recordChannelWatch backed up endpoint=$endpointPath contentId=$contentId name=$name")
                true
            } else {
                Log.e(TAG, "recordChannelWatch failed endpoint=$endpointPath error=${result.error}")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "recordChannelWatch exception endpoint=$endpointPath contentId=$contentId", e)
            false
        }
    }

    /**
     * Best-effort VOD resume progress save (movie & episode).
     * Returns true when the server acknowledged success.
     */
    suspend fun saveVodProgress(
        type: String,
        contentId: String?,
        tmdbId: String?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        seriesId: String?,
        positionMs: Long,
        durationMs: Long,
        title: String?,
    ): Boolean {
        val profile = profileOrNull()
        if (profile == null) {
            Log.w(TAG, "saveVodProgress skipped — no active profile")
            return false
        }
        // Matching is case-insensitive: "VOD" lowercases to "vod" and goes to the movies/series
        // progress endpoint with content_type "movie".
        val lowerType = type.lowercase()
        // An unrecognised type returns false with no log line, unlike the missing-profile case
        // above.
        val (endpoint, contentTypeValue) = when (lowerType) {
            "movie", "vod" -> "watched/progress_movies_series_vod/save" to "movie"
            "episode" -> "watched/progress_tv_series_vod/save" to "episode"
            else -> return false
        }
        val payload = mutableMapOf<String, Any>(
            "content_type" to contentTypeValue,
            "position_ms" to positionMs,
            "duration_ms" to durationMs,
        )
        // Optional string fields are sent only when non-blank, so an empty contentId or title is
        // omitted rather than sent as "".
        if (!contentId.isNullOrBlank()) payload["content_id"] = contentId
        if (!tmdbId.isNullOrBlank()) payload["tmdb_id"] = tmdbId
        // Season and episode numbers are checked only for null, so a value of 0 is still sent.
        if (seasonNumber != null) payload["season_number"] = seasonNumber
        if (episodeNumber != null) payload["episode_number"] = episodeNumber
        if (!seriesId.isNullOrBlank()) payload["series_id"] = seriesId
        if (!title.isNullOrBlank()) payload["title"] = title
        return try {
            val result = savesApiService.post(profile, endpoint, payload)
            if (result.success) {
                Log.i(TAG, "saveVodProgress backed up endpoint=$endpoint type=$type contentId=$contentId tmdbId=$tmdbId pos=$positionMs dur=$durationMs")
                true
            } else {
                Log.e(TAG, "saveVodProgress failed endpoint=$endpoint error=${result.error}")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "saveVodProgress exception endpoint=$endpoint", e)
            false
        }
    }

    /**
     * Maps a favorite ContentType to its saved-list endpoint and the id keys that endpoint
     * expects. Because the when is an expression without else, every ContentType constant must be
     * handled here.
     */
    private fun favoriteWritePayload(
        type: ContentType,
        contentId: String,
        name: String?,
        imageUrl: String?,
        tmdbId: String?,
    ): Pair<String, MutableMap<String, Any>> {
        val base = mutableMapOf<String, Any>()
        // name and image_url are added whenever they are non-null, even if blank. Only
        // liveWatchRecordPayload drops a blank name.
        if (name != null) base["name"] = name
        if (imageUrl != null) base["image_url"] = imageUrl
        return when (type) {
            // SPORT favorites are written to the linear channel list, with contentId sent as both
            // linear_id and content_id.
            ContentType.LIVE_TV, ContentType.SPORT -> {
                base["linear_id"] = contentId
                base["content_id"] = contentId
                "saved/linear_tv_channels" to base
            }
            ContentType.STREAM_247 -> {
                base["fast_id"] = contentId
                base["content_id"] = contentId
                "saved/fast_tv_channels" to base
            }
            // tmdb_id is sent only for MOVIE and SERIES. Channel kinds ignore the tmdbId argument.
            ContentType.MOVIE -> {
                base["content_id"] = contentId
                base["content_type"] = "movie"
                if (tmdbId != null) base["tmdb_id"] = tmdbId
                "saved/movies_series_vod" to base
            }
            ContentType.SERIES -> {
                base["content_id"] = contentId
                base["content_type"] = "series"
                if (tmdbId != null) base["tmdb_id"] = tmdbId
                "saved/tv_series_vod" to base
            }
        }
    }

    /**
     * Returns null for any type outside the matched ordinals, and recordChannelWatch treats that
     * null as "unsupported".
     */
    private fun liveWatchRecordPayload(
        type: PlaybackContentType,
        contentId: String,
        name: String,
    ): Pair<String, MutableMap<String, Any>>? {
        val base = mutableMapOf<String, Any>()
        // A blank channel name is left out of the payload rather than sent empty.
        if (name.isNotBlank()) base["name"] = name
        // Channel kinds are matched by their declaration position in PlaybackContentType.
        return when (type.ordinal) {
            3 -> {
                base["linear_id"] = contentId
                base["content_id"] = contentId
                "watched/linear_tv_channels" to base
            }
            4, 5 -> {
                base["fast_id"] = contentId
                base["content_id"] = contentId
                "watched/fast_tv_channels" to base
            }
            else -> null
        }
    }

    /**
     * Besides fetchAllFavorites, this mapper can be called from outside because it is public. It
     * covers SPORT, which fetchAllFavorites itself never passes in.
     */
    fun mapSavesItemToFavorite(item: SavesV2Item, type: ContentType): FavoriteItem = FavoriteItem(
        id = item.stableId(),
        type = type,
        name = item.displayName(),
        imageUrl = item.imageUrl,
        streamId = when (type) {
            // VOD favorites carry no streamId. Playback for them relies on streamUrl and
            // containerExt copied from the item.
            ContentType.MOVIE, ContentType.SERIES -> null
            // The first non-null id in the chain wins, then it is trimmed. A whitespace-only value
            // gives a null streamId instead of falling through to the next id. For example,
            // linearId " " with fastId "42" yields null, not "42".
            ContentType.LIVE_TV -> (
                item.linearId ?: item.fastId ?: item.contentId ?: item.id
            )?.trim()?.takeIf { it.isNotEmpty() }
            // SPORT prefers channelId and never reads fastId, unlike LIVE_TV and STREAM_247.
            ContentType.SPORT -> (
                item.channelId ?: item.linearId ?: item.contentId ?: item.id
            )?.trim()?.takeIf { it.isNotEmpty() }
            // STREAM_247 uses the same order as LIVE_TV, so an item carrying both ids resolves to
            // linearId even though it came from the fast list.
            ContentType.STREAM_247 -> (
                item.linearId ?: item.fastId ?: item.contentId ?: item.id
            )?.trim()?.takeIf { it.isNotEmpty() }
        },
        addedAt = parseLastWatchedAt(item.updatedAt),
        tmdbId = item.tmdbId?.toString(),
        streamUrl = item.streamUrl,
        containerExt = item.containerExt,
    )
}
