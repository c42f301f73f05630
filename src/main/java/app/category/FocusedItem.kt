package app.category

// Focused item info for background display

data class FocusedItem(
    val id: String,
    val title: String,
    val backdropUrl: String?,
    val rating: String?,
    val rating5Based: Double?,
    val year: String?,
    val duration: String?,
    val genre: String?,
    val plot: String?,
    val type: String,
    val tmdbId: String? = null
)
