/*
 * Fetches the first page of streams for a playback source, then writes the titles, total, label
 * and loading flag into the view model's state, or an error when the fetch fails. A result whose
 * request id no longer matches state is discarded.
 */
package app.browse

import android.util.Log
import kotlin.math.max
import kotlinx.coroutines.flow.update

class ResultsLoader(
    private val requestId: Int,
    private val viewModel: BrowseViewModel,
    private val row: PlaybackSource,
    private val defaultTitle: String,
) {

    suspend fun load() {
        viewModel.fetchStreams(row, 0).onSuccess { page ->
            // A newer request has replaced this one; drop the result.
            if (viewModel.mutableState.value.requestId != requestId) return@onSuccess
            // retryCount takes the page limit while more pages remain and Int.MAX_VALUE once the
            // page reports no more.
            viewModel.retryCount = if (page.hasMore) page.limit else Int.MAX_VALUE
            // resultTotal is never below the number of items received: a totalCount of 0 with 25
            // items gives 25.
            viewModel.mutableState.update { state ->
                state.copy(
                    resultTitles = page.items,
                    resultTotal = max(page.totalCount, page.items.size),
                    resultLabel = page.sectionLabel ?: defaultTitle,
                    isLoadingResults = false,
                )
            }
        }.onFailure { error ->
            if (viewModel.mutableState.value.requestId != requestId) return@onFailure
            Log.e(viewModel.logTag, "results failed for $row", error)
            // A failure also clears earlier titles and the total, so old results do not stay
            // beside the error.
            viewModel.mutableState.update { state ->
                state.copy(
                    isLoadingResults = false,
                    resultsError = error.message ?: "Failed to load titles",
                    resultTitles = emptyList(),
                    resultTotal = 0,
                )
            }
        }
    }
}
