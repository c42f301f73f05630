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
    /** Ids (and stream ids) of the saved favourites, for the cards' favourite mark. */
    val favoriteIds: Set<String> = emptySet(),
) {
    /** Rails shown above the home rails: the continue-watching row when there is watch history. */
    val pinnedRails: List<BrowseRail>
        get() = if (lastPlayed.isEmpty()) emptyList() else listOf(BrowseRail("continue", "Continue watching", null, null, ArrayList(lastPlayed), lastPlayed.size))
}
