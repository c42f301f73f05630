package app.ralravik

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Loads sport events, team channels and TV channels in parallel; with [force] their loaded state is cleared first. */
internal suspend fun RalraVikViewModel.loadSportDbCore(force: Boolean) {
    // Cleared before loading starts, so stale state never outlives a forced reload.
    if (force) {
        sportEventsLoadedState.value = null
        tvChannelsLoadedState.value = null
        teamChannelsLoadedState.value = null
    }
    // A failure in any load cancels the other two and is rethrown.
    coroutineScope {
        val eventsJob = async { ensureSportEventsByDateAndSportLoaded(force) }
        val teamsJob = async { ensureTeamChannelsLoaded(force) }
                val channelsJob = async { ensureTvChannelsLoaded(force) }
        awaitAll(eventsJob, teamsJob, channelsJob)
    }
}
