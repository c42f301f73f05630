package app.settings

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.epg.view.ProgramGridView
import app.image.CronetImageLoader
import app.settings2.CategoryRegionGroup
import app.settings2.CategoryVisibility
import app.settings2.SettingsViewModel
import kotlinx.coroutines.CoroutineScope

/** Items of the settings list: parental card, category lock card and one card per region. */
class SettingsListContent(
    private val onCategoryToggle: (() -> Unit) -> Unit,
    private val viewModel: SettingsViewModel,
    private val parentalState1: MutableState<*>,
    private val parentalState2: MutableState<*>,
    private val parentalState3: MutableState<*>,
    private val parentalState4: MutableState<*>,
    private val parentalState5: MutableState<*>,
    private val parentalState6: MutableState<*>,
    private val parentalState7: MutableState<*>,
    private val parentalState8: MutableState<*>,
    private val categories: MutableState<List<CategoryVisibility>>,
    private val currentlyLocked: Boolean,
    private val locked: MutableState<Boolean>,
    private val regionGroups: MutableState<List<CategoryRegionGroup>>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // The parental card and the end spacer are always emitted. All keys must be unique within
        // the list, because a lazy list rejects duplicate keys.
        scope.item(
            key = "parental_card",
            content = parentalCardContent(
                onCategoryToggle, viewModel,
                parentalState1, parentalState2, parentalState3, parentalState4,
                parentalState5, parentalState6, parentalState7, parentalState8
            )
        )
        // With no categories, both the lock card and every region card are skipped, even if
        // regionGroups is not empty.
        if (categories.value.isNotEmpty()) {
            scope.item(
                key = "category_lock_card",
                content = categoryLockItem(currentlyLocked, onCategoryToggle, viewModel, categories, locked)
            )
            for (group in regionGroups.value) {
                // Keys rely on group.id being unique across groups. currentlyLocked is passed as
                // isOtherGroup, so while locked every region's rows are disabled.
                scope.item(
                    key = "region_${group.id}",
                    content = regionCardItem(group, currentlyLocked, viewModel)
                )
            }
        }
        // Trailing 24 dp of space so the last card does not sit flush at the bottom of the list.
        scope.item(key = "spacer_end") {
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** Creates the guide grid view and wires its callbacks. */
class GuideLayoutBuilder(
    private val gridViewState: MutableState<ProgramGridView?>,
    private val linkedGridViewState: MutableState<ProgramGridView?>?,
    private val onProgramClick: (Any?) -> Unit,
    private val onProgramSelect: (Any?, Any?) -> Unit,
    private val onChannelFocused: (Any?) -> Unit,
    private val onVisibleRowsChanged: (Any?, Any?) -> Unit,
    private val onLongPressChannel: (Any?) -> Unit,
    private val onLongPressProgram: (Any?, Any?) -> Unit,
    private val onNavigateUp: () -> Unit,
    private val onLoadMore: () -> Unit,
    private val onFocusRestored: () -> Unit,
    private val canLoadMore: Boolean,
    private val scope: CoroutineScope,
    private val imageLoader: CronetImageLoader
) : (Context) -> ProgramGridView {

    /**
     * Each call builds a new view, which replaces whatever the states held before.
     */
    override fun invoke(context: Context): ProgramGridView {
        val gridView = ProgramGridView(context)
        // The view is published before its callbacks are wired. Both states end up holding the
        // same instance, and the linked state is optional.
        gridViewState.value = gridView
        linkedGridViewState?.value = gridView
        // Logo loads run in the captured scope, so cancelling that scope stops them.
        gridView.logoLoader = { url, target -> imageLoader.loadLogo(scope, url, target) }
        gridView.setOnProgramClick(onProgramClick)
        gridView.setOnProgramSelect(onProgramSelect)
        gridView.setOnChannelFocused(onChannelFocused)
        gridView.setOnVisibleRowsChanged(onVisibleRowsChanged)
        gridView.setOnLongPressChannel(onLongPressChannel)
        gridView.setOnLongPressProgram(onLongPressProgram)
        gridView.setOnNavigateUp(onNavigateUp)
        gridView.setOnLoadMore(onLoadMore)
        gridView.setOnFocusRestored(onFocusRestored)
        // canLoadMore is fixed when the builder is created. A later change needs a new builder or
        // a direct setCanLoadMore call on the view.
        gridView.setCanLoadMore(canLoadMore)
        return gridView
    }
}
