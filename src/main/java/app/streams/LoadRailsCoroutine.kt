/*
 * Fetches the hero ads for the streams247 screen into heroAd.
 */
package app.streams

class LoadRailsCoroutine(
    private val viewModel: Streams247ViewModel
) {

    suspend fun invoke() {
        viewModel.heroAd.value = viewModel.heroAdRepository.getAdsForScreen("streams247")
    }
}
