/*
 * Loads server progress, favorites and recommendations, plus local favorites once, then repeats
 * the first three every 66 seconds until the scope is no longer active.
 */
package app.home

import favorites.loadFavoritesFromLocal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class WatchProgressSyncCoroutine(private val owner: HomeViewModel) {
    suspend fun run(scope: CoroutineScope) {
        val repository = owner.watchProgressRepository
        repository.loadProgressFromServer()
        owner.reloadFavorites()
        owner.reloadRecommendations()
        owner.favoritesManager.loadFavoritesFromLocal()
        // Local favorites are not reloaded inside this loop.
        while (scope.isActive) {
            delay(66_000)
            repository.loadProgressFromServer()
            owner.reloadFavorites()
            owner.reloadRecommendations()
        }
    }
}
