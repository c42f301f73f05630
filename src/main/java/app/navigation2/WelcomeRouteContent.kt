package app.navigation2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.catalog.StartupTracer
import app.login.LoginScreens
import screens.DbTransactions

// Destination content: kind 0 shows the welcome screen, any other kind the login (device
// activation) screen. The callbacks are remembered and rebuilt when the flag or the controller
// changes.
class WelcomeRouteContent(
    val flag: Boolean,
    val navController: NavHostController,
    val firstState: MutableState<Boolean>,
    val secondState: MutableState<String>,
    val kind: Int,
) {
    /**
     * The entry is not read; both routes take everything from the constructor.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        when {
            kind == 0 -> {
                // Startup timing covers only the welcome branch; if welcomeScreen throws, logEnd
                // below is never reached.
                val tok = StartupTracer.startTiming("DrareZaNavHost.route.WELCOME")
                val googleSignin = remember(flag, navController) {
                    WelcomeNavigationAction(flag, navController, firstState, secondState, 0)
                }
                // The skip action is built from the controller alone, so the flag is not checked
                // here.
                val skip = remember(navController) { SecondaryNavigationAction(navController, 1) }
                val guest = remember(flag, navController) {
                    WelcomeNavigationAction(flag, navController, firstState, secondState, 1)
                }
                DbTransactions.welcomeScreen(googleSignin, { skip.invoke() }, guest)
                StartupTracer.logEnd(tok, "DrareZaNavHost.route.WELCOME")
            }
            else -> {
                // This branch records no startup timing.
                val selectProfile = remember(flag, navController) {
                    WelcomeNavigationAction(flag, navController, firstState, secondState, 3)
                }
                // The activation screen: it leaves only when the server reports the device active
                // (LoginUiState.loginSuccess), then to the profile selector, which applies a single
                // profile by itself and goes home. (WelcomeNavigationAction 2, login -> home, has
                // no caller left here: LoginScreen takes one success callback.)
                LoginScreens.LoginScreen(onLoginSuccess = selectProfile)
            }
        }
    }
}
