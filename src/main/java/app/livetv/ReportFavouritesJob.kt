/*
 * Forwards each invocation to LiveTvViewModel.reportFavourites.
 */
package app.livetv

internal class ReportFavouritesJob(
    private val vm: LiveTvViewModel,
) {
    suspend operator fun invoke() {
        vm.reportFavourites()
    }
}
