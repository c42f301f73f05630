/*
 * Reads every favourite of one profile from the movie, series and live/FAST tables as one list,
 * newest first, for LocalStore.getFavourites.
 */
package app.playback

class FavouritesQuery(
    private val localStore: LocalStore,
    private val profileId: String,
) {
    /**
     * The three SELECTs share one column order (type, id, added_at, name), so the cursor is read
     * by position; the ORDER BY sorts the whole UNION ALL, not only its last branch.
     */
    fun execute(): List<LocalFavouriteRow> {
        // Movie ids are cast to text, so tmdb_id 550 comes back as "550"; movie and series rows
        // get a fixed type and a NULL name.
        val sql = """
            SELECT 'vod_movie' AS content_type, CAST(tmdb_id AS TEXT) AS content_id, added_at, NULL AS display_name
            FROM favourites_movies
            WHERE profile_id = ?
            UNION ALL
            SELECT 'vod_tv' AS content_type, series_id AS content_id, added_at, NULL AS display_name
            FROM favourites_series
            WHERE profile_id = ?
            UNION ALL
            SELECT content_type, content_id, added_at, display_name
            FROM favourites_live_fast
            WHERE profile_id = ?
            ORDER BY added_at DESC
        """.trimIndent()
        // The same profile id is bound once for each '?', in branch order; use closes the cursor
        // even if reading a row throws.
        return localStore.localDb.readableDatabase.rawQuery(sql, arrayOf(profileId, profileId, profileId))
            .use { cursor ->
                buildList {
                    while (cursor.moveToNext()) {
                        add(
                            LocalFavouriteRow(
                                contentType = cursor.getString(0),
                                contentId = cursor.getString(1),
                                addedAt = cursor.getLong(2),
                                displayName = if (cursor.isNull(3)) null else cursor.getString(3),
                            ),
                        )
                    }
                }
            }
    }
}
