/*
 * Loads a rail from a URL and splits its items into the view model's "also watched" movie and
 * series lists. The lists are cleared and the loading flag is raised before the request. On
 * success both lists are replaced, and on failure the error is only logged. The finally block
 * lowers the flag whether the request succeeds, fails or throws.
 */
package app.seriesdetail

import android.util.Log
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import app.compose.util.toSeriesItem
import app.compose.util.toVodMovie
import kotlinx.coroutines.CoroutineScope

class LoadAlsoWatchedRail(
    private val viewModel: SeriesDetailViewModel,
    private val railUrl: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Clearing first means the previous rail never stays visible during the load, and after a
        // failure both lists remain empty.
        viewModel._alsoWatchedMovies.value = emptyList()
        viewModel._alsoWatchedSeries.value = emptyList()
        viewModel._isLoadingAlsoWatched.value = true
        try {
            viewModel.contentRepository.getRailChunkByUrl(railUrl)
                .onSuccess { chunk ->
                    val movies = ArrayList<VodMovie>()
                    val series = ArrayList<SeriesItem>()
                    for (item in chunk.itemList()) {
                        // Any type starting with "series" becomes a SeriesItem. Every other type,
                        // including unknown ones, is converted to a VodMovie.
                        if (item.type.startsWith("series")) {
                            series.add(item.toSeriesItem())
                            continue
                        }
                        movies.add(item.toVodMovie())
                    }
                    viewModel._alsoWatchedMovies.value = movies
                    viewModel._alsoWatchedSeries.value = series
                    Log.i(
                        "SeriesDetailViewModel",
                        "Also watched rail: " + movies.size + " movies, " + series.size + " series",
                    )
                }
                .onFailure { th ->
                    Log.e("SeriesDetailViewModel", "Failed to load series also_watched rail", th)
                }
        } finally {
            viewModel._isLoadingAlsoWatched.value = false
        }
    }
}
