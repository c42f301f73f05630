/*
 * Undoes the setup of a Compose disposable effect: dispose picks one of five teardown branches by
 * kind and casts owner, target and payload to the types that branch expects. Kind 0 writes a dirty
 * registry entry's saved tree into a MapState base map and drops the entry. Kind 1 detaches a
 * lifecycle observer and cancels the held job. Kind 2 removes a value from a snapshot list and its
 * size record. Kind 3 resets the Live TV view model and clears caches, and any other kind marks a
 * route entry complete and removes it from a list.
 */
package app.state

import android.content.Context
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import app.animation.SnapshotTarget
import app.compose.util.createFromContext
import app.lifecycle.JobLifecycleObserver
import app.livetv.LiveTvViewModel
import app.navigation.Action
import app.navigation.RouteEntry
import app.navigation.dialog.DialogAction
import app.screen.LifecycleJobHolder
import com.drareza.DrareZaApp.AppEntryPoint
import com.drareza.player.PlaySessionMintStore

class CleanupTask(
    val owner: Any?,
    val target: Any?,
    val payload: Any?,
    val kind: Int
) : DisposableEffectResult {

    /**
     * Fixes kind to 2 and reorders the arguments, so payload and target land in the primary
     * constructor's order.
     */
    constructor(owner: SnapshotStateList<Any?>, payload: Any?, target: SnapshotTarget) :
        this(owner, target, payload, 2)

    @Suppress("UNCHECKED_CAST")
    override fun dispose() {
        // A field whose type does not match the chosen branch throws ClassCastException at its
        // cast.
        when (kind) {
            0 -> {
                // Writes the entry's saved values back and drops the entry.
                val state = target as MapState
                val base = state.base
                val entry = owner as RegistryEntry
                // A clean entry leaves the base map untouched and is only removed from entries.
                if (entry.dirty) {
                    val tree = entry.source.save()
                    val key = entry.key
                    // An empty saved tree deletes the key instead of storing an empty value, the
                    // same rule MapMerge applies when saving.
                    if (tree.isEmpty()) {
                        base.remove(key)
                    } else {
                        base[key] = tree
                    }
                }
                // The entry is looked up by payload, so payload must be the key it was registered
                // under in entries.
                state.entries.remove(payload)
            }

            1 -> {
                (owner as LifecycleOwner).lifecycle.removeObserver(target as JobLifecycleObserver)
                val holder = payload as LifecycleJobHolder
                holder.job?.cancel()
                // Clearing the reference after cancel means a later check of holder.job sees null
                // rather than a cancelled job.
                holder.job = null
            }

            2 -> {
                val list = owner as SnapshotStateList<Any?>
                val value = payload

                // The same value keys both the list and targetSizes, so each removal drops its own
                // record.
                list.remove(value)
                (target as SnapshotTarget).targetSizes.remove(value)
            }

            3 -> {
                // Leaving the Live TV screen: reset the screen state and clear caches.
                (payload as MutableState<Any?>).value = null
                PlaySessionMintStore.clear()

                val viewModel = owner as LiveTvViewModel

                viewModel.setPlaying(false)
                viewModel.stopPlayback()
                val empty = emptyList<Map<String, String?>>()
                viewModel.channels = empty
                viewModel.channelsState.value = empty
                viewModel.selectedIds.value = emptySet()
                viewModel.channelCache.clear()
                viewModel.playbackTracker.reset()
                // Nulling the job after cancel stops a cancelled job from staying reachable on the
                // view model.
                viewModel.refreshJob?.cancel()
                viewModel.refreshJob = null
                // The view-model reset above has already run, so a failure here is only logged.
                try {
                    val context = (target as Context).applicationContext
                    val entryPoint = createFromContext(context, AppEntryPoint::class.java)
                    entryPoint.catalogCache().clear()
                    entryPoint.streamCache().clear()
                } catch (err: Exception) {
                    Log.w("LiveTvScreen", "Cache clearing on leave failed", err)
                }
            }

            else -> {
                // Reached for every kind other than 0 to 3.
                val controller: Action = owner as DialogAction
                val destination = target as RouteEntry

                controller.state().markComplete(destination)
                (payload as SnapshotStateList<Any?>).remove(destination)
            }
        }
    }
}
