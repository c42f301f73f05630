/*
 * Paging state for one rail starts at chunk 0 of 0, with no items, not loaded, and hasMore set to
 * true.
 */
package app.home

/** A category rail that is loaded in chunks. */
data class CategoryRail(
        val categoryId: String,
        val categoryName: String,
        val type: String,
        val chunk1Url: String,
        val currentChunk: Int = 0,
        val totalChunks: Int = 0,
        val items: List<Any> = emptyList(),
        val isLoaded: Boolean = false,
        val hasMore: Boolean = true,
) {
    /**
     * The URL-only form leaves id and name empty and sets type to "mixed".
     */
    constructor(chunk1Url: String) : this("", "", "mixed", chunk1Url)
}
