package com.drareza

import android.app.Activity
import android.app.AlarmManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.view.KeyEvent
import app.core2.AppComponent
import app.update.LocalDataWiper
import dagger.internal.Provider
import back.BackInterceptors
import com.drareza.network.DohVpnService
import com.drareza.ui.screens.player.PlayerActivity
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers

/** The start-up jobs of DrareZaApp and MainActivity, as the launcher starts them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class StartJobsTest : StartHarness() {

    @Test
    fun upgradeWipesLocalDataAndColdRestarts() {
        val wipe = app.getSharedPreferences("drareza_upgrade_wipe", Context.MODE_PRIVATE)
        // Version 1000270 was installed before: this start is an upgrade.
        wipe.edit().putInt("last_installed_version_code", 1000270).commit()
        app.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE).edit().putInt("prepared_version_code", 1000270).commit()
        val old = File(app.filesDir, "catalog.json").apply { writeText("{}") }
        val dataDir = File(app.applicationInfo.dataDir)

        try {
            upgradeAndRelaunch(wipe, old, dataDir)
        } finally {
            LocalDataWiper.wipeComplete = false
        }
    }

    private fun upgradeAndRelaunch(wipe: android.content.SharedPreferences, old: File, dataDir: File) {
        app.onCreate()

        // Everything local is staged for deletion; only the wipe's own flags stay.
        assertFalse(old.exists())
        assertEquals(0, app.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE).getInt("prepared_version_code", 0))
        assertEquals(1000280, wipe.getInt("last_installed_version_code", -1))
        assertTrue(wipe.getBoolean("pending_post_wipe_restart", false))
        assertTrue(dataDir.listFiles()!!.any { it.name.startsWith("wipe_trash_") })
        // The cold restart: MainActivity relaunched by an alarm 200 ms on, this process killed.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC, alarm.type)
        assertEquals(MainActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        assertEquals("cold_start", app.getSharedPreferences("device_restart_telemetry", Context.MODE_PRIVATE).getString("pending_app_restart_reason", null))

        // The relaunched process: the restart flag is consumed and the staged trash purged.
        app.onCreate()
        assertFalse(wipe.getBoolean("pending_post_wipe_restart", false))
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end && dataDir.listFiles()!!.any { it.name.startsWith("wipe_trash_") }) Thread.sleep(50)
        assertFalse(dataDir.listFiles()!!.any { it.name.startsWith("wipe_trash_") })
        // A third start of the same version wipes nothing.
        File(app.filesDir, "kept.json").writeText("{}")
        app.onCreate()
        assertTrue(File(app.filesDir, "kept.json").exists())
    }

    @Test
    fun crashHandlerAndMemoryTrims() {
        // The start's crash handlers (crash reports in front of CrashSuppressingHandler): a Compose teardown
        // crash ends there, the app goes on.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertNotNull(handler)
        handler!!.uncaughtException(Thread.currentThread(), IllegalStateException("Release should only be called once"))

        credentials.saveAcsCredentials("https://acs.example", null, "acs-token", "7000123", false, false)
        val names = component.channelNameCache().cache
        names["7000123|101"] = "News One"
        // A moderate trim keeps the caches.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
        assertEquals("News One", names["7000123|101"])
        val before = reports("acs_stream_error").size
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertTrue(names.isEmpty())
        names["7000123|101"] = "News One"
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertTrue(names.isEmpty())
        // Low and critical trims each report a memory snapshot to the support service.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && reports("acs_stream_error").size < before + 2) pump(250)
        val snapshots = reports("acs_stream_error").drop(before).map { it["body"].toString() }.filter { it.contains("memory_snapshot") }
        assertTrue(snapshots.toString(), snapshots.any { it.contains("trim_low") })
        assertTrue(snapshots.toString(), snapshots.any { it.contains("trim_critical") })
    }

    @Test
    fun apiLevel23GetsTheIncompatibleDeviceScreen() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            val activity = open().get()
            pump(1_000)
            assertTrue(shown("Device Not Compatible"))
            assertTrue(shown("Android: "))
            // No nav host: the app goes no further on this device.
            assertNull(activity.navController)
            assertTrue(shown("CLOSE APP"))
            // Back on this screen closes the app, as its button does.
            activity.onBackPressedDispatcher.onBackPressed()
            pump(250)
            assertTrue(activity.isFinishing)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun connectingScreenWhileTheImageLoaderCannotBeReached() {
        // The component can't hand out the image loader (test code makes its provider fail).
        AppComponent::class.java.getDeclaredField("cronetImageLoader").apply { isAccessible = true }
            .set(component, Provider<Any> { throw IllegalStateException("image host unreachable") })
        // Its progress indicator spins for ever: the compose clock moves only with pump.
        compose.mainClock.autoAdvance = false
        val activity = open().get()
        pump(1_000)
        assertTrue(shown("Connecting…"))
        // No nav host: the start goes no further, and nothing crashed.
        assertNull(activity.navController)
        assertFalse(shown("Waiting for activation"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backOnTheActivationScreenWithNothingBehindLeavesTheApp() {
        val (controller, nav) = openAtLogin()
        val activity = controller.get()
        // Leaving welcome for login replaced it (popUpTo welcome): nothing is behind the activation screen.
        assertNull(nav.previousBackStackEntry)
        // BACK (a focused control may take the first DOWN for a focus exit): no screen takes it, so
        // MainBackCallback hands it to the platform's default, Activity.onBackPressed. On API 31+ a TV
        // moves the launcher task back there; Robolectric's Activity.onBackPressed finishes the activity.
        var presses = 0
        while (presses < 3 && !activity.isFinishing && !shadowOf(activity).isTaskMovedToBack) {
            key(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN)
            key(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP)
            pump(500)
            presses++
        }
        assertTrue(activity.isFinishing || shadowOf(activity).isTaskMovedToBack)
        assertEquals("login", route(activity))
    }

    private fun key(activity: Activity, code: Int, action: Int) {
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(now, now, action, code, 0))
    }

    @Test
    fun backKeyAndThePreparingCountdown() {
        val (controller, nav) = openAtLogin()
        val activity = controller.get()

        // A BACK key-up without its down is dropped.
        key(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP)
        pump(250)
        assertFalse(activity.isFinishing)

        // The route "preparing": the countdown runs 30 s, records this version, then goes on.
        nav.navigate("preparing")
        assertEquals("preparing", awaitRoute(activity, 5_000) { it == "preparing" })
        pump(25_000)
        assertEquals("preparing", route(activity))
        assertEquals("home", awaitRoute(activity, 20_000) { it == "home" })
        assertEquals(1000280, app.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE).getInt("prepared_version_code", 0))

        // A screen's interceptor takes the BACK key first.
        nav.navigate("off_air?channelName=News&streamId=7")
        awaitRoute(activity, 5_000) { it?.startsWith("off_air") == true }
        var intercepted = 0
        BackInterceptors.current = BackInterceptors.Interceptor { intercepted++; true }
        try {
            key(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN)
            key(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP)
            pump(500)
            assertEquals(1, intercepted)
            assertTrue(route(activity)!!.startsWith("off_air"))
        } finally {
            BackInterceptors.current = null
        }

        // Back over a screen returns to the one below (the nav host's handler comes before MainBackCallback).
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("home", awaitRoute(activity, 5_000) { it == "home" })
    }

    @Test
    fun searchIntentsOpenTheSearchRoutePastTheStart() {
        val search = Intent(Intent.ACTION_SEARCH).putExtra("query", "Midnight")
        val (controller, nav) = openAtLogin(search)
        val activity = controller.get()
        // The activation screen is not left for a search.
        pump(1_000)
        assertEquals("login", route(activity))

        // Past the start (home), the query opens search and fills its field.
        nav.navigate("home") { popUpTo(0) { inclusive = true } }
        assertEquals("search", awaitRoute(activity, 10_000) { it == "search" })
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !shown("Midnight")) pump(250)
        assertTrue(shown("Midnight"))

        // Media-play-from-search and assist while the app runs: the search takes the new query.
        controller.newIntent(Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "Harbour"))
        val end2 = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end2 && !shown("Harbour")) pump(250)
        assertTrue(shown("Harbour"))
        nav.navigate("home") { popUpTo(0) { inclusive = true } }
        awaitRoute(activity, 5_000) { it == "home" }
        controller.newIntent(Intent(Intent.ACTION_ASSIST).putExtra(Intent.EXTRA_TEXT, "Lighthouse"))
        assertEquals("search", awaitRoute(activity, 10_000) { it == "search" })
        val end3 = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end3 && !shown("Lighthouse")) pump(250)
        assertTrue(shown("Lighthouse"))
    }

    @Test
    fun secureDnsAsksTheVpnConsentAndStartsTheServiceWhenGiven() {
        app.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE).edit().putBoolean("doh_vpn_enabled", true).commit()
        val consent = Intent("com.android.vpndialogs.ConfirmDialog")
        ShadowVpnService.setPrepareResult(consent)
        try {
            shadowOf(app).clearStartedServices()
            val activity = open().get()
            // The first frame's work (or its 3 s fallback) asks for the consent.
            pump(3_500)
            val asked = shadowOf(activity).nextStartedActivityForResult
            assertNotNull(asked)
            assertEquals(consent.action, asked.intent.action)
            assertNull(shadowOf(app).nextStartedService)

            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
            pump(250)
            assertEquals(DohVpnService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        } finally {
            ShadowVpnService.reset()
        }
    }

    @Test
    fun browseStateReleasedForThePlayerComesBackOnReturn() {
        val controller = openAtLogin().first
        val browse = EntryPointAccessors.fromActivity(controller.get(), MainActivity.MainEntryPoint::class.java).browseStateManager()
        var restored = 0
        browse.register({}, { restored++ })
        // The player comes to the front: the browse screens give up their heavy state ...
        ReflectionHelpers.setStaticField(PlayerActivity::class.java, "isForegroundResumed", true)
        controller.pause().stop()
        assertTrue(browse.isReleasedForPlayback)
        // ... and get it back when the player is left.
        ReflectionHelpers.setStaticField(PlayerActivity::class.java, "isForegroundResumed", false)
        controller.restart().resume()
        assertFalse(browse.isReleasedForPlayback)
        assertEquals(1, restored)
    }

    @Test
    fun remoteSupportHeartbeatStartsWithTheFirstFrame() {
        // Behind the check: the device status gave this device its ACS settings (test code).
        // (handed after the start: the unactivated start's login check clears whatever it finds)
        val controller = openAtLogin().first
        val activity = controller.get()
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAcsCredentials("https://acs.example", null, "acs-token", "7000123", false, false)
        // The first frame's work (or its 3 s fallback) starts it.
        pump(3_500)
        assertTrue(activity.heartbeatEnabled.value)
        assertNotNull(activity.heartbeatManager)
        // Back in the foreground it beats at once: the stand-in gets the heartbeat with the device's identity.
        val before = reports("acs_heartbeat").size
        controller.pause().resume()
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && reports("acs_heartbeat").size == before) pump(250)
        val beat = reports("acs_heartbeat").drop(before).first()["body"] as Map<*, *>
        assertEquals("a1b2c3d4e5f60718", beat["device_key"])
        assertEquals("10.0.0280 Teal Drift", beat["app_version"])
        // Out of the foreground the heartbeat stops.
        controller.pause()
    }
}
