/*
 * Loads watched state, refreshes progress, then refreshes again on each progress change.
 */
package app.category

import kotlinx.coroutines.flow.conflate

internal suspend fun MoviesViewModel.progressCollectCoroutine() {
        watchedManager.loadWatched()
        refreshProgress()
        watchProgressRepository.progressChanged.conflate().collect { refreshProgress() }
    }
