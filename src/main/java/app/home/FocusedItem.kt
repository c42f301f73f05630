/*
 * Data record describing a focused catalog item, with ratings, year, duration, genre and plot,
 * plus optional now/next EPG titles and their epoch start times.
 */
package app.home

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
    val tmdbId: String? = null,
    val epgNow: String? = null,
    val epgNext: String? = null,
    val epgNowStartEpoch: Long? = null,
    val epgNextStartEpoch: Long? = null,
)
