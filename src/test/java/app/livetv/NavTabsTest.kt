package app.livetv

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.image.CronetImageLoader
import app.navigation2.NavRouteContent
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The navigation bar of the live TV and live sports destinations, as the graph builds them
 * (NavRouteContent 6 and 7, their view models from the app component's factory): each tab leads
 * to its route.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class, qualifiers = "w1280dp-h720dp-land")
class NavTabsTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /** An activity with the app's Hilt activity component, as MainActivity has (test support). */
    class HostActivity : ComponentActivity(), GeneratedComponentManagerHolder {
        private val manager by lazy { ActivityComponentManager(this) }
        override fun componentManager(): ActivityComponentManager = manager
        override fun generatedComponent(): Any = manager.generatedComponent()
        override val defaultViewModelProviderFactory
            get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
    }

    private fun pump() {
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
        }
        compose.waitForIdle()
    }

    @Test
    fun everyTabOfLiveTvAndLiveSportsLeadsToItsRoute() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        val images: CronetImageLoader =
            EntryPointAccessors.fromApplication(app, DrareZaApp.AppEntryPoint::class.java).networkModuleManual()
        lateinit var nav: NavHostController
        val others = listOf(
            "home", "my_tv", "movies", "series", "streams_247", "adult", "italia", "search", "settings", "profile_selector",
        )
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "live_sport") {
                composable("livetv") { NavRouteContent(nav, images, 6).invoke(this, it) }
                composable("live_sport") { NavRouteContent(nav, images, 7).invoke(this, it) }
                others.forEach { route -> composable(route) { Text("route $route") } }
            }
        }
        pump()
        fun route() = nav.currentDestination?.route

        // Live sports: its own tab stays; TV Channels opens live TV.
        compose.onNodeWithText("Sports Events").performSemanticsAction(SemanticsActions.OnClick)
        pump()
        assertEquals("live_sport", route())
        compose.onNodeWithText("TV Channels").performSemanticsAction(SemanticsActions.OnClick)
        pump()
        assertEquals("livetv", route())

        // Live TV: every labelled tab and button, back to live TV after each.
        val tabs = listOf(
            "My TV" to "my_tv", "Movies" to "movies", "Series" to "series", "Sports Events" to "live_sport", "18+" to "adult",
        )
        for ((label, expected) in tabs) {
            compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)
            pump()
            assertEquals(label, expected, route())
            compose.runOnIdle { nav.popBackStack() }
            pump()
            assertEquals("livetv", route())
        }
        for ((description, expected) in listOf("Renew" to "italia", "Settings" to "settings")) {
            compose.onNodeWithContentDescription(description).performSemanticsAction(SemanticsActions.OnClick)
            pump()
            assertEquals(description, expected, route())
            compose.runOnIdle { nav.popBackStack() }
            pump()
        }
        // The unlabelled ones by their place among the bar's clickables: the Home icon first, the
        // profile button after Renew, Search after Messages. (The bar has no 24/7 tab.)
        for ((index, expected) in listOf(0 to "home", 8 to "profile_selector", 10 to "search")) {
            compose.onAllNodes(hasClickAction())[index].performSemanticsAction(SemanticsActions.OnClick)
            pump()
            assertEquals("clickable $index", expected, route())
            compose.runOnIdle { nav.popBackStack() }
            pump()
            assertEquals("livetv", route())
        }
        // Its own tab does nothing.
        compose.onNodeWithText("TV Channels").performSemanticsAction(SemanticsActions.OnClick)
        pump()
        assertEquals("livetv", route())
    }
}
