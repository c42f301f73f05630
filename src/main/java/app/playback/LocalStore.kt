/*
 * Keeps a profile's playback progress, favourites, live-event reminders and a per-profile cache
 * summary in a local SQLite database. Every write picks its table by ContentType: movies go to
 * tables keyed by a numeric tmdb id, episodes go to the series progress table, and linear, FAST
 * and event items go to the live/FAST tables. Series progress and episode favourites are ignored.
 * Database work runs on Dispatchers.IO. Each method that writes favourites bumps a version counter
 * after its database work returns, which makes observeFavorites run the favourites query again.
 */
package app.playback

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Holds no database of its own: all reads and writes go through localDb, and the favourites and
 * profile-cache queries reach it through this instance.
 */
class LocalStore(val localDb: DatabaseHolder) {
    /** Bumped after every favourites write of this store; [observeFavorites] re-reads on it. */
    private val favouritesVersion = MutableStateFlow(0L)

    /**
     * update applies the increment atomically, so concurrent writers each add one; a StateFlow
     * conflates values, so after a burst of writes a collector may see only the latest version.
     */
    private fun favouritesChanged() = favouritesVersion.update { it + 1 }

    // The bodies of the reads and deletes below are the compiled coroutine classes of this package
    // (GetContinueWatchingList, ...): they run on Dispatchers.IO like the other members.

    /** Movies, episodes and live rows of a profile, newest first. */
    @Suppress("UNCHECKED_CAST")
    suspend fun getContinueWatchingList(profileId: String): List<LocalProgressRow> =
        withContext(Dispatchers.IO) {
            // invokeSuspend returns Any?, so the result is cast; this cast checks only that it is
            // a List, not the type of its elements.
            GetContinueWatchingList(this@LocalStore, profileId, null).invokeSuspend(Unit) as List<LocalProgressRow>
        }

    /** The progress row of one movie or episode (null for other types or when absent). */
    suspend fun getContinueWatchingItem(profileId: String, contentType: ContentType, contentId: String): LocalProgressRow? =
        withContext(Dispatchers.IO) {
            // A result of any other type fails this cast with ClassCastException.
            GetContinueWatchingItem(contentType, this@LocalStore, profileId, contentId, null).invokeSuspend(Unit) as LocalProgressRow?
        }

    /** The watched linear/FAST/event rows of a profile, newest first. */
    @Suppress("UNCHECKED_CAST")
    suspend fun getWatchedLiveFastList(profileId: String): List<LocalProgressRow> =
        withContext(Dispatchers.IO) {
            GetWatchedLiveFastList(this@LocalStore, profileId, null).invokeSuspend(Unit) as List<LocalProgressRow>
        }

    suspend fun deleteFavouritesForProfile(profileId: String) {
        withContext(Dispatchers.IO) { DeleteFavouritesForProfile(this@LocalStore, profileId, null).invokeSuspend(Unit) }
        // Runs only after withContext returns, so observers re-read the emptied tables; if the
        // delete throws, no bump happens.
        favouritesChanged()
    }

    /**
     * Reminders are not part of the favourites query, so this delete does not bump the favourites
     * version.
     */
    suspend fun deleteLiveEventRemindersForProfile(profileId: String) {
        withContext(Dispatchers.IO) { DeleteLiveEventRemindersForProfile(this@LocalStore, profileId, null).invokeSuspend(Unit) }
    }

    suspend fun deleteWatchedContinueWatchingForProfile(profileId: String) {
        withContext(Dispatchers.IO) { DeleteWatchedContinueWatchingForProfile(this@LocalStore, profileId, null).invokeSuspend(Unit) }
    }

    /** Movie, series and live favourites of a profile, newest first. */
    suspend fun getFavourites(profileId: String): List<LocalFavouriteRow> =
        withContext(Dispatchers.IO) { FavouritesQuery(this@LocalStore, profileId).execute() }

    /** [getFavourites] now and again after every favourites write through this store. */
    fun observeFavorites(profileId: String): Flow<List<LocalFavouriteRow>> =
        favouritesVersion.map { getFavourites(profileId) }

