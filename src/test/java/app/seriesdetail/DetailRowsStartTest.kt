package app.seriesdetail

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import app.browse.AppStart
import app.core2.AppComponent
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.data.profile.UserProfile
import favorites.ContentType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/**
 * The detail pages' rows from the start (DrareZaApp + MainActivity + nav host, behind the licence
 * check): a series shows People Also Watched and its cast rows, OK on a title opens it and a held
 * OK on a movie adds it to My TV; "See N more" on a cast row opens the person.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class DetailRowsStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()
    private val start = AppStart(compose)
    private val component get() = ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent

    @After
    fun release() {
        runCatching { start.controller.pause().stop().destroy() }
        start.release()
    }

    /** OK held down: the remote repeats the key-down until it is let go. */
    private fun holdOk() {
        val down = SystemClock.uptimeMillis()
        for (repeat in 0..15) start.activity.dispatchKeyEvent(KeyEvent(down, down + repeat * 50L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat))
        start.activity.dispatchKeyEvent(KeyEvent(down, down + 900L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0))
        start.pump(500)
    }

    @Test
    fun aSeriesShowsAlsoWatchedAndCastRowsOpensATitleAndAHeldOkAddsAMovie() {
        start.open()
        // The profile the welcome decision would have chosen.
        component.profileManager().switchProfile(UserProfile("7000123-01", "Ana"))
        start.navigate("series_detail/501")
        // The series' also-watched rail (its drama titles) and the cast's rows with their titles.
        start.awaitText("People Also Watched", 30_000)
        start.awaitText("Northbound")
        start.awaitText("Ada Marlowe as Role 1")

        // A held OK on a movie adds it to My TV, and says so; the page stays.
        val favorites = component.favoritesManager.get()
        start.focusOn("Small Hours")
        holdOk()
        start.pump(1_000)
        assertTrue(favorites.isFavorite("102", ContentType.MOVIE))
        assertEquals("Added to My TV", ShadowToast.getTextOfLatestToast())
        assertEquals("series_detail/{seriesId}", start.route())

        // OK on a title opens it.
        start.focusOn("Northbound")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("movie_detail/{movieId}")
        start.awaitText("A train hijacking seen from the last carriage.")
    }

    @Test
    fun seeMoreOnACastRowOpensThePerson() {
        start.open()
        start.navigate("series_detail/503")
        // The cast member has eight other titles: four show, "See 4 more" stands for the rest.
        start.awaitText("See 4 more", 30_000)
        start.focusOn("See 4 more")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("actor_detail/{personId}/{personName}")
        assertEquals(9005, start.activity.navController!!.currentBackStackEntry?.arguments?.getInt("personId"))
    }
}
