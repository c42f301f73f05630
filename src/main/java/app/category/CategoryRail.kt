package app.category

// Represents a single category rail (row) with lazy loading support.
// Each rail starts with the URL of its first chunk and loads more content on-demand.

data class CategoryRail(
    val categoryId: String = "",
    val categoryName: String = "",
    val type: String = "mixed",
    val chunk1Url: String,               // URL of the first chunk for lazy loading
    val currentChunk: Int = 0,           // How many chunks have been loaded (0 = none yet)
    val totalChunks: Int = 0,            // Total chunks available
    val items: List<Any> = emptyList(),
    val isLoaded: Boolean = false,       // True after first chunk is loaded
    val hasMore: Boolean = true          // False when all chunks have been loaded
)