    /**
     * Null when the profile has no cache row.
     */
    suspend fun getProfileCache(profileId: String): LocalProfileCacheRow? =
        withContext(Dispatchers.IO) { ProfileCacheQuery(this@LocalStore, profileId).execute() }

    /** Marks an item watched at [watchedAtMs]: a progress write with no position (body of SetWatchedFlag). */
    suspend fun setWatchedFlag(profileId: String, contentType: ContentType, contentId: String, watchedAtMs: Long) {
        withContext(Dispatchers.IO) {
            // Position and duration are passed as null, which upsertProgress stores as 0 for
            // movies and episodes; the name is null, so if this write replaces an existing row,
            // that row's title is cleared.
            localDb.writableDatabase.upsertProgress(profileId, contentType, contentId, null, null, true, watchedAtMs, null)
        }
    }

    /** Replaces a profile's watched live/FAST rows with the server's (body of ReplaceWatchedLiveFast). */
    suspend fun replaceWatchedLiveFast(profileId: String, rows: List<LiveFastServerRow>) {
        withContext(Dispatchers.IO) {
            val database = localDb.writableDatabase
            // Only watched_live_fast is cleared: a row whose type is movie or episode is still
            // upserted into its own table by upsertProgress, and this delete does not remove it.
            database.delete("watched_live_fast", "profile_id = ?", arrayOf(profileId))
            for (row in rows) {
                // Each server row is written as watched at its lastAtMs; addedAtMs is not used
                // here.
                database.upsertProgress(profileId, row.contentType, row.contentId, null, null, true, row.lastAtMs, row.displayName)
            }
        }
    }

    /** Replaces a profile's live/FAST favourites with the server's (body of ReplaceFavouriteLiveFast). */
    suspend fun replaceFavouriteLiveFast(profileId: String, rows: List<LiveFastServerRow>) {
        withContext(Dispatchers.IO) {
            val database = localDb.writableDatabase
            // An empty rows list leaves the profile with no live/FAST favourites.
            database.delete("favourites_live_fast", "profile_id = ?", arrayOf(profileId))
            for (row in rows) {
                // insertFavourite skips VOD_EPISODE rows and drops VOD_MOVIE rows whose ids are
                // not numeric.
                database.insertFavourite(profileId, row.contentType, row.contentId, row.addedAtMs, row.displayName)
            }
        }
        // Bumps once for the whole replacement, after all inserts, not once per row.
        favouritesChanged()
    }

