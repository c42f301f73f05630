package app.series

// Hero content info for stable parameter passing
data class HeroContentInfo(
    val id: String,
    val title: String,
    val plot: String?,
    val backdropUrl: String?,
    val rating: String?,
    val rating5Based: Double?,
    val year: String?,
    val duration: String? = null,
    val genre: String?,
    val director: String?,
    val cast: String?,
    val type: String = "series",
    val tmdbId: String?
)
