package app.home

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ApplicationProvider
import app.remoteconfig.RemoteConfigHolder
import app.remoteconfig.RemoteConfigManager
import com.drareza.SnapshotApplier
import com.drareza.config.RemoteConfig
import com.drareza.data.api.DeviceApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.AppMessagesManager
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import app.cache.room.EntityInsertAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import java.time.Duration

/**
 * The message centre on the backend stand-in: the device status answer carries the account's
 * messages; AppMessagesManager stores them and sends each one's receipt; the home's message centre
 * lists them, OK opens one (it counts as read), Delete takes it off the list; its buttons filter the
 * unread ones, show the support card and close it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalTestApi::class)
class MessageCenterTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var app: Application
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var creds: CredentialsManager

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        app = ApplicationProvider.getApplicationContext()
        db = EntityInsertAdapter.createDatabase(app).build()
        creds = CredentialsManager(app)
        creds.clearAll()
        creds.saveDeviceKey("dk-msg-1")
        RemoteConfigHolder.config = RemoteConfig()
    }

    @After
    fun tearDown() {
        RemoteConfigHolder.config = RemoteConfig()
        db.close()
    }

    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun receiptsSent(): Set<String> =
        app.getSharedPreferences("app_messages", Context.MODE_PRIVATE).getStringSet("receipts_sent", emptySet()) ?: emptySet()

    private fun readIds(): Set<String> =
        app.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE).getStringSet("read_message_ids", emptySet()) ?: emptySet()

    @Test
    fun deviceStatusMessagesAreListedOpenedAndTheirReceiptsSent() {
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val moshi = DrareZaMoshi.create()
        RemoteConfigManager(app, client, moshi, db.getRemoteConfigDao()).loadConfig(CoroutineScope(Dispatchers.IO))
        settle { RemoteConfigHolder.config.loginApi.messageReceipt.isNotBlank() }
        val deviceApi = DeviceApiService(client, tracker, creds)
        val messages = AppMessagesManager(app, deviceApi, creds, moshi)

        // The device status answer carries the messages; the manager keeps them and sends receipts.
        val status = runBlocking { deviceApi.getDeviceStatus("dk-msg-1", "drm-1") }.getOrThrow()
        messages.processReceivedMessages(status.data!!.messages)
        settle { receiptsSent().containsAll(listOf("msg-1", "msg-2")) }
        assertEquals(setOf("msg-1", "msg-2"), receiptsSent())
        // the stand-in received one receipt per message, for this device
        val received = BackendServer.shared().service().messageReceipts().filter { it["device_key"] == "dk-msg-1" }
        assertEquals(listOf("msg-1", "msg-2"), received.map { it["message_id"] }.sortedBy { it.toString() })
        assertEquals(1L, AppMessagesManager.getMessagesVersion(app))

        val detail = mutableStateOf<MessageDetail?>(null)
        val closed = mutableStateOf(false)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { if (!closed.value) MessageCenter(detail, onClose = { closed.value = true }) }
        compose.waitForIdle()

        // listed: both messages, unread
        compose.onNodeWithText("Welcome").assertExists()
        compose.onNodeWithText("Maintenance").assertExists()
        assertTrue(readIds().isEmpty())

        // OK on the first row opens the message; it counts as read
        compose.onNodeWithTag("message:msg-1").requestFocus()
        compose.onNodeWithTag("message:msg-1").performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        assertEquals(MessageDetail("msg-1"), detail.value)
        compose.onNodeWithTag("message_detail").assertExists()
        compose.onNodeWithText("Thanks for trying the service.").assertExists()
        assertTrue(readIds().contains("msg-1"))

        // Back on the list: Show Unread leaves the read one out, Show All brings it back; Contact
        // Support shows the support card until its Close.
        detail.value = null
        compose.onNodeWithText("Show Unread").performClick()
        compose.onNodeWithText("Welcome").assertDoesNotExist()
        compose.onNodeWithText("Show All").performClick()
        compose.onNodeWithText("Welcome").assertExists()
        compose.onNodeWithText("Contact Support").performClick()
        compose.onNodeWithText("Need help?").assertExists()
        compose.onNodeWithText("Close").performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        compose.onNodeWithText("Need help?").assertDoesNotExist()
        detail.value = MessageDetail("msg-1")
        compose.waitForIdle()

        // Delete: back to the list, without the message
        compose.onNodeWithText("Delete").performClick()
        compose.waitForIdle()
        assertNull(detail.value)
        compose.onNodeWithText("Maintenance").assertExists()
        compose.onNodeWithText("Welcome").assertDoesNotExist()
        assertTrue(
            app.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE)
                .getStringSet("deleted_message_ids", emptySet())!!.contains("msg-1")
        )
        compose.onNodeWithText("Close Messages").performClick()
        compose.waitForIdle()
        assertTrue(closed.value)
    }
}
