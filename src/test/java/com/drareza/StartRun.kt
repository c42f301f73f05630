package com.drareza

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import app.core2.ServiceProvider
import app.navigation2.WelcomeNavigationAction
import app.profile.ProfileDecisionViewModel
import app.remoteconfig.RemoteConfigHolder
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer

/**
 * The start command (not part of the test suite; run it by name):
 *   mvn -o test -Dtest=StartRun -Dkeys="DOWN DOWN CENTER BACK" [-Dshot.dir=shots]
 * It does the TV's part and no more: starts the backend stand-in on 127.0.0.1 and routes the app's
 * hosts to it, opens DrareZaApp and MainActivity from the launcher intent, then presses each key
 * (UP DOWN LEFT RIGHT CENTER ENTER BACK MENU, or text:abc to type abc), lets the UI settle, writes
 * a PNG of the screen after the start and after each key, and prints the current route.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A 1080p television held landscape: 960 x 540 dp at xhdpi is 1920 x 1080 px.
@Config(application = DrareZaApp::class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartRun {

    @Test
    fun start() {
        val server = BackendServer.shared().routeAllHere()
        try {
            // A TV has an ANDROID_ID (the device key falls back to it where MediaDRM is missing).
            val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<DrareZaApp>()
            android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
            val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
            val shots = File(System.getProperty("shot.dir", "shots")).apply { mkdirs() }
            settle()
            report(activity, shots, 0, "start")
            val keys = System.getProperty("keys", "").split(' ').filter { it.isNotBlank() }
            keys.forEachIndexed { i, key ->
                press(activity, key)
                settle()
                report(activity, shots, i + 1, key)
            }
        } finally {
            server.close()
        }
    }

    /** A TV delivers the keys to the window with the focus: an open dialog's, else the activity's. */
    private fun focused() = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun press(activity: MainActivity, key: String) {
        val target: (KeyEvent) -> Boolean = focused()?.let { d -> { e: KeyEvent -> d.dispatchKeyEvent(e) } } ?: activity::dispatchKeyEvent
        if (key.startsWith("text:")) {
            val events = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents(key.removePrefix("text:").toCharArray()) ?: emptyArray()
            events.forEach { target(it) }
            return
        }
        val code = when (key.uppercase()) {
            "UP" -> KeyEvent.KEYCODE_DPAD_UP
            "DOWN" -> KeyEvent.KEYCODE_DPAD_DOWN
            "LEFT" -> KeyEvent.KEYCODE_DPAD_LEFT
            "RIGHT" -> KeyEvent.KEYCODE_DPAD_RIGHT
            "CENTER" -> KeyEvent.KEYCODE_DPAD_CENTER
            "ENTER" -> KeyEvent.KEYCODE_ENTER
            "BACK" -> KeyEvent.KEYCODE_BACK
            "MENU" -> KeyEvent.KEYCODE_MENU
            else -> error("unknown key $key")
        }
        val now = SystemClock.uptimeMillis()
        target(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        target(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
    }

    /** Lets the main looper run (its clock advancing) while background work reaches the stand-in. */
    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
        }
    }

    private fun report(activity: MainActivity, dir: File, index: Int, label: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // An open dialog's window is drawn over the screen, centred as the TV shows it.
        focused()?.window?.decorView?.let { d ->
            canvas.translate((bitmap.width - d.width) / 2f, (bitmap.height - d.height) / 2f)
            d.draw(canvas)
        }
        val name = "%02d-%s.png".format(index, label.replace(Regex("[^A-Za-z0-9]"), "_"))
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val route = activity.navController?.currentBackStackEntry?.destination?.route
        println("START $index $label -> route=$route screen=${File(dir, name).path}")
    }
}

/**
 * The start from the launcher: DrareZaApp and MainActivity against the backend stand-in,
 * which never activates a device, so the TV ends on the activation screen and stays there.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DrareZaApp::class)
class StartTest {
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

    /** UpdateChecker is a process singleton made with the first test's context: this start gets its own. */
    @org.junit.Before
    fun freshUpdateChecker() {
        val field = app.update.UpdateChecker::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as app.update.UpdateChecker?)?.stopPeriodicChecks()
        field.set(null, null)
    }

    /** The nav host hydrates ProfileGate's statics from this test's app: they go back to their start values. */
    @org.junit.After
    fun releaseProfileGate() {
        app.player.ui.ProfileGate.profileStore = null
        app.player.ui.ProfileGate.pinRequiredState.value = false
        app.player.ui.ProfileGate.profilesState.value = emptySet<String>()
    }

    /** Lets the main looper run, its clock advancing, while background work reaches the stand-in. */
    private fun pump(millis: Long) {
        repeat((millis / 250).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            // With the rule, compositions run on its clock: frames and effect delays advance with it.
            compose.mainClock.advanceTimeBy(250)
            Thread.sleep(20)
        }
    }

    private fun awaitRoute(activity: MainActivity, route: String, timeoutMs: Long): String? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (activity.navController?.currentDestination?.route == route) break
            pump(500)
        }
        return activity.navController?.currentDestination?.route
    }

    private fun textMatching(re: Regex) = SemanticsMatcher("text matching $re") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { re.matches(it.text) } == true
    }

    @Test
    fun unactivatedTvShowsItsActivationCodeAndKeepsWaiting() {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()

        assertEquals("login", awaitRoute(activity, "login", 90_000))
        pump(3_000)
        assertTrue(compose.onAllNodesWithText("Waiting for activation...", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        // The device code, 4-4 ("ABCD-1234").
        val code = Regex("[A-Z0-9]{4}-[A-Z0-9]{4}")
        val shownCode = compose.onAllNodes(textMatching(code), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.map { it.text }.first { code.matches(it) }
        // The QR code on the screen holds the activation URL with that device key.
        val view = activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        val qr = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(shot.width, shot.height, pixels))),
            mapOf(DecodeHintType.TRY_HARDER to true),
        ).text
        assertEquals(RemoteConfigHolder.config.web.activation + "?device_key=" + shownCode.replace("-", ""), qr)

        // The stand-in keeps answering "pending": the screen stays, polling the device status.
        val polls = Regex("poll #(\\d+)")
        fun poll() = compose.onAllNodes(textMatching(Regex(".*poll #\\d+.*")), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.firstNotNullOf { polls.find(it.text) }.groupValues[1].toInt()
        val first = poll()
        pump(10_000)
        assertEquals("login", activity.navController?.currentDestination?.route)
        assertTrue("polls: $first -> ${poll()}", poll() > first)
    }
}
