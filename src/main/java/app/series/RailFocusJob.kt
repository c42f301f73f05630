/*
 * Asks the owner to load items for the given rail index.
 */
package app.series

class RailFocusJob(
    private val owner: SeriesViewModel,
    private val railIndex: Int,
) {
    fun run() {
        owner.requestRailItems(railIndex)
    }
}
