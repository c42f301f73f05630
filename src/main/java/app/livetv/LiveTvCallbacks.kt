/*
 * Routes two-argument UI callbacks to the view model by mode, casting both arguments to the types
 * the chosen mode expects. The viewport branch debounces prefetching through the view model's
 * shared lookahead job.
 */
package app.livetv

import androidx.lifecycle.viewModelScope
import com.drareza.data.model.EpgListing
import com.drareza.data.model.LiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// `mode` 0 handles a program click; any other mode records the visible row
// range and restarts the lookahead job.
internal class LiveTvCallbacks(
    private val viewModel: LiveTvViewModel,
    private val mode: Int,
) : Function2<Any, Any, Unit> {
    override fun invoke(first: Any, second: Any) {
        when (mode) {
            0 -> viewModel.selectNowNextProgram(first as LiveChannel, second as EpgListing)
            else -> {
                val visStart = first as Int
                val visEnd = second as Int
                viewModel.firstVisibleIndex = visStart.coerceAtLeast(0)
                // The end is clamped to the raw start, not the clamped one: (3, 1) stores 3..3,
                // while (-2, -5) stores 0..-2.
                viewModel.lastVisibleIndex = visEnd.coerceAtLeast(visStart)
                // Cancelling the earlier job before launching a new one lets only the last scroll
                // event within the delay reach prefetchVisibleRows.
                viewModel.lookaheadJob?.cancel()
                viewModel.lookaheadJob = viewModel.viewModelScope.launch {
                    delay(LiveTvViewModel.viewportRefreshDelayMs)
                    viewModel.prefetchVisibleRows()
                }
            }
        }
    }
}
