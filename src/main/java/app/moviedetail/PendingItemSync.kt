/*
 * Loads the filmography of each cast member not yet loaded, one at a time, stopping once the given
 * scope is no longer active.
 */
package app.moviedetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun MovieDetailViewModel.syncPendingItems(scope: CoroutineScope) {
    val names = castMembers.value.map { it.name }
    for (name in names) {
        if (!scope.isActive) return
        // Looked up again on every pass because castMembers can change while earlier filmographies
        // load; names that were removed are skipped.
        val item = castMembers.value.firstOrNull { it.name == name }
        if (item == null || item.isLoaded) continue
        updateMemberByName(name) { it.copy(isLoading = true, error = null) }
        loadPersonFilmography(name)
    }
}
