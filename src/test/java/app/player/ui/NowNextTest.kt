package app.player.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import app.epg.EpgNowNextFetcher
import com.drareza.SnapshotApplier
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Now/next of a live channel: the stand-in's now_next document for a channel, read as the app
 * reads it (EpgNowNextFetcher over the Cronet client), drawn by NowNextContent; and the time and
 * fallback rules the section rests on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NowNextTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val savedZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(savedZone)
    }

    @Test
    fun channelShowsWhatIsOnNowAndNext() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val cronet = CronetManager()
        cronet.initialize(app)
        val client = CronetApiClient(cronet, ActivityTracker(CredentialsManager(app)))
        // Channel One's now/next URL as the catalogue gives it (epg_nn_url).
        val body = runBlocking {
            client.get("https://epg.example/epg/1001/now_next.json", EpgNowNextFetcher.headers).body
        }
        val nowNext = EpgNowNextFetcher.parseNowNext(body)
        val now = System.currentTimeMillis() / 1000L
        assertTrue(nowNext.nowStartEpoch!! <= now && now < nowNext.nowStopEpoch!!)
        assertEquals(nowNext.nowStopEpoch, nowNext.nextStartEpoch)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            NowNextContent("Channel One", nowNext.nowTitle!!, nowNext.nextTitle!!, nowNext.nowStartEpoch, nowNext.nextStartEpoch, Modifier)
        }
        compose.waitForIdle()
        compose.onNodeWithText("Channel One").assertExists()
        compose.onNodeWithText("Now").assertExists()
        compose.onNodeWithText("Next").assertExists()
        compose.onNodeWithText(nowNext.nowTitle!!).assertExists()
        compose.onNodeWithText(nowNext.nextTitle!!).assertExists()
        // The stand-in's slots start on the hour: "9am" style, no minutes.
        compose.onNodeWithText(formatTime(nowNext.nowStartEpoch)!!).assertExists()
        assertTrue(formatTime(nowNext.nowStartEpoch)!!.matches(Regex("\\d{1,2}(am|pm)")))
    }

    @Test
    fun missingProgrammesShowTheirFallbacks() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { NowNextContent("Harbour TV", "  ", "", null, null, Modifier) }
        compose.waitForIdle()
        // No time and a blank title: the now slot reads "Live now", the next slot an em dash.
        compose.onNodeWithText("Live now").assertExists()
        compose.onNodeWithText("\u2014").assertExists()
    }

    @Test
    fun timesAreTwelveHourWithoutZeroHour() {
        assertEquals("12am", formatTime(86_400L))            // 00:00
        assertEquals("9:05pm", formatTime(21 * 3600L + 300L)) // 21:05
        assertEquals("12pm", formatTime(12 * 3600L))         // noon
        assertEquals("1:30pm", formatTime(13 * 3600L + 1800L))
        assertNull(formatTime(0L))
        assertNull(formatTime(null))
    }
}
