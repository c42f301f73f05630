package app.series

// Details of the currently focused series item
data class FocusedItem(
    val id: String,
    val title: String,
    val backdropUrl: String?,
    val rating: String?,
    val rating5Based: Double?,
    val year: String?,
    val duration: String? = null,
    val genre: String?,
    val plot: String?,
    val type: String = "series",
    val tmdbId: String? = null
)

/** The focused series under the name the series screen's jobs use (HeroSyncJob, ContentIdObserverJob). */
typealias FocusedSeries = FocusedItem
