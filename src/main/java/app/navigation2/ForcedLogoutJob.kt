package app.navigation2

import androidx.navigation.NavController

/**
 * Processes forced-logout events with immediate session cleanup.
 */
internal class ForcedLogoutJob(
    private val navController: NavController,
    private val forcedLogoutEvent: androidx.compose.runtime.MutableState<Long>,
    private val lastForcedLogoutEvent: androidx.compose.runtime.MutableState<Long>,
    private val logoutModalVisible: androidx.compose.runtime.MutableState<Boolean>,
) {
    fun run() {
        val eventTime = forcedLogoutEvent.value
        if (eventTime <= 0L) return
        // An event is a positive timestamp. A value equal to the last handled one was already
        // processed, so each event is handled once.
        if (eventTime == lastForcedLogoutEvent.value) return
        lastForcedLogoutEvent.value = eventTime

        android.util.Log.w("DrareZaNavHost", "=== FORCED LOGOUT EVENT: $eventTime ===")

        // Handle immediate cleanup
        com.drareza.player.UnifiedPlayerPool.clearPool()
        com.drareza.data.repository.CredentialRefreshManager.getInstance().resetForcedLogoutEvent()

        // Check current screen
        val currentRoute = navController.currentBackStackEntry?.destination?.route
        val isLoginScreen = currentRoute == "login"
        val isWelcomeScreen = currentRoute == "welcome"

        if (isLoginScreen) {
            // Already on login screen - nothing to do
            return
        }

        if (isWelcomeScreen) {
            // Forced logout on WELCOME screen: take the user to the LOGIN screen
            // so the device key can be linked.
            android.util.Log.w("DrareZaNavHost", "Forced logout on WELCOME — navigating to LOGIN for device-key link")
            navController.navigate("login") {
                launchSingleTop = true
                // popUpTo(0) with inclusive clears the whole back stack, so back cannot return to
                // welcome.
                popUpTo(0) { inclusive = true }
            }
            return
        }

        // Any other screen - show the logout modal
        logoutModalVisible.value = true
    }
}
