package favorites

import app.catalog.StartupTracer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.util.Log

/**
 * Reads the current profile's favourites rows from the local store and
 * publishes them, sorted by date added (`addedAt`), to [_favorites].
 */
internal suspend fun FavoritesManager.loadFavoritesFromLocal() {
    // The outer finally ends this timing even on the early return or a failure.
    val tt = StartupTracer.startOperation("FavoritesManager.loadFromLocal")
    try {
        // With no current profile, the published favourites are left unchanged.
        val profileId = profileManager.get().getCurrentProfileAccountNumber()
            ?: return
        try {
            val localTt = StartupTracer.startOperation("FavoritesManager.loadFromLocal.localDb")
            val rows = withContext(Dispatchers.IO) {
                localDataStore.getFavourites(profileId)
            }
            StartupTracer.endTiming(localTt, "FavoritesManager.loadFromLocal.localDb")

            val mapTt = StartupTracer.startOperation("FavoritesManager.loadFromLocal.mapState")
            // Rows with an unrecognised content type string are dropped instead of failing the
            // whole load.
            val items = rows.mapNotNull { it.toFavoriteItem() }
.sortedByDescending { it.addedAt }

            // This is published only after every row is mapped, so on an exception the previous
            // list stays.
            _favorites.value = items
            StartupTracer.endTiming(mapTt, "FavoritesManager.loadFromLocal.mapState")
        } catch (e: Exception) {
            Log.e("FavoritesManager", "Failed to load favorites from local DB", e)
        }
    } finally {
        StartupTracer.endTiming(tt, "FavoritesManager.loadFromLocal")
    }
}

/** One local favourites row as the screens' item; null for a content type the screens do not show. */
internal fun app.playback.LocalFavouriteRow.toFavoriteItem(): FavoriteItem? {
                val itemType = when (this.contentType) {
                    "vod_movie" -> ContentType.MOVIE
                    "linear" -> ContentType.LIVE_TV
                    "fast_tv" -> ContentType.STREAM_247
                    "fast_sport" -> ContentType.SPORT
                    "vod_tv" -> ContentType.SERIES
                    else -> null
                } ?: return null
                val id = this.contentId
                // Channel types use the row id as stream id; their name is the stored
                // display name unless it is blank or just repeats the id.
                val isChannel = itemType == ContentType.LIVE_TV ||
                    itemType == ContentType.SPORT ||
                    itemType == ContentType.STREAM_247
                // Example: a linear row with id "42" and display name "42" gets name "", streamId
                // "42" and tmdbId null. A vod_movie row with id "42" gets name "42", streamId null
                // and tmdbId "42".
                return FavoriteItem(
                    id = id,
                    type = itemType,
                    name = if (isChannel) this.displayName?.takeUnless { it.isBlank() || it == id } ?: "" else id,
                    imageUrl = null,
                    streamId = if (isChannel) id else null,
                    addedAt = this.addedAt,
                    tmdbId = if (itemType == ContentType.MOVIE || itemType == ContentType.SERIES) id else null,
                    streamUrl = null,
                    containerExt = null,
                )
}
