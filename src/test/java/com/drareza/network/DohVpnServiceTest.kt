package com.drareza.network

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.Settings
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.drareza.DrareZaApp
import com.drareza.MainActivity
import com.drareza.SnapshotApplier
import java.io.File
import java.io.FileDescriptor
import java.io.RandomAccessFile
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService
import stubs.backend.BackendServer

/**
 * The Secure DNS VPN from the start: MainActivity starts DohVpnService only when the user enabled it and
 * the VPN consent is granted, DrareZaApp's start-up work when the consent is granted; the service builds its tunnel
 * (the VPN DNS address only, this app only) and stops when the setting is turned off; the settings toggle asks for the consent first. Robolectric plays the system's part: the consent answer
 * (ShadowVpnService.prepare), the tun interface (a file the test writes packets to and reads answers from) and the
 * service life cycle after startService/stopService.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class, shadows = [DohVpnServiceTest.ShadowVpnBuilder::class])
class DohVpnServiceTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            BackendServer.shared().routeAllHere()
        }
    }

    /**
     * The system's VPN builder: the interface settings are kept (the framework's own parsing calls libcore's
     * InetAddress.parseNumericAddress, which the JVM lacks) and establish() hands out the tun interface, here a file.
     */
    @Implements(VpnService.Builder::class)
    class ShadowVpnBuilder {
        @field:RealObject
        lateinit var realBuilder: VpnService.Builder

        @Implementation
        fun addAddress(address: String, prefixLength: Int): VpnService.Builder {
            config += "address $address/$prefixLength"
            return realBuilder
        }

        @Implementation
        fun addDnsServer(address: String): VpnService.Builder {
            config += "dns $address"
            return realBuilder
        }

        @Implementation
        fun addRoute(address: String, prefixLength: Int): VpnService.Builder {
            config += "route $address/$prefixLength"
            return realBuilder
        }

        @Implementation
        fun addAllowedApplication(packageName: String): VpnService.Builder {
            config += "app $packageName"
            return realBuilder
        }

        @Implementation
        fun establish(): ParcelFileDescriptor? = tun?.let { TunInterface(it) }

        companion object {
            @JvmStatic var tun: File? = null
            @JvmStatic val config = mutableListOf<String>()
        }
    }

    /** The system's consent answer when the user granted it before the app was started: no consent screen. */
    @Implements(VpnService::class)
    class ConsentGiven {
        companion object {
            @JvmStatic
            @Implementation
            fun prepare(context: Context): Intent? = null
        }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /** The tun interface the system hands out: here a file, read and written through one descriptor. */
    class TunInterface(file: File) : ParcelFileDescriptor(null as ParcelFileDescriptor?) {
        private val raf = RandomAccessFile(file, "rw")

        override fun getFileDescriptor(): FileDescriptor = raf.fd

        override fun close() = raf.close()
    }

    private var service: ServiceController<DohVpnService>? = null

    @After
    fun tearDown() {
        service?.destroy()
        ShadowVpnService.reset()
        ShadowVpnBuilder.tun = null
        ShadowVpnBuilder.config.clear()
    }

    private fun pump(millis: Long = 1_000) {
        repeat((millis / 250).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            compose.mainClock.advanceTimeBy(250)
            Thread.sleep(20)
        }
    }

    /** The DohVpnService intents the app handed to startService since the last call. */
    private fun startedVpnIntents(app: DrareZaApp): List<Intent> =
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == DohVpnService::class.java.name }.toList()

    @Test
    fun secureDnsStartsWithConsentBuildsItsTunnelAndStopsWhenTurnedOff() {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val prefs = app.getSharedPreferences("drareza_prefs", 0)
        prefs.edit().putBoolean("doh_vpn_enabled", true).commit()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)

        // No consent yet: prepare() hands back the system's consent screen; the start asks nothing and starts nothing.
        val consent = Intent("android.net.vpn.CONSENT")
        ShadowVpnService.setPrepareResult(consent)
        assertEquals(consent, VpnService.prepare(app))
        Robolectric.buildActivity(MainActivity::class.java, launcher).create().destroy()
        pump()
        assertTrue(startedVpnIntents(app).isEmpty())

        // Consent granted: the next start of MainActivity starts the service.
        ShadowVpnService.setPrepareResult(null)
        Robolectric.buildActivity(MainActivity::class.java, launcher).create()
        val start = startedVpnIntents(app).firstOrNull()
        assertNotNull("MainActivity starts DohVpnService", start)

        // The system creates the service; it builds its tunnel for this app only.
        val tun = File.createTempFile("tun", ".bin").apply { deleteOnExit() }
        ShadowVpnBuilder.tun = tun
        var ready = false
        var stateChanges = 0
        DohVpnService.onReady { ready = true }
        val listener = Runnable { stateChanges++ }
        DohVpnService.addStateChangeListener(listener)
        try {
            service = Robolectric.buildService(DohVpnService::class.java, start).create().startCommand(0, 1)
            assertTrue(DohVpnService.isActive())
            assertTrue(ready)
            assertEquals(1, stateChanges)
            // Only the VPN's DNS address is routed into the tunnel, and only for this app.
            assertEquals(
                listOf("address 10.215.173.2/32", "dns 10.215.173.1", "route 10.215.173.1/32", "app ${app.packageName}"),
                ShadowVpnBuilder.config,
            )

            // The user turns Secure DNS off: the service is stopped, its tunnel closed and the listeners told.
            prefs.edit().putBoolean("doh_vpn_enabled", false).commit()
            DohVpnService.syncState(app)
            val stop = shadowOf(app).nextStoppedService
            assertEquals(DohVpnService::class.java.name, stop?.component?.className)
            service!!.destroy()
            service = null
            assertFalse(DohVpnService.isActive())
            assertEquals(2, stateChanges)
        } finally {
            DohVpnService.removeStateChangeListener(listener)
        }
    }

    @Test
    @Config(shadows = [ConsentGiven::class])
    fun theApplicationAloneStartsSecureDnsWhenConsentWasGiven() {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        // No activity: DrareZaApp's start-up work (after Cronet is up) starts the service; this path asks the consent
        // only (the app reads no setting before it), as the first commit does.
        val end = System.currentTimeMillis() + 60_000
        var started = startedVpnIntents(app)
        while (started.isEmpty() && System.currentTimeMillis() < end) {
            pump(250)
            started = startedVpnIntents(app)
        }
        assertEquals(1, started.size)
    }

    @Test
    fun turningSecureDnsOnInSettingsAsksForConsentFirst() {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val prefs = app.getSharedPreferences("drareza_prefs", 0)
        val consent = Intent("android.net.vpn.CONSENT")
        ShadowVpnService.setPrepareResult(consent)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        val end = System.currentTimeMillis() + 60_000
        while (activity.navController?.currentDestination?.route != "login" && System.currentTimeMillis() < end) pump(250)
        activity.runOnUiThread { activity.navController!!.navigate("settings") }
        pump(2_000)
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Secure DNS")) }
        pump(500)

        // Turned on without consent: the system's consent screen is opened, the service is not started yet.
        compose.onNodeWithText("Secure DNS").performClick()
        pump(500)
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertTrue(opened.any { it.action == consent.action })
        assertTrue(prefs.getBoolean("doh_vpn_enabled", false))
        assertTrue(startedVpnIntents(app).isEmpty())

        // Consent given: off stops the service, on starts it at once.
        ShadowVpnService.setPrepareResult(null)
        compose.onNodeWithText("Secure DNS").performClick()
        pump(500)
        assertFalse(prefs.getBoolean("doh_vpn_enabled", true))
        assertEquals(DohVpnService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        compose.onNodeWithText("Secure DNS").performClick()
        pump(500)
        assertTrue(prefs.getBoolean("doh_vpn_enabled", false))
        assertEquals(1, startedVpnIntents(app).size)
    }
}
