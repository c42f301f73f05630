package app.playback

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.cache.room.OffAirAudioSeenEntity
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.model.AcsStreamErrorReport
import com.drareza.data.model.AcsStreamErrorResponse
import com.drareza.data.model.StreamErrorUploadResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The off-air "seen" cache (off_air_audio_seen) and the stream error upload record (stream_error_ack). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OffAirAndStreamErrorStoresTest {
    private lateinit var db: DrareZaRoomDatabase
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun open() {
        db = EntityInsertAdapter.createDatabase(ApplicationProvider.getApplicationContext<Application>()).build()
    }

    @After
    fun close() {
        scope.cancel()
        db.close()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            Thread.sleep(10)
        }
    }

    @Test
    fun seenBarcodesSurviveARestartUntilTheyExpire() {
        val dao = db.getOffAirAudioSeenDao()
        val now = System.currentTimeMillis()
        runBlocking {
            dao.upsert(OffAirAudioSeenEntity("live-old", now - 1))
            dao.upsert(OffAirAudioSeenEntity("live-new", now + 60_000))
        }
        // A new cache loads only the unexpired rows at start.
        val cache = ExpiringBarcodeCache(dao, scope)
        waitFor("start-up load") { cache.expiries.containsKey("live-new") }
        assertNull(cache.expiries["live-old"])

        val before = System.currentTimeMillis()
        cache.remember("chan-1")
        val after = System.currentTimeMillis()
        waitFor("write of chan-1") { runBlocking { dao.getUnexpired(now).any { it.playUrl == "chan-1" } } }
        val stored = runBlocking { dao.getUnexpired(now).first { it.playUrl == "chan-1" }.expiresAtMs }
        assertEquals(cache.expiries["chan-1"], stored)
        // Five minutes from the remember call (timed around it: a loaded machine may be slow to start).
        assertTrue(stored in before + 300_000L..after + 300_000L)

        // Within 10 s the memory expiry moves on but Room is not written again.
        Thread.sleep(5)
        cache.remember("chan-1")
        Thread.sleep(200)
        assertTrue(cache.expiries["chan-1"]!! > stored)
        assertEquals(stored, runBlocking { dao.getUnexpired(now).first { it.playUrl == "chan-1" }.expiresAtMs })
        cache.remember(" ")
        cache.remember(null)
        assertEquals(2, cache.expiries.size)
    }

    @Test
    fun everyUploadAttemptIsRecordedWithTheServerAnswer() = runBlocking {
        val reporter = StreamErrorReporter2(
            db.getStreamErrorAckDao(),
            StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), scope),
        )
        val report = AcsStreamErrorReport(
            deviceKey = "dk", accountNumber = "acc", streamId = "s1", streamType = "movie",
            whatHappened = "stall", eventTime = 1.0, crashType = "buffering", appVersion = "1.0",
        )
        val ok = reporter.uploadReport(report, StreamErrorUploadResult(200, "{}", AcsStreamErrorResponse(success = true, received = 1, suppressed = false)))
        val failed = reporter.uploadReport(report, StreamErrorUploadResult(503, null, null, "timeout"))
        assertTrue(failed > ok)
        val rows = db.getStreamErrorAckDao().getLatest()
        assertEquals(listOf(failed, ok), rows.map { it.id })
        // No response means failure, whatever the status, and no server fields.
        assertEquals(false, rows[0].success)
        assertEquals(503, rows[0].httpStatus)
        assertNull(rows[0].received)
        assertEquals("timeout", rows[0].uploadError)
        assertEquals(true, rows[1].success)
        assertEquals(1, rows[1].received)
        assertEquals(false, rows[1].suppressed)
    }
}
