/*
 * Refreshing series does no work of its own beyond softRefreshSeriesRails.
 */
package app.series

private suspend fun refreshSeries() {
    softRefreshSeriesRails()
}
