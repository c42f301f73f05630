/*
 * Loads recent watch history on the IO dispatcher, drops adult entries when the preference asks
 * for it, and builds last-played entries and progress according to the view model's content type.
 * Both results are stored in state; any failure other than cancellation is logged and leaves state
 * unchanged.
 */
package app.browse

import android.util.Log
import com.drareza.data.repository.WatchProgressRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class WatchHistoryLoader(private val viewModel: BrowseViewModel) {

    suspend fun load() {
        val items =
            try {
                withContext(Dispatchers.IO) { viewModel.watchProgressRepository.recentWatchHistory() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(viewModel.logTag, "watch history failed", e)
                return
            }
        val filtered =
            if (viewModel.preferences.hideAdultContent()) {
                items.filter { item ->
                    val key = viewModel.appConfig.contentKey(item.contentType, item.contentId)
                    // Items whose content key comes back null are kept; only keys found in
                    // adultContentIds are removed.
                    key == null || key !in viewModel.appConfig.adultContentIds
                }
            } else {
                items
            }
        val (entries, progress) = when (viewModel.contentType) {
            BrowseContentType.MOVIE -> viewModel.buildMovieHistory(filtered)
            BrowseContentType.SERIES -> viewModel.buildHistorySeries(filtered)
            BrowseContentType.LIVE_TV -> {
                // For live TV, every item that is not an "episode" goes to the movie builder, and
                // episodes go to the series builder.
                val (movieItems, seriesItems) = filtered.partition { item ->
                    item.contentType != "episode"
                }
                val (movieEntries, movieProgress) = viewModel.buildMovieHistory(movieItems)
                val (seriesEntries, seriesProgress) = viewModel.buildHistorySeries(seriesItems)
                // Series entries come first and the joined list is cut to 20. On a shared key, the
                // series progress replaces the movie progress because it is put last.
                val mergedProgress = HashMap<String, WatchProgressRepository.ContentProgress>(
                    movieProgress.size + seriesProgress.size,
                ).apply {
                    putAll(movieProgress)
                    putAll(seriesProgress)
                }
                ((seriesEntries + movieEntries).take(20)) to mergedProgress
            }
        }
        viewModel.mutableState.update {
            it.copy(lastPlayed = entries, progressById = progress)
        }
    }
}
