package app.adult

import com.drareza.data.model.LiveChannel
import com.drareza.data.model.XAdultHomeRail
import com.drareza.data.model.XAdultTitleHit

// UI state of the screen.
internal data class UiState(
    val query: String,
    val selectedTag: String?,
    val isLoadingHome: Boolean,
    val isLoadingResults: Boolean,
    val error: String?,
    val tags: List<String>,
    val homeRails: List<XAdultHomeRail>,
    val lastPlayed: List<LiveChannel>,
    val resultTitles: List<XAdultTitleHit>,
    val resultTotal: Int,
    val resultLabel: String?,
)
