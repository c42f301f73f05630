/*
 * Looks up a saved position for one episode and passes the series id along. Season and episode
 * numbers are sent as null when the selection, or either part of it, is missing.
 */
package app.seriesdetail

import com.drareza.data.model.Episode
import com.drareza.data.model.Season
import kotlinx.coroutines.CoroutineScope

class ResolveEpisodeProgress(
    private val viewModel: SeriesDetailViewModel,
    private val contentId: String,
    private val episodeSelection: Pair<Season?, Episode?>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val position = viewModel.watchProgressRepository.resolveProgress(
            "episode",
            contentId,
            viewModel.seriesId,
            episodeSelection?.first?.seasonNumber,
            episodeSelection?.second?.episodeNum,
        )
        // Only a positive result is stored, so a 0 from the lookup keeps whatever position is
        // already set.
        if (position > 0L) {
            viewModel._positionMs.value = position
        }
    }
}
