/*
 * Holds one browse card; only id, title and kind are required.
 */
package app.browse

data class BrowseCard(
    val id: String,
    val title: String,
    val imageUrl: String?,
    val meta: String?,
    val year: String?,
    val rating: String?,
    val kind: String,
    val caption: String?,
) {
    /**
     * Only the exact, case-sensitive kind "series" counts.
     */
    val isSeries: Boolean get() = kind == "series"
}
