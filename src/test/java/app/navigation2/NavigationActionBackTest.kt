package app.navigation2

import android.app.Application
import android.content.Context
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The back key's navigation (NavigationAction 21) and the menu's way to a screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationActionBackTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun navController(start: String): NavHostController {
        val nav = NavHostController(context)
        nav.navigatorProvider.addNavigator(ComposeNavigator())
        nav.graph = nav.createGraph(startDestination = start) {
            for (route in listOf("welcome", "login", "preparing", "update", "renewing", "home", "movies", "search", "settings")) {
                composable(route) {}
            }
        }
        return nav
    }

    private fun back(nav: NavHostController): Any? = NavigationAction(nav, 21).invoke()

    @Test
    fun backIsNotHandledOnTheStartAndGateRoutes() {
        for (route in listOf("welcome", "login", "preparing", "update", "renewing", "home")) {
            val nav = navController(route)
            assertEquals(route, false, back(nav))
            assertEquals(route, nav.currentDestination?.route)
        }
    }

    @Test
    fun aMenuScreenGoesBackToHome() {
        val nav = navController("home")
        // Menu entry 28 opens movies in place of home.
        NavigationAction(nav, 28).invoke()
        assertEquals("movies", nav.currentDestination?.route)
        assertEquals(null, nav.previousBackStackEntry)

        assertEquals(true, back(nav))
        assertEquals("home", nav.currentDestination?.route)
    }

    @Test
    fun searchPopsToWhereItWasOpenedOrGoesHome() {
        val nav = navController("settings")
        nav.navigate("search")
        assertEquals(true, back(nav))
        assertEquals("settings", nav.currentDestination?.route)

        val alone = navController("search")
        assertEquals(true, back(alone))
        assertEquals("home", alone.currentDestination?.route)
    }
}
