package app.home

import kotlinx.coroutines.delay

/**
 * Prefetches the chunks of the rails after the first one at a time, waiting i * 700 ms before rail i.
 */
class StaggeredRailLoader(
    private val rails: ArrayList<CategoryRail>,
    private val viewModel: HomeViewModel
) {
    suspend fun run() {
        val size: Int = rails.size
        val end = size
        // Index 0 is skipped here.
        for (i in 1 until end) {
            // Waits add up: rail 1 waits 700 ms, and rail 2 waits a further 1400 ms.
            delay(i * 700L)
            viewModel.prefetchRailChunk(i)
        }
    }
}
