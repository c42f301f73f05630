package app.home

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ApplicationProvider
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.image.CronetImageLoader
import app.player.ui.HeroAdCarousel
import com.drareza.SnapshotApplier
import com.drareza.data.repository.HeroAdRepository
import com.drareza.network.CronetManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Hero ads: HeroAdRepository builds each screen's ad from its local backdrop URL (no request);
 * My TV's hero carousel shows them, cycles on its own while focused, steps with the arrows and
 * opens an ad's target on OK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalTestApi::class)
class HeroAdsTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun heroAdsFromLocalUrlsCycleAndOpen() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val repo = HeroAdRepository()
        val screens = listOf("home", "movies", "series")
        val ads = runBlocking {
            screens.mapIndexed { i, s ->
                val ad = repo.getAdsForScreen(s).ads.single()
                ad.copy(id = i + 1L, title = "Ad $s", actionType = "movie_detail", actionTarget = "60$i")
            }
        }
        // each screen has its own backdrop, built locally under the promotions CDN path
        assertEquals(3, ads.map { it.backdropUrl }.distinct().size)
        assertTrue(ads.all { it.backdropUrl.contains("/promotions/hero_ads/") })
        assertEquals(ads[0].backdropUrl, runBlocking { repo.getAdsForScreen("unknown").ads.single().backdropUrl })

        val cronet = CronetManager()
        cronet.initialize(app)
        val loader = CronetImageLoader(app, cronet)
        // The backdrops are loaded once before the screen is composed, so every later getImage
        // (the slides, the carousel's preload of the next ad) is answered on the composing thread
        // from the loader's memory cache (or refused by its memory guard before any switch). No
        // image load then completes on an IO thread while the paused test clock steps the
        // carousel: such a resume runs on that thread (the test dispatcher is unconfined) and
        // recomposes there at a moment the clock does not decide.
        runBlocking { ads.forEach { runCatching { loader.getImage(it.backdropUrl, 960, 540) } } }
        val opened = mutableListOf<String>()
        compose.mainClock.autoAdvance = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            HeroAdCarousel(ads, loader, 3000L, { openHeroAd(it, {}, { id -> opened += id }, {}) }, Modifier.fillMaxWidth().height(200.dp).testTag("hero"))
        }
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Ad home").assertExists()
        // not focused: it stays
        compose.mainClock.advanceTimeBy(4000)
        compose.onNodeWithText("Ad home").assertExists()

        compose.onNodeWithTag("hero").requestFocus()
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithTag("hero").assertIsFocused()
        compose.mainClock.advanceTimeBy(3400)
        compose.onNodeWithText("Ad movies").assertExists()
        compose.mainClock.advanceTimeBy(3000)
        compose.onNodeWithText("Ad series").assertExists()
        compose.mainClock.advanceTimeBy(3000)
        compose.onNodeWithText("Ad home").assertExists()

        compose.onNodeWithTag("hero").performKeyInput { pressKey(Key.DirectionLeft) }
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Ad series").assertExists()
        compose.onNodeWithTag("hero").performKeyInput { pressKey(Key.DirectionCenter) }
        compose.mainClock.advanceTimeBy(500)
        assertEquals(listOf("602"), opened)
        assertNotEquals(ads[0].backdropUrl, ads[2].backdropUrl)
    }
}
