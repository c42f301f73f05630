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
) {
    /** The order the movies screen's pieces build it in (RailItemDetails): rating5Based first. */
    constructor(
        rating5Based: Double?, id: String, title: String, backdropUrl: String?, rating: String?, year: String?,
        duration: String?, genre: String?, plot: String?, type: String, tmdbId: String?,
    ) : this(id, title, backdropUrl, rating, rating5Based, year, duration, genre, plot, type, tmdbId)
}

/** The focused movie's details under the names the movies screen's pieces use. */
typealias RailItemDetails = FocusedItem
typealias Content = FocusedItem
