/*
 * Loads the cached summary row of one profile from profile_cache; LocalStore.getProfileCache
 * builds this query on an IO dispatcher and calls execute once.
 */
package app.playback

class ProfileCacheQuery(
    private val localStore: LocalStore,
    private val profileId: String,
) {
    /**
     * Columns are read by position, so the getLong indices must follow the projection order; only
     * the first matching row is read, and use closes the cursor on both return paths.
     */
    fun execute(): LocalProfileCacheRow? {
        localStore.localDb.readableDatabase.query(
            "profile_cache",
            arrayOf(
                "profile_id",
                "updated_epoch",
                "watched_continue_watching_movies",
                "watched_continue_watching_series",
                "watched_live_fast",
                "favourites_movies",
                "favourites_series",
                "favourites_live_fast",
                "live_event_reminders",
            ),
            "profile_id = ?",
            arrayOf(profileId),
            null,
            null,
            null,
        ).use { cursor ->
            if (!cursor.moveToFirst()) {
                // A profile with no row gives null, not an empty cache.
                return null
            }
            return LocalProfileCacheRow(
                profileId = cursor.getString(0),
                updatedEpoch = cursor.getLong(1),
                watchedContinueWatchingMovies = cursor.getLong(2),
                watchedContinueWatchingSeries = cursor.getLong(3),
                watchedLiveFast = cursor.getLong(4),
                favouritesMovies = cursor.getLong(5),
                favouritesSeries = cursor.getLong(6),
                favouritesLiveFast = cursor.getLong(7),
                liveEventReminders = cursor.getLong(8),
            )
        }
    }
}
