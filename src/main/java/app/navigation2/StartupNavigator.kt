package app.navigation2

import androidx.navigation.NavController

/** The start-up and back navigations the Java actions call. */
object StartupNavigator {
    /** To home, with nothing left below it (as NavHostKt.resetToStart). */
    @JvmStatic
    fun navigateToHome(navController: NavController) {
        navController.navigate("home") {
            popUpTo(0) { inclusive = true }
            launchSingleTop = true
        }
    }

    /**
     * To the default destination, home, replacing the home entry below if there is one (the
     * menu's screens are reached with popUpTo("home"), so this is their way back).
     */
    @JvmStatic
    fun navigateToDefault(navController: NavController) {
        navController.navigate("home") {
            popUpTo("home") { inclusive = true }
            launchSingleTop = true
        }
    }

    /** To the forced-update screen, once. */
    @JvmStatic
    fun navigateToUpdate(navController: NavController) {
        navController.navigate("update") {
            launchSingleTop = true
        }
    }
}
