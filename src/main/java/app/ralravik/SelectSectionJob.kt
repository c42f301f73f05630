/*
 * Restores a saved grid selection by finding the rail whose combined sport and league key equals
 * the target category, then writing its matching event into both selection states.
 */
package app.ralravik

import androidx.compose.runtime.MutableState
import app.navigation2.GridFocusTarget
import ralravik.SportEventItem
import ralravik.SportEventSection

/**
 * Selects the item matching the restored target, propagating selection
 * to both the category and section rows.
 */
suspend fun SelectSectionJob(selection: GridFocusTarget?, sections: MutableState<List<SportEventSection>>, categoryState: MutableState<SportEventItem?>, sectionState: MutableState<SportEventItem?>) {
    if (selection == null) return
    for (section in sections.value) {
        for (rail in section.leagues) {
            val key = combineKeys(section.sportName, rail.leagueName)
            // The loops never break, so the last match wins; with no match, both states keep their
            // previous values.
            if (key == selection.categoryId) {
                val item = rail.events.firstOrNull { it.apiId == selection.itemId }
                if (item != null) {
                    categoryState.value = item
                    sectionState.value = item
                }
            }
        }
    }
}
