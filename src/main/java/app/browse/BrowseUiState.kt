package app.browse

/**
 * Home and results each have their own loading flag and error string, so their states stay
 * independent.
 */
data class UiState(
    val query: String,
    val selectedTag: String?,
    val selectedRailKey: String?,
    val isLoadingHome: Boolean,
    val isLoadingResults: Boolean,
    val isLoadingMore: Boolean,
    val error: String?,
    val resultsError: String?,
    val tags: List<TagInfo>,
    val homeRails: List<Streams>,
    val lastPlayed: List<Streams>,
    val progressById: Map<String, PlaybackState>,
    val resultTitles: List<TitleMeta>,
    val resultTotal: Int,
    val resultLabel: String?,
    val resultsVersion: Int,
)
