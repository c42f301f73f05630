package app.navigation2

import androidx.navigation.NavController

/**
 * Detects the B2C token becoming null and shows the auto-logout modal.
 */
internal class AutoLogoutCheckJob(
    private val navController: NavController,
    private val isLoggedIn: androidx.compose.runtime.MutableState<Boolean>,
    private val autoLogoutShown: androidx.compose.runtime.MutableState<Boolean>,
    private val autoLogoutModalVisible: androidx.compose.runtime.MutableState<Boolean>,
) {
    fun run() {
        // Reset when token comes back (re-login)
        if (!isLoggedIn.value) { autoLogoutShown.value = false; return }
        // autoLogoutShown latches after the first modal, so credentials are cleared once per
        // logged-out spell. Only the logged-in check above resets it.
        if (autoLogoutShown.value) return
        val currentRoute = navController.currentBackStackEntry?.destination?.route
        // Don't auto-logout if already on login/welcome (normal logout flow)
        if (currentRoute == "login" || currentRoute == "welcome") {
            android.util.Log.d("DrareZaNavHost", "B2C token null while on login flow - ignoring auto-logout modal")
            return
        }
        // The latch is set before cleanup, so later runs while still logged out stop at the check
        // above.
        autoLogoutShown.value = true
        com.drareza.data.repository.CredentialRefreshManager.getInstance().clearAllCredentials()
        com.drareza.player.UnifiedPlayerPool.clearPool()
        autoLogoutModalVisible.value = true
    }
}
