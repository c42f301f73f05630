package app.category

// Hero content info extracted from actual items

data class HeroContentInfo(
    val id: String,
    val title: String,
    val plot: String?,
    val backdropUrl: String? = null,
    val rating: String?,
    val rating5Based: Double? = null,
    val year: String?,
    val duration: String?,
    val genre: String? = null,
    val director: String?,
    val cast: String?,
    val type: String = "movie",
    val tmdbId: String? = null
)
