/*
 * Waits the given delay, then re-hydrates EPG from the view model's current live and 24/7 channel
 * lists.
 */
package app.catalog2

import kotlinx.coroutines.delay

internal class GenerationRefresher(
    private val delayMillis: Long,
    private val generation: Int,
    private val viewModel: SearchViewModel
) {
    suspend fun run() {
        delay(delayMillis)
        // A changed generation means a newer search has started, so this one stops.
        if (generation != viewModel.searchGeneration.get()) {
            return
        }
        val primary = viewModel.liveChannels.value
        val secondary = viewModel.channels247.value
        // Hydration is skipped when both lists are empty.
        if (primary.isEmpty() && secondary.isEmpty()) return
        viewModel.hydrateEpg(generation, primary, secondary)
    }
}
