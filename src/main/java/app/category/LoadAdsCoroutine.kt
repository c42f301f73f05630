/*
 * Publishes the movies screen's hero ads into the hero ad state.
 */
package app.category

internal suspend fun MoviesViewModel.loadAdsCoroutine() {
        _heroAdState.value = heroAdRepository.getAdsForScreen("movies")
    }
