package app.home

/**
 * The content load that follows a ready B2C session (B2cInitCoroutine launches it): the deferred
 * home work, i.e. the local rows, the rail manifest with the first rail, then the hero ads.
 */
internal suspend fun LoadContentCoroutine(viewModel: HomeViewModel) {
    viewModel.runHomeContentAfterFirstFrame()
}
