package app.navigation2

import com.drareza.DrareZaApp
import com.drareza.StartHarness
import com.drareza.data.profile.UserProfile
import com.drareza.network.CronetManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The profile sync's overlay from the start (behind the licence check): a profile with no local
 * copy of its saves, home opens and the nav host's first sync pulls them under "Syncing your
 * profile" over the screen; the overlay leaves when the sync is done. While the test holds the
 * stand-in's lock the sync cannot finish, so the overlay is seen for sure.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class ProfileSyncOverlayTest : StartHarness() {
    @Test
    fun theFirstSyncOfAProfileShowsItsProgressOverHome() {
        val (controller, nav) = openAtLogin()
        val end = System.currentTimeMillis() + 30_000
        while (!CronetManager.getInstance().isInitialized() && System.currentTimeMillis() < end) pump(250)
        // Behind the licence check: an active device's values, handed over by the test alone.
        val account = "7200" + System.nanoTime() % 100_000
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAccountNumber(account)
        credentials.saveB2CToken("b2c-" + "x".repeat(240))
        credentials.saveAuthTokens("access-token", "refresh-token", 3600L)
        component.profileManager().switchProfile(UserProfile(profileId = "$account-01", displayName = "Main"))

        // Once the sync is under way, the stand-in's answers wait for the test.
        val gate = component.playbackSavesSyncCoordinator.get().hydrationGate
        val release = CountDownLatch(1)
        val holder = thread {
            while (!gate.value.isActive && release.count > 0) Thread.onSpinWait()
            synchronized(BackendServer.shared().service()) { release.await(60, TimeUnit.SECONDS) }
        }
        try {
            controller.get().runOnUiThread { nav.navigate("home") }
            val shownBy = System.currentTimeMillis() + 30_000
            while (!shown("Syncing your profile") && System.currentTimeMillis() < shownBy) pump(250)
            assertTrue(shown("Syncing your profile"))
            assertEquals("home", route(controller.get()))
        } finally {
            release.countDown()
            holder.join()
        }
        val goneBy = System.currentTimeMillis() + 30_000
        while (shown("Syncing your profile") && System.currentTimeMillis() < goneBy) pump(250)
        assertTrue(!shown("Syncing your profile"))
        controller.pause().stop().destroy()
    }
}
