/*
 * Builds the composable content of one region card on the settings list. regionCardItem counts the
 * visible categories of a CategoryRegionGroup and passes that count, the total and a region-wide
 * toggle to RegionTableCard. It nests categoryListContent as the card body, which emits one
 * SettingsToggle row per category. When isOtherGroup is true, every row and switch of the region
 * is disabled.
 */
package app.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import app.settings2.CategoryRegionGroup
import app.settings2.NameFormatter
import app.settings2.SettingsViewModel

/** One toggle row per category of the region, shown inside its RegionTableCard. */
fun categoryListContent(
    categoryGroup: CategoryRegionGroup,
    isOtherGroup: Boolean,
    viewModel: SettingsViewModel
): @Composable ColumnScope.() -> Unit = {
    val categories = categoryGroup.categories
    categories.forEachIndexed { index, catItem ->
        val name = NameFormatter.format(catItem.category.categoryName)
        // True only for the final row. For example, with 3 categories only index 2 gives true.
        val isLast = index == categories.lastIndex
        val enabled = !isOtherGroup

        // The Switch has no change handler of its own and only shows catItem.visible; the change
        // comes from the lambda that calls setCategoryVisible.
        SettingsToggle(
            Icons.Filled.Tv,
            name,
            null,
            { viewModel.setCategoryVisible(catItem) },
            { Switch(checked = catItem.visible, onCheckedChange = null, enabled = enabled) },
            false,
            isLast,
            enabled
        )
    }
}

/** Lazy list item holding the region card with its visible/total count. */
fun regionCardItem(
    categoryGroup: CategoryRegionGroup,
    isOtherGroup: Boolean,
    viewModel: SettingsViewModel
): @Composable LazyItemScope.() -> Unit = {
    val categories = categoryGroup.categories
    val visibleCount = categories.count { it.visible }
    RegionTableCard(
        categoryGroup.name,
        visibleCount,
        categories.size,
        categoryGroup.allVisible,
        isOtherGroup,
        { viewModel.toggleRegion(categoryGroup) },
        categoryListContent(categoryGroup, isOtherGroup, viewModel)
    )
}
