package app.livetv

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.platform.app.InstrumentationRegistry
import app.browse.AppStart
import app.core2.AppComponent
import app.navigation2.FocusMemory
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.data.profile.UserProfile
import com.drareza.network.CronetManager
import com.drareza.player.MiniPreviewLimiter
import com.drareza.ui.screens.player.PlayerHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/**
 * A normal hold of OK on a programme of the guide (on past the 15th repeat, where the actions
 * open): the rest of the hold does not act in the popup; DOWN, OK then sets the reminder, and the
 * focus goes back to the guide's programme (not the bar), where OK plays the channel. On a TV:
 * StartRun's configuration, out of touch mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class ProgramActionHoldTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val start = AppStart(compose)

    @After fun release() {
        runCatching { ActivityController.of(start.activity).pause().stop().destroy() }
        MiniPreviewLimiter.stopAndReleaseActivePreview("test_end")
        start.release()
    }

    private fun awaitThat(what: String, test: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!test()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            start.pump(200)
        }
    }

    @Test
    fun aHoldOfOkPastTheLongPressLeavesTheActionsOpenForTheReminder() {
        BackendServer.shared().routeAllHere()
        FocusMemory.lastFocusState = null
        compose.mainClock.autoAdvance = false
        // A remote's keys leave touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        start.open()
        awaitThat("Cronet") { CronetManager.getInstance().isInitialized() }
        val component = (start.activity.application as DrareZaApp).generatedComponent() as AppComponent
        component.profileManager().switchProfile(UserProfile("7000123-01", "Ana"))
        component.credentialsManager().saveOsp1Token("tok1")
        component.credentialsManager().saveOsp2Token("tok2")
        start.navigate("livetv")
        var found: app.epg.view.ProgramGridView? = null
        awaitThat("the guide focused") { found = findGrid(start.activity.window.decorView); found?.isFocused == true && found!!.channels.isNotEmpty() }
        val grid = found!!
        grid.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1280, 600)
        start.pump(500)
        val selected = grid.getSelectionInfo()

        // OK held through 20 repeats (the actions open at the 15th), then let go.
        val down = SystemClock.uptimeMillis()
        for (repeat in 0..20) {
            start.activity.dispatchKeyEvent(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat))
            start.pump(100)
        }
        start.activity.dispatchKeyEvent(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0))
        start.pump(500)
        assertTrue("the actions stay open", start.hasText("Add to My Reminders"))
        assertFalse(start.hasText("Remove from My TV"))

        start.press(KeyEvent.KEYCODE_DPAD_DOWN)
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Reminder set", ShadowToast.getTextOfLatestToast())
        assertFalse(start.hasText("Add to My Reminders"))
        awaitThat("the guide focused again") { grid.isFocused }
        assertEquals(selected, grid.getSelectionInfo())
        // The next OK there plays the channel (the hold's key-up went to the popup).
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        awaitThat("the player") { shadowOf(start.activity).nextStartedActivity != null }
    }
}
