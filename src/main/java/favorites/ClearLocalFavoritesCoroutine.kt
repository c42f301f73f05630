package favorites

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wipes the **local** favourites rows for the current profile. Nothing is
 * removed on the server.
 */
internal suspend fun FavoritesManager.clearLocalFavorites() {
    // With no current profile there is nothing to clear, and the call returns silently.
    val profileId = profileManager.get().getCurrentProfileAccountNumber()
        ?: return
    withContext(Dispatchers.IO) {
        localDataStore.deleteFavouritesForProfile(profileId)
    }
}
