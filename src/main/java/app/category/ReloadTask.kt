package app.category

class ReloadTask(private val store: MoviesViewModel, private val id: Int) {
    /**
     * Returns whatever store.reload gives for the id fixed at construction.
     */
    fun run() = store.reload(id)
}
