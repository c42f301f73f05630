/*
 * Loads a rail of related movies from a URL into the view model's recommendations list. The
 * loading flag stays raised for the whole request. Each rail item becomes a VodMovie whose tmdbId
 * is its details text Base64-encoded behind a "url:" prefix, or its id when details is null or
 * blank.
 */
package app.moviedetail

import android.util.Base64
import android.util.Log
import com.drareza.data.model.VodMovie
import java.nio.charset.StandardCharsets

internal class AlsoWatchedLoader(private val viewModel: MovieDetailViewModel, private val url: String) {
    suspend fun load(): Unit {
        val related = viewModel.recommendations
        val isExpanded = viewModel.isRecommendationsLoading

        // Clearing the list before the request keeps stale items from showing while loading, and
        // on failure the list stays empty. autoPlay and pendingUrl are set before the fetch,
        // whatever its outcome.
        related.value = emptyList()
        isExpanded.value = true
        viewModel.autoPlay.value = false
        viewModel.pendingUrl.value = "also_watched"
        try {
            viewModel.contentRepository.getRailChunkByUrl(url).onSuccess { chunk ->
                val list = chunk.itemList()
                // Pre-size from the collection, or 10 for a plain iterable
                val alsoWatchedItems = ArrayList<VodMovie>(if (list is Collection<*>) list.size else 10)
                for (item in list) {
                    // A non-blank details string wins over the id. Null or whitespace-only details
                    // fall back to item.id, and streamId always takes the id.
                    val cid = if (!item.details.isNullOrBlank()) {
                        val bytes = item.details!!.toByteArray(StandardCharsets.UTF_8)
                        "url:" + Base64.encodeToString(bytes, 10)
                    } else {
                        item.id
                    }

                    alsoWatchedItems.add(VodMovie(name = item.title, tmdbId = cid, duration = item.duration, streamId = item.id))
                }
                // The list is published only once every item is mapped, so observers never see a
                // partial rail.
                related.value = alsoWatchedItems
                Log.i("MovieDetailViewModel", "Also watched rail: loaded " + alsoWatchedItems.size + " items from URL")
            }.onFailure { error ->
                Log.e("MovieDetailViewModel", "Failed to load also_watched rail", error)
            }
        } finally {
            // Runs after success, failure or a thrown exception alike, so the flag is never left
            // raised.
            isExpanded.value = false
        }
    }
}
