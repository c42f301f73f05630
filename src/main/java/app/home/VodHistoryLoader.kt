package app.home

internal class VodHistoryLoader(
    private val vm: HomeViewModel,
) {
    /**
     * Fetches "vod" history, capped at 80 entries.
     */
    suspend fun load() =
        vm.watchProgressRepository.getRecentWatchHistory("vod", limit = 80)
}
