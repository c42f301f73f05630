package app.home

/** Backdrop and metadata for the hero banner. */
data class HeroContentInfo(
    val id: String,
    val title: String,
    val plot: String?,
    val backdropUrl: String?,
    val rating: String?,
    val rating5Based: Double?,
    val year: String?,
    val duration: String?,
    val genre: String?,
    val director: String?,
    val cast: String?,
    val type: String,
    val tmdbId: String?
)
