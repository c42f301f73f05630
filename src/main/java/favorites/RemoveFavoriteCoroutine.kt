/*
 * Removes one favourite for the current profile, first from the local store and then through the
 * saves repository; with no current profile it returns at once.
 */
package favorites

import app.playback.ContentType as PlaybackContentType
import android.util.Log

internal suspend fun FavoritesManager.removeFavorite(type: ContentType, itemId: String) {
    // Local delete first, then the server; a server failure does not undo
    // the local delete.
    val profileId = profileManager.get().getCurrentProfileAccountNumber() ?: return
    try {
        localDataStore.removeFavourite(
            profileId = profileId,
            contentType = when (type) {
                ContentType.LIVE_TV -> PlaybackContentType.LINEAR
                ContentType.MOVIE -> PlaybackContentType.VOD_MOVIE
                ContentType.SERIES -> PlaybackContentType.VOD_TV
                ContentType.SPORT -> PlaybackContentType.FAST_SPORT
                ContentType.STREAM_247 -> PlaybackContentType.FAST_TV
            },
            contentId = itemId,
        )
    } catch (e: Exception) {
        Log.e("FavoritesManager", "removeFavorite local write failed", e)
        // Returning here means the repository call is skipped whenever the local delete throws.
        return
    }
    try {
        // The same item id fills both id arguments of the repository call.
        savesV2Repository.removeFavorite(type, itemId, itemId)
    } catch (e: Exception) {
        Log.e("FavoritesManager", "removeFavorite local write failed", e)
    }
}
