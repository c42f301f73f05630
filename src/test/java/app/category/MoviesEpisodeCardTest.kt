package app.category

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.browse.AppStart
import app.core2.AppComponent
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.data.profile.UserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Route movies from the start, behind the licence check: OK on the continue-watching card of a saved
 * episode (a film saved beside it) resumes that episode in the player, as Home's card does, and the
 * player returns to Movies.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class MoviesEpisodeCardTest {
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

    @After
    fun release() {
        runCatching { start.controller.pause().stop().destroy() }
        start.release()
    }

    @Test
    fun okOnTheEpisodeCardResumesTheEpisode() {
        compose.mainClock.autoAdvance = false
        start.open()
        val component = (start.activity.application as DrareZaApp).generatedComponent() as AppComponent
        // Its own account: the continue-watching row holds this test's saves alone.
        component.credentialsManager().saveAccountNumber("7000392")
        component.profileManager().switchProfile(UserProfile("7000392-01", "Ana"))
        runBlocking(Dispatchers.IO) {
            val progress = component.watchProgressRepository.get()
            // The film first: the episode, saved last, leads the row.
            progress.saveProgress("movie", "104", 60_000L, 5_400_000L, "Uncle Bernard's Boat", null)
            progress.saveProgress("episode", "501102", 400_000L, 2_640_000L, "Saved Show S1E2", null,
                seriesId = "501", tmdbId = "501", seasonNumber = 1, episodeNumber = 2)
        }
        start.navigate("movies")
        start.awaitText("Saved Show S1E2")
        start.awaitText("Uncle Bernard's Boat")

        repeat(4) { start.press(KeyEvent.KEYCODE_DPAD_DOWN) }
        start.awaitFocus("Saved Show S1E2")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The player's route (not movie_detail, "Movie not available"), for that episode, back to Movies.
        assertTrue(start.route().toString(), start.route()!!.startsWith("player/"))
        val args = start.activity.navController!!.currentBackStackEntry!!.arguments!!
        assertEquals("501_s1_e2", args.getString("streamId"))
        assertEquals(400_000L, args.getLong("startPosition"))
        assertEquals("movies", args.getString("returnRoute"))
    }
}
