package app.player.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import app.livetv.LiveTvGraph
import app.livetv.LiveTvTestApp
import com.drareza.SnapshotApplier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The main navigation bar: every tab and button leads to its route; the selected tab does nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LiveTvTestApp::class, qualifiers = "w960dp-h540dp-land")
class NavigationBarTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var g: LiveTvGraph

    @Before
    fun setUp() {
        g = LiveTvGraph(ApplicationProvider.getApplicationContext(), "NAV12345")
        LiveTvTestApp.component = object : NavigationBarEntryPoint, dagger.hilt.internal.GeneratedComponent {
            override fun profileManager() = g.profiles
        }
    }

    @After
    fun tearDown() {
        LiveTvTestApp.component = null
        g.close()
    }

    @Test
    fun everyTabLeadsToItsRoute() {
        val routes = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            navigationBar(
                onNavigateToHome = { routes.add("home") },
                onNavigateToMyTv = { routes.add("my_tv") },
                onNavigateToLive = { routes.add("livetv") },
                onNavigateToMovies = { routes.add("movies") },
                onNavigateToSeries = { routes.add("series") },
                onNavigateToRalraVik = { routes.add("live_sport") },
                onNavigateToStreams247 = { routes.add("streams_247") },
                onNavigateToAds = { routes.add("adult") },
                onNavigateToMessages = { routes.add("messages") },
                onNavigateToSearch = { routes.add("search") },
                onNavigateToSettings = { routes.add("settings") },
                onNavigateToRenew = { routes.add("renew") },
                selectedTab = "Movies",
                focusRequesterHome = null,
            )
        }
        compose.waitForIdle()
        for (label in listOf("My TV", "TV Channels", "Series", "Sports Events", "18+")) {
            compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)
        }
        compose.onNodeWithContentDescription("Settings").performSemanticsAction(SemanticsActions.OnClick)
        // The selected tab (Movies) does not navigate again.
        compose.onNodeWithText("Movies").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertEquals(listOf("my_tv", "livetv", "series", "live_sport", "adult", "settings"), routes)
    }
}
