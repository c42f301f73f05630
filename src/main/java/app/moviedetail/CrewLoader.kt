/*
 * Fetches crew from a URL, builds and enriches crew items through the view model, then stores them
 * and passes them to applyCrewItems. isExpanded stays true while the request runs.
 */
package app.moviedetail

import android.util.Log

internal class CrewLoader(private val viewModel: MovieDetailViewModel, private val url: String) {
    suspend fun load(): Unit {
        val loading = viewModel.isExpanded
        loading.value = true
        try {
            viewModel.contentRepository.getCdnMovieCrewByUrl(url).onSuccess { crew ->
                val items = viewModel.buildCrewItems(crew)
                val enriched = viewModel.enrichCastDetails(items)
                viewModel.crewMembers.value = enriched
                viewModel.applyCrewItems(enriched)
            }.onFailure { error ->
                Log.e("MovieDetailViewModel", "Failed to load crew JSON", error)
            }
        } finally {
            // Reset in finally so a failure or exception still clears the flag.
            loading.value = false
        }
    }
}