    /** Inserts or replaces one live-event reminder; returns the row id (body of LiveReminderInsert). */
    suspend fun insertLiveEventReminder(
        profileId: String,
        eventId: String,
        contentType: ContentType,
        channelId: String,
        eventTitle: String?,
        startsAt: Long,
        endsAt: Long?,
        remindAt: Long?,
    ): Long = withContext(Dispatchers.IO) {
        // A blank title and a missing end or remind time are stored as NULL; the content type is
        // stored as its wireValue.
        val values = ContentValues().apply {
            put("profile_id", profileId)
            put("event_id", eventId)
            put("content_type", contentType.wireValue)
            put("channel_id", channelId)
            if (eventTitle.isNullOrBlank()) putNull("event_title") else put("event_title", eventTitle)
            put("starts_at", startsAt)
            if (endsAt != null) put("ends_at", endsAt) else putNull("ends_at")
            if (remindAt != null) put("remind_at", remindAt) else putNull("remind_at")
        }
        // CONFLICT_REPLACE overwrites an existing reminder that clashes on a table constraint; in
        // Android's API the returned row id is -1 when the insert fails.
        localDb.writableDatabase.insertWithOnConflict("live_event_reminders", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Columns are read by name, so the cursor may hold them in any order; getColumnIndexOrThrow
     * throws IllegalArgumentException if any of the seven columns is missing.
     */
    fun mapWatchedRow(cursor: Cursor): LocalProgressRow {
        val contentTypeIndex = cursor.getColumnIndexOrThrow("content_type")
        val contentIdIndex = cursor.getColumnIndexOrThrow("content_id")
        val contentNameIndex = cursor.getColumnIndexOrThrow("content_name")
        val posMsIndex = cursor.getColumnIndexOrThrow("pos_ms")
        val durMsIndex = cursor.getColumnIndexOrThrow("dur_ms")
        val watchedIndex = cursor.getColumnIndexOrThrow("watched")
        val lastAtIndex = cursor.getColumnIndexOrThrow("last_at")
        // Null pos_ms and dur_ms stay null instead of becoming 0, and watched is true for any
        // non-zero integer.
        return LocalProgressRow(
            contentType = cursor.getString(contentTypeIndex),
            contentId = cursor.getString(contentIdIndex),
            contentName = if (contentNameIndex >= 0 && !cursor.isNull(contentNameIndex)) cursor.getString(contentNameIndex) else null,
            posMs = if (cursor.isNull(posMsIndex)) null else cursor.getLong(posMsIndex),
            durMs = if (cursor.isNull(durMsIndex)) null else cursor.getLong(durMsIndex),
            watched = cursor.getInt(watchedIndex) != 0,
            lastAt = cursor.getLong(lastAtIndex),
        )
    }

    /**
     * The default nowMs is taken when the call is made; a movie id that is not a Long is skipped
     * without error, and VOD_TV writes nothing.
     */
    suspend fun writeProgress(
        profileId: String,
        contentType: ContentType,
        contentId: String,
        contentName: String? = null,
        posMs: Long? = null,
        durMs: Long? = null,
        watched: Boolean = false,
        nowMs: Long = System.currentTimeMillis(),
    ) {
        withContext(Dispatchers.IO) {
            localDb.readableDatabase.upsertProgress(
                profileId = profileId,
                contentType = contentType,
                contentId = contentId,
                posMs = posMs,
                durMs = durMs,
                watched = watched,
                lastAtEpochMs = nowMs,
                contentName = contentName,
            )
        }
    }

    /**
     * Bumps the version after the write even when insertFavourite stored nothing, as with a
     * VOD_EPISODE or a non-numeric movie id.
     */
    suspend fun writeFavourite(
        profileId: String,
        contentType: ContentType,
        contentId: String,
        addedAtEpochMs: Long = System.currentTimeMillis(),
        displayName: String? = null,
    ) {
        withContext(Dispatchers.IO) {
            localDb.readableDatabase.insertFavourite(
                profileId = profileId,
                contentType = contentType,
                contentId = contentId,
                addedAtEpochMs = addedAtEpochMs,
                displayName = displayName,
            )
        }
        favouritesChanged()
    }

    suspend fun removeFavourite(
        profileId: String,
        contentType: ContentType,
        contentId: String,
    ) {
        withContext(Dispatchers.IO) {
            val database = localDb.readableDatabase
            when (contentType) {
                // The id is parsed and turned back into text so that it matches the stored
                // integer: "0550" becomes 550 and then "550"; a non-numeric id deletes nothing.
                ContentType.VOD_MOVIE -> contentId.toLongOrNull()?.let { tmdbId ->
                    database.delete(
                        "favourites_movies",
                        "profile_id = ? AND tmdb_id = ?",
                        arrayOf(profileId, tmdbId.toString()),
                    )
                }

                // Episodes are never stored as favourites, so there is nothing to delete.
                ContentType.VOD_EPISODE -> Unit

                // A series matches only when series_id is exactly the same string.
                ContentType.VOD_TV -> database.delete(
                    "favourites_series",
                    "profile_id = ? AND series_id = ?",
                    arrayOf(profileId, contentId),
                )

                // The content type is part of the match, so the same id saved as LINEAR and as
                // FAST_TV is two rows, and only the given one is removed.
                ContentType.LINEAR,
                ContentType.FAST_TV,
                ContentType.FAST_SPORT,
                ContentType.EVENT,
                -> database.delete(
                    "favourites_live_fast",
                    "profile_id = ? AND content_type = ? AND content_id = ?",
                    arrayOf(profileId, contentType.wireValue, contentId),
                )
            }
        }
        // Bumps even when no row matched.
        favouritesChanged()
    }

    /**
     * Removes one progress row and does not touch the favourites version.
     */
    suspend fun removeProgress(
        profileId: String,
        contentType: ContentType,
        contentId: String,
    ) {
        withContext(Dispatchers.IO) {
            val database = localDb.readableDatabase
            when (contentType) {
                ContentType.VOD_MOVIE -> contentId.toLongOrNull()?.let { tmdbId ->
                    database.delete(
                        "watched_continue_watching_movies",
                        "profile_id = ? AND tmdb_id = ?",
                        arrayOf(profileId, tmdbId.toString()),
                    )
                }

                // VOD_TV has no progress row of its own; episode rows are removed by their episode
                // content_id.
                ContentType.VOD_TV -> Unit

                ContentType.VOD_EPISODE -> database.delete(
                    "watched_continue_watching_series",
                    "profile_id = ? AND content_id = ?",
                    arrayOf(profileId, contentId),
                )

                ContentType.LINEAR,
                ContentType.FAST_TV,
                ContentType.FAST_SPORT,
                ContentType.EVENT,
                -> database.delete(
                    "watched_live_fast",
                    "profile_id = ? AND content_type = ? AND content_id = ?",
                    arrayOf(profileId, contentType.wireValue, contentId),
                )
            }
        }
    }

    /**
     * Stores updated_epoch and one Long for each progress, favourites and reminders table;
     * CONFLICT_REPLACE replaces a row that clashes on a constraint, and the returned row id is -1
     * on failure.
     */
    suspend fun saveProfileCache(row: LocalProfileCacheRow) =
        withContext(Dispatchers.IO) {
            localDb.readableDatabase.insertWithOnConflict(
                "profile_cache",
                null,
                ContentValues().apply {
                    put("profile_id", row.profileId)
                    put("updated_epoch", row.updatedEpoch)
                    put("watched_continue_watching_movies", row.watchedContinueWatchingMovies)
                    put("watched_continue_watching_series", row.watchedContinueWatchingSeries)
                    put("watched_live_fast", row.watchedLiveFast)
                    put("favourites_movies", row.favouritesMovies)
                    put("favourites_series", row.favouritesSeries)
                    put("favourites_live_fast", row.favouritesLiveFast)
                    put("live_event_reminders", row.liveEventReminders)
                },
                SQLiteDatabase.CONFLICT_REPLACE,
            )
        }

    /**
     * Sends one progress write to the table for contentType. With CONFLICT_REPLACE a clashing row
     * is deleted and written again, so every column set to NULL here clears whatever was stored
     * before.
     */
    private fun SQLiteDatabase.upsertProgress(
        profileId: String,
        contentType: ContentType,
        contentId: String,
        posMs: Long?,
        durMs: Long?,
        watched: Boolean,
        lastAtEpochMs: Long,
        contentName: String?,
    ) {
        when (contentType) {
            ContentType.VOD_MOVIE -> {
                // A movie id that is not numeric returns without writing: "550" is stored as
                // tmdb_id 550, while "abc" stores nothing.
                val tmdbId = contentId.toLongOrNull() ?: return
                insertWithOnConflict(
                    "watched_continue_watching_movies",
                    null,
                    ContentValues().apply {
                        put("profile_id", profileId)
                        put("tmdb_id", tmdbId)
                        if (contentName.isNullOrBlank()) putNull("title") else put("title", contentName)
                        // A missing position or duration is stored as 0, not NULL.
                        put("pos_ms", posMs ?: 0L)
                        put("dur_ms", durMs ?: 0L)
                        put("watched", if (watched) 1 else 0)
                        put("last_at", lastAtEpochMs)
                    },
                    SQLiteDatabase.CONFLICT_REPLACE,
                )
            }

            // Progress for VOD_TV writes nothing.
            ContentType.VOD_TV -> Unit

            ContentType.VOD_EPISODE -> {
                insertWithOnConflict(
                    "watched_continue_watching_series",
                    null,
                    ContentValues().apply {
                        put("profile_id", profileId)
                        // Only content_id identifies the episode here; the series, tmdb, season
                        // and episode columns are written as NULL.
                        putNull("series_id")
                        put("content_id", contentId)
                        putNull("tmdb_id")
                        putNull("season_number")
                        putNull("episode_number")
                        if (contentName.isNullOrBlank()) putNull("title") else put("title", contentName)
                        put("pos_ms", posMs ?: 0L)
                        put("dur_ms", durMs ?: 0L)
                        put("watched", if (watched) 1 else 0)
                        put("last_at", lastAtEpochMs)
                    },
                    SQLiteDatabase.CONFLICT_REPLACE,
                )
            }

            ContentType.LINEAR,
            ContentType.FAST_TV,
            ContentType.FAST_SPORT,
            ContentType.EVENT,
            -> {
                // Live, FAST and event rows keep no position, duration or watched flag: the
                // watched argument is ignored for them, and only last_at records the view.
                insertWithOnConflict(
                    "watched_live_fast",
                    null,
                    ContentValues().apply {
                        put("profile_id", profileId)
                        put("content_type", contentType.wireValue)
                        put("content_id", contentId)
                        // For events the content id also serves as event_id; the other live types
                        // store NULL.
                        if (contentType == ContentType.EVENT) {
                            put("event_id", contentId)
                        } else {
                            putNull("event_id")
                        }
                        putNull("starts_at")
                        putNull("ends_at")
                        if (contentName.isNullOrBlank()) putNull("display_name") else put("display_name", contentName)
                        putNull("image_url")
                        put("last_at", lastAtEpochMs)
                    },
                    SQLiteDatabase.CONFLICT_REPLACE,
                )
            }
        }
    }

    /**
     * Sends one favourite to its table by contentType, with the same replace-on-conflict behaviour
     * as upsertProgress.
     */
    private fun SQLiteDatabase.insertFavourite(
        profileId: String,
        contentType: ContentType,
        contentId: String,
        addedAtEpochMs: Long,
        displayName: String?,
    ) {
        when (contentType) {
            ContentType.VOD_MOVIE -> {
                // A movie id that is not numeric returns without writing anything.
                val tmdbId = contentId.toLongOrNull() ?: return
                insertWithOnConflict(
                    "favourites_movies",
                    null,
                    ContentValues().apply {
                        put("profile_id", profileId)
                        put("tmdb_id", tmdbId)
                        put("added_at", addedAtEpochMs)
                    },
                    SQLiteDatabase.CONFLICT_REPLACE,
                )
            }

            // Episode favourites are not stored.
            ContentType.VOD_EPISODE -> Unit

            ContentType.VOD_TV -> {
                insertWithOnConflict(
                    "favourites_series",
                    null,
                    ContentValues().apply {
                        put("profile_id", profileId)
                        put("series_id", contentId)
                        // tmdb_id is filled only when the series id parses as a Long: "1399" gives
                        // 1399, while a non-numeric id gives NULL.
                        put("tmdb_id", contentId.toLongOrNull())
                        put("added_at", addedAtEpochMs)
                    },
                    SQLiteDatabase.CONFLICT_REPLACE,
                )
            }

            ContentType.LINEAR,
            ContentType.FAST_TV,
            ContentType.FAST_SPORT,
            ContentType.EVENT,
            -> {
                insertWithOnConflict(
                    "favourites_live_fast",
                    null,
                    ContentValues().apply {
                        put("profile_id", profileId)
                        put("content_type", contentType.wireValue)
                        put("content_id", contentId)
                        // A blank display name is stored as NULL, and this path always writes NULL
                        // to image_url.
                        if (displayName.isNullOrBlank()) putNull("display_name") else put("display_name", displayName)
                        putNull("image_url")
                        put("added_at", addedAtEpochMs)
                    },
                    SQLiteDatabase.CONFLICT_REPLACE,
                )
            }
        }
    }
}
