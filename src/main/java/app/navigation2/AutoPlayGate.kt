/*
 * Launches the player for a play intent queued in AutoPlayState. The gate returns and leaves the
 * queue untouched while returnRoute is pending or when no activity is available. Otherwise it
 * takes and clears the intent, bumps the counter, defaults the return route, resolves playback
 * recovery from the active store, and launches PlayerActivity through the supplied launcher.
 */
package app.navigation2

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import app.autoplay.AutoPlayState
import com.drareza.ui.screens.player.PlayerActivity
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope

class AutoPlayGate(
    val returnRoute: String,
    val activity: ComponentActivity?,
    val context: Context,
    val launcher: ActivityResultLauncher<Intent>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val queuedPlay = AutoPlayState.intent
        if (queuedPlay == null) return

        // Returning here or at the next line leaves the intent queued, so a later run can still
        // launch it.
        if (AutoPlayState.isPending(returnRoute)) return
        val host = activity ?: return

        // Take the queued intent and clear it
        val playIntent = AutoPlayState.intent.also {
            // The queue is cleared before launching, so a second run finds nothing and stops at
            // the first null check.
            AutoPlayState.intent = null
            if (it != null) AutoPlayState.counter.value = AutoPlayState.counter.value + 1
        }?.let { Intent(it).also { i ->
            val returnRoute = i.getStringExtra("returnRoute")
            // This works on a copy, so the queued intent itself is not changed. A missing, empty
            // or blank extra such as "  " becomes "home".
            if (returnRoute == null || returnRoute.isBlank()) i.putExtra("returnRoute", "home")
        } }
        if (playIntent == null) return

        FocusMemory.pendingBreadcrumb = "home"

        // context must be a ComponentActivity, or this cast throws ClassCastException.
        val applicationContext = (context as ComponentActivity).applicationContext
        val current = EntryPointAccessors.fromApplication(applicationContext, AppConstants::class.java)
            .activePlaybackStore()
        val recovery = PlaybackRecovery.resolveRecovery(
            playbackStore = current,
            streamType = playIntent.getStringExtra("streamType"),
            streamId = playIntent.getStringExtra("streamId"),
        )

        if (recovery.recoveringFromDeath) {
            Log.e("AdbPlayGate", "PROCESS_DEATH_STALE — unexpected pop; continuing autoplay")
        }

        // For example, if the queued flags are NEW_TASK plus SINGLE_TOP, only SINGLE_TOP is left
        // after the mask below.
        val launchIntent = Intent(playIntent).apply {
            setClass(host, PlayerActivity::class.java)
            // Open the player without starting a new task or clearing the current one
            flags = flags and
                (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK).inv()
            recovery.session?.let { session ->
                PlaybackRecovery.putSessionExtras(this, session)
                FocusMemory.updatePlayerNavArgs(session)
            }
        }

        Log.i(
            "AdbPlayGate",
            "launching queued play streamId=${launchIntent.getStringExtra("streamId")} fromRoute=$returnRoute recover=${recovery.recover}",
        )
        launcher.launch(launchIntent)
    }
}
