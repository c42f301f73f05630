/*
 * Delegates sport event loading to the events facade with the view model's EPG URL.
 */
package app.ralravik

internal suspend fun RalraVikViewModel.ensureSportEventsByDateAndSportLoaded(force: Boolean) {
    sportEventsFacade.ensureSportEventsByDateAndSportLoaded(force, epgUrl = epgUrl)
}
