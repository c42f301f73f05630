/*
 * Fetches a series' crew by URL, publishes it as the credits list, then walks that list in a
 * launched coroutine, loading each person's filmography in turn. The credits loading flag is
 * cleared in finally, so it resets on failure too, and it goes false as soon as the walk is
 * launched, not when the walk finishes.
 */
package app.seriesdetail

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.compose.util.toCastList
import app.compose.util.toCrewList
import com.drareza.data.model.CdnMovieCrew
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal suspend fun SeriesDetailViewModel.loadSeriesCrew(seriesUrl: String) {
    isLoadingCreditsState.value = true
    try {
        val result = contentRepository.getCdnMovieCrewByUrl(seriesUrl)
        result
            .onSuccess { crew: CdnMovieCrew ->
                val groups = crew.toCrewList()
                creditsState.value = groups.toCastList()
                // Cancelling the previous walk before storing the new one keeps two walks from
                // updating the same entries.
                job?.cancel()
                job = viewModelScope.launch {
                    creditsState.value.forEach { entry ->
                        if (!isActive) return@launch
                        // The live list is re-read at each step because earlier loads may have
                        // updated it since the snapshot; entries already loaded are skipped.
                        val liveEntry = creditsState.value.firstOrNull { it.name == entry.name }
                        if (liveEntry != null && !liveEntry.isLoaded) {
                            updatePersonEntry(entry.name) { it.copy(isLoading = true) }
                            loadPersonFilmography(entry.name)
                        }
                    }
                }
            }
            .onFailure { error -> Log.e("SeriesDetailViewModel", "Failed to load series crew JSON", error) }
    } finally {
        isLoadingCreditsState.value = false
    }
}
