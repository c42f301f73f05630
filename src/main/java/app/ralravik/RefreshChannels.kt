/*
 * Delegates TV channel loading to the channels facade with the view model's EPG URL.
 */
package app.ralravik

internal suspend fun RalraVikViewModel.ensureTvChannelsLoaded(force: Boolean) {
    sportChannelsFacade.ensureTvChannelsLoaded(force, epgUrl = epgUrl)
}
