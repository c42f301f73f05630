/*
 * Fetches at most 80 recent "episode" watch-history entries from the view model's repository.
 */
package app.home

internal class EpisodeHistoryLoader(
    private val vm: HomeViewModel,
) {
    suspend fun load() =
        vm.watchProgressRepository.getRecentWatchHistory("episode", limit = 80)
}
