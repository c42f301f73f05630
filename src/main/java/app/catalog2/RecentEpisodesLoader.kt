/*
 * Fetches up to 200 recent watch-history entries whose content type is episode.
 */
package app.catalog2

internal class RecentEpisodesLoader(
    private val viewModel: SearchViewModel
) {
    suspend fun load(): List<WatchProgress> {
        return viewModel.watchProgressRepository.getRecentWatchHistory(
            contentType = "episode",
            limit = 200
        )
    }
}
