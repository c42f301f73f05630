package com.drareza.debug

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.browse.AppStart
import app.core2.AppComponent
import com.drareza.DrareZaApp
import com.drareza.MainActivity
import com.drareza.SnapshotApplier
import com.drareza.crash.StreamContext
import com.drareza.network.CronetManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The content-fault debug activity with its empty report log, the debug route reached from settings' About row
 * with an acknowledged stream error report, and the off-air screen (route off_air) as the graph builds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class ContentFaultDebugTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            BackendServer.shared().routeAllHere()
        }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val appStart = AppStart(compose)

    @After
    fun release() = appStart.release()

    private fun pump(millis: Long) {
        repeat((millis / 250).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            compose.mainClock.advanceTimeBy(250)
            Thread.sleep(20)
        }
    }

    private fun start(): MainActivity {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // The unactivated TV settles on the activation screen (route login); later routes are opened from there.
        val end = System.currentTimeMillis() + 60_000
        while (activity.navController?.currentDestination?.route != "login" && System.currentTimeMillis() < end) pump(250)
        return activity
    }

    private fun shows(text: String) =
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun debugActivityShowsTheModalAndAnEmptyLog() {
        val activity = Robolectric.buildActivity(ContentFaultDebugActivity::class.java).setup().get()
        pump(1_000)
        assertTrue(shows("Content fault modal"))
        assertTrue(shows("This show had a fault, so we've removed it out for now."))
        assertTrue(shows("No reports yet"))
        activity.finish()
    }

    @Test
    fun aReportedStreamErrorIsListedAcknowledgedBehindSettingsAbout() {
        val activity = appStart.open()
        val component = ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent
        // The active device's ACS access (handed over by the test, as after an activation).
        component.credentialsManager().saveAcsCredentials("https://acs.example", null, "acs-token", "a1b2c3d4e5f60718", false, false)
        // The report goes out over Cronet, which the app starts in the background; the stand-in acknowledges it and the
        // answer is kept in stream_error_ack.
        val end = System.currentTimeMillis() + 60_000
        while (!CronetManager.getInstance().isInitialized() && System.currentTimeMillis() < end) appStart.pump(200)
        component.streamErrorReporter().reportContentFault(StreamContext(streamId = "s-4242", contentName = "Fault Movie"), "decoder stalled")
        val acks = component.streamErrorAckStore.get().dao
        while (runBlocking { acks.getLatest() }.none { it.streamId == "s-4242" } && System.currentTimeMillis() < end) appStart.pump(200)

        // Settings, About: the debug route lists the report, acknowledged.
        appStart.navigate("settings")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("About"))
        compose.onNode(hasText("About") and hasClickAction()).performClick()
        appStart.awaitRoute("content_fault_debug")
        assertEquals("content_fault_debug", appStart.route())
        appStart.awaitText("Fault Movie \u00b7 s-4242")
        val row = hasParent(hasAnyChild(hasText("Fault Movie \u00b7 s-4242")))
        assertTrue(compose.onAllNodes(hasText("acknowledged") and row, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        activity.finish()
    }

    @Test
    fun offAirRouteShowsTheChannelAndContinuesToMyTv() {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        val activity = start()
        // The account's email (the unactivated start keeps none; test code hands it over).
        (app.generatedComponent() as AppComponent).credentialsManager().saveEmail("viewer@mail.example")
        activity.runOnUiThread { activity.navController!!.navigate("off_air?channelName=Sport%20One%20HD&streamId=101") }
        pump(1_000)
        assertTrue(activity.navController!!.currentDestination!!.route!!.startsWith("off_air"))
        assertTrue(shows("Channel off air"))
        assertTrue(shows("Sport One HD"))
        assertTrue(shows("101"))
        assertTrue(shows("viewer@mail.example"))

        compose.onNodeWithText("Continue", useUnmergedTree = true).performClick()
        pump(1_000)
        assertEquals("my_tv", activity.navController?.currentDestination?.route)
    }
}
