package app.series

/**
 * A category rail with chunked pagination state
 */
data class CategoryRail(
    val categoryId: String = "",
    val categoryName: String = "",
    val type: String = "series",
    val chunk1Url: String,
    val currentChunk: Int = 0,
    val totalChunks: Int = 0,
    val items: List<Any> = emptyList(),
    val isLoaded: Boolean = false,
    val hasMore: Boolean = true
)
