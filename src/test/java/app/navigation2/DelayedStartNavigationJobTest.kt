package app.navigation2

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The start-up countdown of route "preparing" (DelayedStartNavigationJob). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DelayedStartNavigationJobTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)

    private fun navController(): NavHostController {
        val nav = NavHostController(context)
        nav.navigatorProvider.addNavigator(ComposeNavigator())
        nav.graph = nav.createGraph(startDestination = "preparing") {
            composable("preparing") {}
            composable("home") {}
            composable("profile_selector") {}
        }
        return nav
    }

    @Test
    fun countdownRecordsTheVersionThenLeadsToTheStartRoute() = runBlocking {
        val nav = navController()
        val seconds = mutableStateOf(2)
        val isPreparing = mutableStateOf(true)
        val startRoute = mutableStateOf("profile_selector")

        DelayedStartNavigationJob(nav, seconds, prefs, isPreparing, startRoute).run()

        assertEquals(0, seconds.value)
        assertEquals(1000280, prefs.getInt("prepared_version_code", 0))
        assertFalse(isPreparing.value)
        assertEquals("profile_selector", nav.currentDestination?.route)
    }

    @Test
    fun aFinishedCountdownNavigatesAtOnceAndOnlyOnce() = runBlocking {
        val nav = navController()
        val startRoute = mutableStateOf("home")
        val job = DelayedStartNavigationJob(nav, mutableStateOf(0), prefs, mutableStateOf(true), startRoute)

        job.run()
        job.run()

        assertEquals("home", nav.currentDestination?.route)
        // launchSingleTop: a second run does not stack another "home" entry.
        assertEquals(listOf("preparing", "home"), nav.currentBackStack.value.mapNotNull { it.destination.route })
    }
}
