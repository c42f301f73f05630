/*
 * One Runnable whose kind picks among three jobs on an untyped target. Kind 0 ticks a
 * MainThreadHandler's callback, kind 1 replays a TouchView's pending motion event, and any other
 * kind re-prompts installation of a downloaded update. Kind 0 and the update job reschedule
 * themselves every 30 seconds. The target must match the kind or the cast throws
 * ClassCastException.
 */
package app.playback

import android.os.Environment
import android.util.Log
import android.view.MotionEvent
import app.progress.LoadingState
import app.progress.UpdateUiState
import app.progress.UpdateViewModel
import java.io.File
import touch.TouchView

internal class RunnableTask(
    val target: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // Periodic tick every 30 s while still posted
            0 -> {
                val handler = target as MainThreadHandler
                // Once posted is false the chain ends, because only this branch reposts the
                // runnable.
                if (handler.posted) {
                    handler.callback?.tick()
                    handler.handler.postDelayed(this, 30_000L)
                }
            }
            // Re-sends the last motion event as a simulated move or hover move
            1 -> {
                val view = target as TouchView
                // Removes any other queued copy of this runnable so that only one replay is
                // pending.
                view.removeCallbacks(this)
                val event = view.pendingEvent ?: return
                val isMouse = event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE
                val load = event.actionMasked
                // For a mouse, HOVER_EXIT or UP ends the stroke; for touch, only UP does. For
                // example, a pending finger ACTION_DOWN is replayed as ACTION_MOVE.
                val endStroke = if (isMouse) load == MotionEvent.ACTION_HOVER_EXIT || load == MotionEvent.ACTION_UP else load == MotionEvent.ACTION_UP
                if (!endStroke) {
                    val action = if (load == MotionEvent.ACTION_HOVER_MOVE || load == MotionEvent.ACTION_HOVER_ENTER) MotionEvent.ACTION_HOVER_MOVE else MotionEvent.ACTION_MOVE
                    (target as TouchView).dispatchMotion(event, action, view.pointerId, oneShot = false)
                }
            }
            // Re-prompts the installer while a downloaded update is pending
            else -> {
                val model = target as UpdateViewModel
                // getExternalFilesDir returns null when external storage is unavailable, and the
                // app cache directory is used instead.
                val downloadsDir = model.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: model.context.cacheDir
                val updateFile = File(downloadsDir, "DrareZa_update.apk")
                val state = (model.uiState.value as UpdateUiState).state
                // Reschedules only while the file is non-empty and the state is LoadingState, so
                // leaving that state ends the loop.
                if (updateFile.exists() && updateFile.length() > 0 && state is LoadingState) {
                    Log.e("UpdateViewModel", "UPDATE_DEBUG: 30s install period elapsed; re-prompting installer")
                    model.installApk(updateFile)
                    model.handler.postDelayed(this, 30_000L)
                }
            }
        }
    }
}
