/*
 * Suspends while the view model runs performSearch with the given string.
 */
package app.catalog2

suspend fun loadStreamUrlCoroutine(viewModel: SearchViewModel, streamUrl: String) {
    viewModel.performSearch(streamUrl)
}
