package app.category

class ReloadTask(private val store: MoviesViewModel, private val id: Int) {
    /**
     * Asks the store for rail [id] (loaded once; a rail already asked for is skipped).
     */
    fun run() = store.requestRail(id)
}
