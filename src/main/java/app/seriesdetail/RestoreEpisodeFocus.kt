/*
 * Restores focus to a remembered episode and does nothing when restoreId is null or blank. It
 * finds the first episode whose id equals restoreId. It then hands the list state, that index, the
 * requester and the "series_detail_RAIL" key to FocusMemory.restoreFocus. If no episode matches,
 * it does nothing.
 */
package app.seriesdetail

import com.drareza.data.model.Episode

import app.navigation2.FocusMemory
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

class RestoreEpisodeFocus(
    private val restoreId: String?,
    private val episodes: List<Episode>,
    private val listState: LazyListState,
    private val focusRequester: FocusRequester
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (restoreId.isNullOrBlank()) return

        val index = episodes.indexOfFirst { it.id == restoreId }

        if (index >= 0 && index < episodes.size) {
            FocusMemory.restoreFocus(listState, index, focusRequester, "series_detail_RAIL")
        }
    }
}
