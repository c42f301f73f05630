/*
 * Loading home consists only of refreshing card progress on the view model.
 */
package app.home

internal suspend fun HomeViewModel.loadHome() {
    refreshCardProgress()
}
