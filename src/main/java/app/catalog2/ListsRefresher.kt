/*
 * Hydrates EPG for the stored generation with the channel lists captured at construction, with no
 * delay or generation check.
 */
package app.catalog2

import com.drareza.data.model.LiveChannel

internal class ListsRefresher(
    private val viewModel: SearchViewModel,
    private val generation: Int,
    private val primary: List<LiveChannel>,
    private val secondary: List<LiveChannel>
) {
    suspend fun run() {
        viewModel.hydrateEpg(generation, primary, secondary)
    }
}
