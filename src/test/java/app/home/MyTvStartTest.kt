package app.home

import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import com.drareza.DrareZaApp
import com.drareza.StartHarness
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Route my_tv from the start (MainActivity from the launcher, then "my_tv" as the nav bar's My TV
 * tab opens it), behind the licence check (test code hands the device key over): the
 * parental-controls promo lies over the home and its Continue opens PinSetupActivity; the messages
 * the device status delivered (their receipts sent) wait in the message centre, the newest unread
 * one open; Back lists both in the inbox and OK on the other one opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
@OptIn(ExperimentalTestApi::class)
class MyTvStartTest : StartHarness() {
    @Test
    fun myTvShowsThePromoThenTheNewestUnreadMessage() {
        val (controller, nav) = openAtLogin()
        val activity = controller.get()

        // An activated device's status answer carries the account's messages (AuthRepository hands
        // them to AppMessagesManager); the device key is the test's.
        val deviceKey = "dk-mytv-1"
        credentials.saveDeviceKey(deviceKey)
        val status = runBlocking { component.deviceApiService.get().getDeviceStatus(deviceKey, "drm-1") }.getOrThrow()
        component.appMessagesManager.get().processReceivedMessages(status.data!!.messages)
        fun receipts() = BackendServer.shared().service().messageReceipts().filter { it["device_key"] == deviceKey }.map { it["message_id"] }
        val receiptsEnd = System.currentTimeMillis() + 20_000
        while (receipts().size < 2 && System.currentTimeMillis() < receiptsEnd) pump(250)
        assertEquals(setOf("msg-1", "msg-2"), receipts().toSet())

        activity.runOnUiThread { nav.navigate("my_tv") }
        pump(2_000)
        assertEquals("my_tv", route(activity))

        // The promo lies over the home; OK on its Continue opens the PIN set-up.
        assertTrue(shown("Better Parental Controls"))
        compose.onNodeWithText("Continue").performKeyInput { pressKey(Key.DirectionCenter) }
        pump(1_000)
        assertFalse(shown("Better Parental Controls"))
        assertEquals(PinSetupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // On entry the newest unread message (msg-2) was opened in the message centre; not yet read.
        assertTrue(shown("Short maintenance on Sunday"))
        assertTrue(shown("Mark as Read"))
        val read = app.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE).getStringSet("read_message_ids", emptySet())!!
        assertTrue(read.isEmpty())

        // Back to the inbox: both messages listed; OK on the other one (msg-1) opens it, now read.
        activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        pump(1_000)
        assertTrue(shown("Welcome") && shown("Maintenance") && !shown("Short maintenance on Sunday"))
        compose.onNodeWithTag("message:msg-1").requestFocus()
        compose.onNodeWithTag("message:msg-1").performKeyInput { pressKey(Key.DirectionCenter) }
        pump(1_000)
        assertTrue(shown("Thanks for trying the service."))
        assertTrue(app.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE).getStringSet("read_message_ids", emptySet())!!.contains("msg-1"))
        controller.pause().stop().destroy()
    }
}
