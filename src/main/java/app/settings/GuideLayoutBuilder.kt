/*
 * Fills a lazy list with the settings items, acting as a LazyListScope builder function object. It
 * holds all the state handles as constructor fields and forwards them to the card builders. Items
 * are emitted in a fixed order: the parental card, then the lock card and the region cards, then a
 * trailing spacer. The lock card and region cards are emitted only when categories exist.
 */
package app.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.settings2.CategoryRegionGroup
import app.settings2.CategoryVisibility
import app.settings2.SettingsViewModel

/** Items of the settings list: parental card, category lock card and one card per region. */
class SettingsListContent(
    private val onCategoryToggle: (() -> Unit) -> Unit,
    private val viewModel: SettingsViewModel,
    private val parentalState1: State<Boolean>,
    private val parentalState2: State<Boolean>,
    private val parentalState3: MutableState<Boolean>,
    private val parentalState4: State<Boolean>,
    private val parentalState5: State<Boolean>,
    private val parentalState6: State<Boolean>,
    private val parentalState7: MutableState<Boolean>,
    private val parentalState8: State<Int>,
    private val categories: State<List<CategoryVisibility>>,
    private val currentlyLocked: Boolean,
    private val locked: State<Boolean>,
    private val regionGroups: State<List<CategoryRegionGroup>>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.item(
            key = "parental_card",
            content = parentalCardContent(
                onCategoryToggle, viewModel,
                parentalState1, parentalState2, parentalState3, parentalState4,
                parentalState5, parentalState6, parentalState7, parentalState8
            )
        )
        // With an empty category list, only the parental card and the end spacer are emitted.
        if (categories.value.isNotEmpty()) {
            scope.item(
                key = "category_lock_card",
                content = categoryLockItem(currentlyLocked, onCategoryToggle, viewModel, categories, locked)
            )
            for (group in regionGroups.value) {
                // Keys are built from group.id, so each id must be unique, because a lazy list
                // rejects duplicate keys. currentlyLocked is passed as isOtherGroup, so while
                // locked every category row is disabled.
                scope.item(
                    key = "region_${group.id}",
                    content = regionCardItem(group, currentlyLocked, viewModel)
                )
            }
        }
        // A fixed 24 dp gap after the last card.
        scope.item(key = "spacer_end") {
            Spacer(Modifier.height(24.dp))
        }
    }
}
