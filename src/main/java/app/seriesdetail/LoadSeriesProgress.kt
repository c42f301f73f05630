/*
 * Fetches server watch progress for a series' episodes and merges it into the view model's
 * per-episode progress map. It returns at once when there is no current profile account number.
 * Exceptions are logged and leave the map unchanged.
 */
package app.seriesdetail

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LoadSeriesProgress(
    private val viewModel: SeriesDetailViewModel,
    private val seriesId: String,
    private val episodeContentIds: List<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val accountNumber = viewModel.profileManager.getCurrentProfileAccountNumber() ?: return
        try {
            val response = viewModel.profileApiService.getSeriesProgress(accountNumber, seriesId, episodeContentIds)
            if (response.success && !response.episodes.isNullOrEmpty()) {
                // Merge with known progress, keeping the furthest position per episode
                val merged = viewModel._progressByEpisode.value.toMutableMap()
                for (item in response.episodes) {
                    val contentId = item.contentId
                    val existing = merged[contentId]
                    // Keeps the furthest position: with 120000 ms known and 90000 ms returned, the
                    // known entry stays. When the positions are equal, the server item replaces
                    // the known one.
                    if (existing != null && item.positionMs < existing.positionMs) {
                        continue
                    }
                    merged[contentId] = item
                }
                viewModel._progressByEpisode.value = merged
                response.episodes.size
                // Only reached after a non-empty merge, so an empty or failed response never
                // triggers this callback.
                viewModel.onSeriesProgressUpdated()
                return
            }
            // A successful response with null or empty episodes clears all progress. An
            // unsuccessful response leaves the map as it was.
            if (response.success) {
                viewModel._progressByEpisode.value = emptyMap()
            }
        } catch (e: Exception) {
            Log.w("SeriesDetailViewModel", "progress/series failed for $seriesId", e)
        }
    }
}
