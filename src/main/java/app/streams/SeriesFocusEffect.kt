/*
 * Asks the view model to load rails 0 through count-1 in order; a count of zero or less loads
 * nothing.
 */
package app.streams

class SeriesFocusEffect(
    private val count: Int,
    private val viewModel: Streams247ViewModel
) {

    suspend fun invoke() {
        repeat(count) { railIndex ->
            viewModel.ensureRailLoaded(railIndex)
        }
    }
}
