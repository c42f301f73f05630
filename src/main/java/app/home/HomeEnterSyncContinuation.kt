/*
 * Runs an immediate catalog JSON sync through the view model's coordinator, tagged "home_enter".
 */
package app.home

internal suspend fun HomeViewModel.homeEnterSync() {
    catalogJsonSyncCoordinator.syncNow("home_enter")
}
