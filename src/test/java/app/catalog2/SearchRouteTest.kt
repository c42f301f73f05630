package app.catalog2

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.speech.RecognizerIntent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.browse.AppStart
import com.drareza.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The search routes from the start (DrareZaApp + MainActivity + the nav host, behind the licence
 * check: the test hands CredentialsManager an active device's values): search?query= shows the
 * stand-in's results for the query and opens a series, back returns to the search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class SearchRouteTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val start = AppStart(compose)

    @After
    fun release() = start.release()

    private fun awaitText(text: String) = start.awaitText(text)
    private fun pump(millis: Long) = start.pump(millis)
    private fun route(activity: MainActivity) = start.route()
    private fun startBehindTheCheck(): MainActivity = start.open()

    @Test
    fun theSearchRouteWithAQueryShowsResultsAndBackReturnsToIt() {
        val activity = startBehindTheCheck()
        activity.navController!!.navigate("search?query=harbour")
        pump(500)
        assertEquals("search?query={query}", route(activity))

        // The query from the route is searched: series, live channels.
        awaitText("Harbour Lights")
        awaitText("TV Series (1)")
        assertTrue(compose.onAllNodesWithText("Harbour TV", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())

        // The series card opens its detail; back returns to the search with the query's results.
        compose.onAllNodesWithText("Harbour Lights", useUnmergedTree = true)[0].performClick()
        pump(1_000)
        assertEquals("series_detail/{seriesId}", route(activity))
        assertEquals("501", activity.navController!!.currentBackStackEntry?.arguments?.getString("seriesId"))
        activity.onBackPressedDispatcher.onBackPressed()
        pump(1_000)
        assertEquals("search?query={query}", route(activity))
        awaitText("Harbour Lights")
    }

}
