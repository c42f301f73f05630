/*
 * Season and episode parsed out of a series_sN_eM identifier.
 */
package app.catalog

internal data class EpisodeKey(val seriesUid: String, val season: Int, val episode: Int)
