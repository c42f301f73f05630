/*
 * Reloads local progress and watched data, then re-derives episode state from the current info, if
 * any, and prefetches episodes.
 */
package app.seriesdetail

internal suspend fun SeriesDetailViewModel.refreshSeriesState() {
    watchProgressRepository.loadProgressFromLocal()
    watchedManager.loadWatched()
    val info = seriesInfoState.value
    if (info != null) {
        loadEpisodeProgress(info)
        onSeriesInfoLoaded(info)
    }
    prefetchEpisodeDetails()
}
