package app.ralravik

/**
 * If getAdsForScreen throws, the error propagates and heroAdState is unchanged.
 */
suspend fun LoadAdsJob(viewModel: RalraVikViewModel) {
    // Loads the ads for the live sport screen into the hero ad state.
    viewModel.heroAdState.value = viewModel.heroAdRepository.getAdsForScreen("ralravik")
}
