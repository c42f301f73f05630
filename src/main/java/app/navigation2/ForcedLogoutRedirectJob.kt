/*
 * Handles each new positive forced-logout timestamp once: records it, starts B2C re-initialization
 * on a background IO coroutine, and navigates to home with the back stack cleared. Repeat calls
 * with an already handled timestamp do nothing.
 */
package app.navigation2

import androidx.navigation.NavController
import com.drareza.network.networkCoroutineExceptionHandler
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Redirect gate keyed on [forcedLogoutEvent]. Navigates home and triggers B2C
 * re-init when a new event fires; [lastHandledEvent] holds the last-handled timestamp.
 */
class ForcedLogoutRedirectJob(
    private val context: android.content.Context,
    private val navController: NavController,
    private val forcedLogoutEvent: androidx.compose.runtime.MutableState<Long>,
    private val lastHandledEvent: androidx.compose.runtime.MutableState<Long>,
) {
    fun run() {
        run {
            val event = forcedLogoutEvent.value
            // Zero or negative means no event.
            if (event <= 0L) return@run
            if (event == lastHandledEvent.value) return@run
            lastHandledEvent.value = event

            val appContext = context.applicationContext
            val entryPoint = EntryPointAccessors.fromApplication(appContext, AppConstants::class.java)
            // A fresh scope not tied to the caller's lifetime, so the re-init keeps running after
            // run returns; JailExitReinitJob logs its own failures.
            CoroutineScope(SupervisorJob() + Dispatchers.IO + networkCoroutineExceptionHandler).launch {
                JailExitReinitJob(entryPoint).run()
            }

            navController.navigate("home") {
                // popUpTo(0) inclusive drops every earlier destination.
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        }
    }
}
