package app.adult

import android.view.KeyEvent
import com.drareza.ui.screens.player.PlayerHarness
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Adult local continue watching: an adult title left in PlayerActivity is written to Room
 * (adult_continue) through WatchProgressRepository and AdultLocalContinueStore, and the adult
 * section's view model (as the component builds it) shows it in its continue row, resuming there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerHarness.TvSurfaceView::class, PlayerHarness.RealTimeAudioTrack::class])
class AdultContinueWatchingTest : PlayerHarness() {

    @Test
    fun anAdultTitleLeftInThePlayerIsKeptInRoomAndShownInTheContinueRow() {
        // The xxx route (playAdultChannel through PlayerLaunchJob): no isLive extra, extension mp4.
        val player = open(playerIntent("streamType" to "xxx", "streamId" to "1901", "streamName" to "Night Lounge", "extension" to "mp4"))
        awaitPlaying(player)
        assertTrue(await(5_000) { player.wrapper!!.currentPosition > 1_500L })
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(await(5_000) { player.isFinishing })

        // Room is read off the main thread, as the store reads it.
        val dao = component.database.get().getAdultContinueDao()
        val rows = { runBlocking(Dispatchers.IO) { dao.adultContinueListAll() } }
        assertTrue(await(5_000) { rows().any { it.id == "1901" } })
        val row = rows().single { it.id == "1901" }
        assertEquals("Night Lounge", row.name)
        assertTrue("saved ${row.positionMs}", row.positionMs > 1_500L)

        val section = AdultViewModel(component.xAdultApiService.get(), component.adultLocalContinueStore.get())
        val last = section.uiState.value.lastPlayed
        assertEquals(listOf("1901"), last.map { it.streamId })
        assertEquals("Night Lounge", last[0].name)
        assertEquals(row.positionMs, section.resumePositionMs("1901"))
    }
}
