/*
 * Forwards the key to performSearch, suspending until that call returns.
 */
package app.catalog2

suspend fun loadStringCoroutine(viewModel: SearchViewModel, key: String) {
    viewModel.performSearch(key)
}
