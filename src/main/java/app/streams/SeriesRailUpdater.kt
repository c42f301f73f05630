/*
 * Loads rails 0 through last inclusive, so last 2 loads rails 0, 1 and 2; a negative last does
 * nothing.
 */
package app.streams

class SeriesRailUpdater(
    private val last: Int,
    private val viewModel: Streams247ViewModel
) {

    suspend fun invoke() {
        if (last < 0) return
        for (railIndex in 0..last) {
            viewModel.ensureRailLoaded(railIndex)
        }
    }
}
