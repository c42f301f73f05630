package favorites

import app.playback.ContentType as PlaybackContentType
import android.util.Log

/**
 * Deletes the given items from the current profile's local favourites.
 * A failure is logged per item and does not stop the loop.
 */
internal suspend fun FavoritesManager.dropOffCatalog(
    items: List<FavoriteItem>,
) {
    val profileId = profileManager.get().getCurrentProfileAccountNumber()
        ?: return
    // Each item has its own try, so one failing item does not stop the rest.
    for (item in items) {
        try {
            localDataStore.removeFavourite(
                profileId = profileId,
                contentType = when (item.type) {
                    ContentType.LIVE_TV -> PlaybackContentType.LINEAR
                    ContentType.MOVIE -> PlaybackContentType.VOD_MOVIE
                    ContentType.SERIES -> PlaybackContentType.VOD_TV
                    ContentType.SPORT -> PlaybackContentType.FAST_SPORT
                    ContentType.STREAM_247 -> PlaybackContentType.FAST_TV
                },
                contentId = item.id,
            )
        } catch (e: Exception) {
            Log.e("FavoritesManager", "dropOffCatalog local delete failed ${item.type}/${item.id}", e)
        }
    }
}
