/*
 * Returns up to 80 recent watch entries for the view model's media type. On the home type it
 * queries movies and episodes separately, giving up to 160 entries, and merges them into one
 * sorted list.
 */
package app.browse

import kotlinx.coroutines.CoroutineScope
import sorting.ProgramSlot

class RecentWatchHistoryCoroutine(private val viewModel: BrowseViewModel) : suspend (CoroutineScope) -> List<*> {

    override suspend fun invoke(scope: CoroutineScope): List<*> {
        val mediaType = viewModel.mediaType
        val repository = viewModel.watchProgressRepo
        if (mediaType != MediaType.HOME) {
            return repository.getRecentWatchHistory(mediaType.key, 80)
        }
        // Home mixes movie and episode history.
        val movies = repository.getRecentWatchHistory("vod", 80)
        val episodes = viewModel.watchProgressRepo.getRecentWatchHistory("episode", 80)
        // Episodes are placed before movies and sortedWith is stable, so entries that the
        // comparator ranks equal keep episodes ahead of movies.
        return (episodes + movies).sortedWith(ProgramSlot(4))
    }
}
