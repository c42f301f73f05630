/*
 * Reloads watch progress from the current tmdbId and fallbackTmdbId.
 */
package app.moviedetail

suspend fun MovieDetailViewModel.resolvePlayback() {
    val tmdbId = movieData.value?.tmdbId
    loadWatchProgress(tmdbId, fallbackTmdbId)
}
