/*
 * Refreshes card progress by delegating to the view model.
 */
package app.home

internal suspend fun refreshMessages(viewModel: HomeViewModel) {
    viewModel.refreshCardProgress()
}
