/*
 * Builds lazy-list item content in one of two layouts chosen by kind. Kind 0 shows series cards,
 * and any other kind shows season tabs. The role of selection follows kind: it is the image loader
 * for cards and the selected season, or null, for tabs. The casts are unchecked, so a mismatch
 * with kind throws during composition.
 */
package app.moviedetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import app.image.CronetImageLoader
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesItem

/**
 * Lazy list item content for series cards (kind 0) or season tabs.
 * scope, index -> Content
 */
class ShowItemContent(
    private val items: List<Any>,
    private val selection: Any?,
    private val onClick: Function1<Any, Unit>,
    private val modifier: FocusRequester?,
    private val fallbackModifier: FocusRequester,
    private val extraModifier: FocusRequester,
    private val kind: Int
) {
    
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        
        when (kind) {
            0 -> {
                val show = items[index] as SeriesItem
                val imageLoader = selection as CronetImageLoader
                // Remembered per show, so the same lambda is kept while onClick and show stay
                // unchanged.
                val clickCallback = remember(onClick, show) {
                    { onClick(show) }
                }
                // A null modifier falls back to fallbackModifier.
                SeriesItemCard(show, imageLoader, clickCallback, Modifier, modifier ?: fallbackModifier, extraModifier)
            }
            else -> {
                val season = items[index] as Season
                // Tabs match on seasonNumber rather than identity. A null selection leaves every
                // tab unselected.
                val selectedSeason = selection as Season?

                val isSelected = selectedSeason != null && season.seasonNumber == selectedSeason.seasonNumber
                // In this branch, fallbackModifier and extraModifier serve as the tab's up and
                // down focus targets.
                val clickCallback = remember(onClick, season) {
                    { onClick(season) }
                }
                // Only the selected tab gets the focus requester.
                app.seriesdetail.SeasonTab(
                    season = season, isSelected = isSelected, onClick = clickCallback,
                    focusRequester = if (isSelected) modifier else null,
                    upFocusRequester = fallbackModifier,
                    downFocusRequester = extraModifier
                )
            }
        }
    }
}
