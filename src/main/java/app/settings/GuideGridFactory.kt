package app.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import app.epg.view.ProgramGridView
import app.image.CronetImageLoader
import kotlinx.coroutines.CoroutineScope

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
        gridView.logoLoader = { url, width, height, target -> imageLoader.loadLogo(scope, url, width, height, target) }
        gridView.onProgramClick = onProgramClick
        gridView.onProgramSelect = onProgramSelect
        gridView.onChannelFocused = onChannelFocused
        gridView.onVisibleRowsChanged = onVisibleRowsChanged
        gridView.onLongPressChannel = onLongPressChannel
        gridView.onLongPressProgram = onLongPressProgram
        gridView.onNavigateUp = onNavigateUp
        gridView.onLoadMore = onLoadMore
        gridView.onFocusRestored = onFocusRestored
        // canLoadMore is fixed when the builder is created. A later change needs a new builder or
        // a direct setCanLoadMore call on the view.
        gridView.canLoadMore = canLoadMore
        return gridView
    }
}
