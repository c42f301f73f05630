/*
 * Runs the view model's quiet refresh of the VOD rails.
 */
package app.home

internal class HomeRefreshJob(
    private val vm: HomeViewModel,
) {
    suspend fun run() {
        vm.refreshVodRailsQuietly()
    }
}
