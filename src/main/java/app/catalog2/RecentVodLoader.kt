/*
 * The same history query as for episodes, but for content type vod, capped at 200.
 */
package app.catalog2

internal class RecentVodLoader(
    private val viewModel: SearchViewModel
) {
    suspend fun load(): List<WatchProgress> {
        return viewModel.watchProgressRepository.getRecentWatchHistory(
            contentType = "vod",
            limit = 200
        )
    }
}
