package com.drareza.data.repository

import android.os.Looper
import android.provider.Settings
import app.playback.ContentType
import com.drareza.DrareZaApp
import com.drareza.StartHarness
import com.drareza.data.profile.UserProfile
import com.drareza.network.CronetManager
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The account jobs through the app's component on the backend stand-in, behind the
 * activation check (test code hands over an active device's values): cross-device sync of the
 * saves (opening home, the nav host has PlaybackSavesSyncCoordinator pull what another TV of the account saved), and a remote
 * support command carried by the ACS heartbeat answer (the heartbeat itself is StartJobsTest's).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class SyncAndSupportTest : StartHarness() {
    /** Runs [block] off the main thread while the main looper keeps running (the app posts back to it). */
    private fun <T> offMain(block: suspend () -> T): T {
        var result: Result<T>? = null
        val worker = thread { result = runCatching { runBlocking { block() } } }
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return result!!.getOrThrow()
    }

    private fun activeDevice(): String {
        val end = System.currentTimeMillis() + 30_000
        while (!CronetManager.getInstance().isInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // A TV has an ANDROID_ID (the DRM id falls back to it where MediaDrm is missing).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // A fresh account number: the stand-in keeps its accounts for the whole run.
        val account = "7100" + System.nanoTime() % 100_000
        val credentials = component.credentialsManager()
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAccountNumber(account)
        credentials.saveB2CToken("b2c-" + "x".repeat(240))
        credentials.saveAuthTokens("access-token", "refresh-token", 3600L)
        return account
    }

    @Test
    fun progressSavedOnAnotherTvReachesThisOneWhenHomeOpens() {
        val (controller, nav) = openAtLogin()
        val profile = activeDevice() + "-01"
        component.profileManager().switchProfile(UserProfile(profileId = profile, displayName = "Main"))
        // Another TV of the account saves its progress: it goes to the saves API only.
        assertTrue(offMain {
            component.savesV2Repository.get()
                .saveVodProgress("movie", "101", null, null, null, null, 1_800_000L, 5_400_000L, "Harbour Film")
        })
        val store = component.localDataStore.get()
        assertNull(offMain { store.getContinueWatchingItem(profile, ContentType.VOD_MOVIE, "101") })

        // Home opens: the nav host's MainUiReadyGateJob pulls the account's saves ("nav_home").
        controller.get().runOnUiThread { nav.navigate("home") }
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && offMain { store.getContinueWatchingItem(profile, ContentType.VOD_MOVIE, "101") } == null) pump(250)

        assertEquals(1_800_000L, offMain { store.getContinueWatchingItem(profile, ContentType.VOD_MOVIE, "101") }?.posMs)
        controller.pause().stop().destroy()
    }

    @Test
    fun heartbeatAnswerAskingToClearTheCacheClearsIt() {
        activeDevice()
        // The device status gave this device its ACS settings (test code).
        component.credentialsManager().saveAcsCredentials("https://acs.example", null, "acs-token", "7000123", false, false)
        val cached = File(app.cacheDir, "posters/101.png").apply { parentFile!!.mkdirs(); writeText("png") }
        BackendServer.shared().service().queueAcsCommand("clear_cache")

        val answer = offMain { component.acsHeartbeatManager().beatOnce() }

        assertEquals("1", answer?.clearCache)
        assertFalse(cached.exists())
    }
}
