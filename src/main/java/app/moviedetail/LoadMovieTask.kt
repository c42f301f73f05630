package app.moviedetail

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Resets the view model's movie state, then starts [MovieDetailLoader].
 */
class LoadMovieTask(
    private val session: ScrollState,
    private val vm: MovieDetailViewModel,
    private val movieId: String,
    private val state: MutableState<Boolean>
) {
    /**
     * Suspend function: sets [state] to true, scrolls back to the top,
     * saves a breadcrumb, clears related/pending/crew/cast/expanded state,
     * cancels the load job, starts a new job for [MovieDetailLoader].
     */
    suspend fun run() {
        state.value = true

        // Scrolling by minus the current offset lands exactly at 0.
        session.scrollBy(-session.value.toFloat())

                vm.activityTracker.addBreadcrumb("load movie $movieId")
        
        // The previous movie's data is cleared first, so it is not shown while the new load runs.
        vm.recommendations.value = emptyList()
        vm.pendingUrl.value = null
        vm.crewMembers.value = emptyList()
        vm.castMembers.value = emptyList()
        vm.isExpanded.value = false
        
        // Cancelling the earlier load keeps two loaders from writing the same state; the new job
        // is stored so a later load can cancel it.
        vm.loadJob?.cancel()
        vm.loadJob = null
        vm.movieLoadJob?.cancel()
        
        // Launched in viewModelScope, so the load outlives this coroutine.
        vm.movieLoadJob = vm.viewModelScope.launch { vm.loadMovieDetail(movieId) }
        
    }
}
