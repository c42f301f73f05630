/*
 * Packages one welcome-overlay button action as a plain () -> Unit, chosen by mode. The meaning of
 * actionState depends on mode: InstallAssistant expects it to hold a () -> Unit to run.
 * OpenSupport and Dismiss expect a Boolean flag that they set to false to hide the overlay.
 * Passing a state of the wrong type fails the unchecked cast at run time.
 */
package app.player.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.player.di.QIEntryPoint
import com.drareza.network.networkCoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WelcomeOverlayAction(
  private val mode: WelcomeOverlayActionMode,
  private val context: Context,
  private val actionState: MutableState<*>
) : () -> Unit {
  @Suppress("UNCHECKED_CAST")
  override fun invoke() {
    when (mode) {
      WelcomeOverlayActionMode.InstallAssistant -> {
        // Run the stored action, then explain how to start a voice search
        (actionState.value as () -> Unit)()
        // The hint is shown after the stored action returns.
        Toast.makeText(
          context,
          "Press and hold the mic button on your remote, then say what you're looking for",
          Toast.LENGTH_LONG
        )
          .show()
      }
      WelcomeOverlayActionMode.OpenSupport -> {
        (actionState as MutableState<Boolean>).value = false
        val appCtx =
          context.applicationContext
        // The Hilt entry point is looked up from the application context, so any Context passed in
        // works.
        val entryPoint =
          dagger.hilt.android.EntryPointAccessors.fromApplication(
            appCtx,
            QIEntryPoint::class.java
          )
        // launch returns at once; launchTaggedPlayer runs in this new scope, and uncaught failures
        // go to networkCoroutineExceptionHandler.
        CoroutineScope(Y4.C_2.b() + Y4.L_2.b + networkCoroutineExceptionHandler).launch {
          entryPoint.launchTaggedPlayer()
        }
      }
      WelcomeOverlayActionMode.Dismiss -> {
        // apply writes the flag in the background; it is saved before the overlay is hidden, so
        // the overlay counts as shown even if the process ends soon after.
        context
          .getSharedPreferences("drareza_welcome", Context.MODE_PRIVATE)
          .edit()
          .putBoolean("welcome_overlay_shown_v3", true)
          .apply()
        (actionState as MutableState<Boolean>).value = false
      }
    }
  }
}

/**
 * Each constant selects one branch of invoke and fixes the type actionState must hold.
 */
internal enum class WelcomeOverlayActionMode {
  InstallAssistant,
  OpenSupport,
  Dismiss
}
