/*
 * Acts as one of three single-argument callbacks, chosen by kind. Kind 0 tracks focus, kind 1
 * builds a cleanup action, and any other kind tests whether an item matches, either by progress or
 * by id.
 */
package app.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import app.browse.ActionLambda
import app.browse.CleanupAction
import app.browse.StateActionLambda
import app.category.findItemState
import app.core2.UnitAction
import app.dispatch.TaskDispatcher
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem

class StateLambda(val first: MutableState<Any?>, val second: MutableState<Any?>, val kind: Int) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return when (kind) {
            0 -> {
                val value = first.value as Boolean
                first.value = (p1 as FocusState).isFocused
                // Sets second to true only when focus moves from focused to unfocused; gaining
                // focus or staying unfocused leaves it alone.
                if (value && !(first.value as Boolean)) second.value = true
                Unit
            }
            1 -> {
                // Each call builds new objects and overwrites sharedActionHandler and
                // sharedCallback with them.
                val value = CleanupAction(TaskDispatcher(ActionLambda(15, first).also { sharedActionHandler = it }, 8), 1, UnitAction(1, StateActionLambda(2, second).also { sharedCallback = it }))
                value
            }
            else -> {
                val value = first.value as Set<*>
                val itemState = findItemState(p1, second.value as Map<*, *>)
                // Matches when progress is at least 0.93, otherwise when the item's id is in the set.
                !(itemState == null || !(itemState.fraction() >= 0.93f)) || (if (p1 is VodRailItem) value.contains(p1.id) else (p1 is VodMovie && run {
                    // Movies match by tmdbId or streamId; any other item type can match only
                    // through progress.
                    val id = p1.tmdbId ?: ""
                    value.contains(id) || value.contains(p1.streamId)
                }))
            }
        }
    }
}
