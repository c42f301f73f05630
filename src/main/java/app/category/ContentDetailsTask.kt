package app.category

/** Loads the details of the focused movie [contentId] into the store's featured movie (the hero). */
class ContentDetailsTask(private val store: MoviesViewModel, private val contentId: String) {
    suspend fun run() = store.loadHeroInfoCoroutine(contentId)
}
