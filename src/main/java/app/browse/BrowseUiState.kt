package app.browse

import app.player.ui.VodCardProgress

/**
 * Home and results each have their own loading flag and error string, so their states stay
 * independent.
 */
data class BrowseUiState(
    val query: String,
    val selectedTag: String?,
    val selectedRailKey: String?,
    val isLoadingHome: Boolean,
    val isLoadingResults: Boolean,
    val isLoadingMore: Boolean,
    val error: String?,
    val resultsError: String?,
    val tags: List<BrowseChip>,
    val homeRails: List<BrowseRail>,
    val lastPlayed: List<BrowseCard>,
    val progressById: Map<String, VodCardProgress>,
    val resultTitles: List<BrowseCard>,
    val resultTotal: Int,
    val resultLabel: String?,
    val resultsVersion: Int,
)
