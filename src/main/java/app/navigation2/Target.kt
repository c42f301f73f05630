/*
 * Data class for series and episode ids with a season number.
 */
package app.navigation2

data class Target(
    val seriesId: String,
    val episodeId: String,
    val seasonNumber: Int,
)
