package app.livetv

/**
 * Fetches the ads for the Live TV screen and publishes them to
 * [LiveTvViewModel.heroAdResponseFlow].
 */
internal suspend fun loadLiveTvAds(viewModel: LiveTvViewModel) {
    val heroAdResponseFlow = viewModel.heroAdResponseFlow
    // If this throws, the flow keeps its previous value.
    val response = viewModel.heroAdRepository.getAdsForScreen("livetv")
    heroAdResponseFlow.value = response
}
