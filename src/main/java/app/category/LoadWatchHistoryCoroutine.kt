/*
 * Returns up to 80 recent "vod" watch-history entries.
 */
package app.category

internal suspend fun MoviesViewModel.loadWatchHistoryCoroutine() =
        watchProgressRepository.getRecentWatchHistory("vod", 80)
