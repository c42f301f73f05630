/*
 * Fetches recent watch history of type "episode", passing 80 to the repository.
 */
package app.series

suspend fun loadRecentEpisodes() = watchProgressRepository.getRecentWatchHistory(
    "episode",
    80
)
