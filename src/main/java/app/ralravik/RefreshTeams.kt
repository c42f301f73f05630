/*
 * Delegates team channel loading to the channels facade with the view model's EPG URL.
 */
package app.ralravik

internal suspend fun RalraVikViewModel.ensureTeamChannelsLoaded(force: Boolean) {
    sportChannelsFacade.ensureTeamChannelsLoaded(force, epgUrl = epgUrl)
}
