/*
 * Expands the inclusive start..end range into a list of indices and hydrates those rows; start
 * after end gives an empty list.
 */
package app.livetv

internal class RangeLoadJob(
    private val viewModel: LiveTvViewModel,
    private val providerId: Long,
    private val start: Int,
    private val end: Int
) {
    suspend fun execute() {
        val startIndex = start
        val endIndex = end
        val indices = (startIndex..endIndex).toList()
        viewModel.hydrateVisibleRows(providerId, indices)
    }
}
