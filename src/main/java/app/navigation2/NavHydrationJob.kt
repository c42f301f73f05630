/*
 * Requests initial hydration tagged "nav_" plus the route, e.g. "nav_home"; a null route yields
 * "nav_null".
 */
package app.navigation2

import com.drareza.data.repository.PlaybackSavesSyncCoordinator

internal class NavHydrationJob(
    private val coordinator: PlaybackSavesSyncCoordinator,
    private val route: String?,
) {
    suspend fun run() {
        coordinator.ensureInitialHydration("nav_$route")
    }
}
