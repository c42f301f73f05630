package com.drareza

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import java.io.File
import java.time.Duration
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
@Config(application = DrareZaApp::class)
class StartRun {

    @Test
    fun start() {
        val server = BackendServer.shared().routeAllHere()
        try {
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

    private fun press(activity: MainActivity, key: String) {
        if (key.startsWith("text:")) {
            val events = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents(key.removePrefix("text:").toCharArray()) ?: emptyArray()
            events.forEach { activity.dispatchKeyEvent(it) }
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
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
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
        view.draw(Canvas(bitmap))
        val name = "%02d-%s.png".format(index, label.replace(Regex("[^A-Za-z0-9]"), "_"))
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val route = activity.navController?.currentBackStackEntry?.destination?.route
        println("START $index $label -> route=$route screen=${File(dir, name).path}")
    }
}
