package app.epg.view

import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import app.livetv.EpgChannelData
import app.livetv.MergedProgram
import com.drareza.data.model.EpgListing
import com.drareza.data.model.LiveChannel
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The EPG guide grid (ProgramGridView) on the backend stand-in's programme data: blocks per channel
 * and hour, D-pad moves through channels and programmes, a programme's click; and the block rules
 * it rests on (merging, gaps, window, now/next lookup).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProgramGridViewTest {

    companion object {
        private var server: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() { server = BackendServer.start() }
        @AfterClass @JvmStatic fun stopBackend() { server?.close() }

        // An hour boundary well inside the stand-in's schedule (its slots are whole hours, 30 min for news).
        private val windowStart: Long = (System.currentTimeMillis() / 1000L / 3600L) * 3600L
    }

    /** The stand-in's programmes of one channel for [hours] hours from [from] (epoch seconds). */
    private fun fetchEpg(id: String, from: Long, hours: Int): Pair<String, List<EpgListing>> {
        val url = URL("${server!!.baseUrl()}/epg/$id.json?start=$from&hours=$hours")
        val conn = url.openConnection() as HttpURLConnection
        val body = try { conn.inputStream.bufferedReader().readText() } finally { conn.disconnect() }
        val json = JSONObject(body)
        val ps = json.getJSONArray("programmes")
        val listings = (0 until ps.length()).map { i ->
            val p = ps.getJSONObject(i)
            EpgListing(
                title = p.getString("title"),
                startTimestamp = p.getLong("start_epoch"),
                stopTimestamp = p.getLong("stop_epoch"),
                channelId = id,
            )
        }
        return json.getString("stream_id") to listings
    }

    private fun guide(): Triple<ProgramGridView, List<LiveChannel>, Map<String, List<EpgListing>>> {
        val ids = listOf("1001", "1002", "1003")
        val epg = ids.associateWith { fetchEpg(it, windowStart, 6).second }
        val channels = ids.mapIndexed { i, id -> LiveChannel(num = i + 1, name = "Channel $id", streamId = id) }
        val view = ProgramGridView(RuntimeEnvironment.getApplication())
        view.currentTime = windowStart
        view.setTimeSlots((0 until 12).map { windowStart + it * 1800L })
        view.channels = channels
        view.epgData = epg.mapValues { (id, l) -> EpgChannelData(id, null, l, false, true, windowStart) }
        view.measure(1280, 720)
        view.layout(0, 0, 1280, 720)
        return Triple(view, channels, epg)
    }

    private fun press(view: ProgramGridView, keyCode: Int) {
        // Moves closer than 120 ms to the previous one are dropped by the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        view.onKeyUp(keyCode, KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    @Test
    fun guideShowsEachChannelsProgrammesAndMovesWithTheDpad() {
        val (view, channels, epg) = guide()
        // Row 0: one block per distinct consecutive title of the stand-in's hour slots, in time order.
        val row0 = view.getProgramsForRow(0)
        val expectedTitles = epg.getValue("1001").map { it.title!! }.fold(mutableListOf<String>()) { acc, t ->
            if (acc.lastOrNull() != t) acc.add(t); acc
        }
        assertEquals(expectedTitles, row0.map { it.title })
        assertEquals(windowStart, row0.first().startTimestamp)
        assertTrue(row0.zipWithNext().all { (a, b) -> a.endTimestamp == b.startTimestamp })

        val selected = mutableListOf<String>()
        val clicked = mutableListOf<String>()
        view.onProgramSelect = { ch, listing -> selected.add("${ch.streamId}:${listing.title}") }
        view.onProgramClick = { ch -> clicked.add(ch.streamId) }

        press(view, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(1, view.getSelectionInfo()!!.epgPosition)
        assertEquals("1002", view.getSelectionInfo()!!.streamId)

        press(view, KeyEvent.KEYCODE_DPAD_RIGHT)
        val row1 = view.getProgramsForRow(1)
        assertEquals(row1[1].startTimestamp, view.getSelectionInfo()!!.playedAt)
        assertEquals("1002:${row1[1].title}", selected.last())

        press(view, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("1002"), clicked)

        // Up twice: the first reaches row 0, the second leaves the grid through onNavigateUp.
        var leftUp = false
        view.onNavigateUp = { leftUp = true }
        press(view, KeyEvent.KEYCODE_DPAD_UP)
        press(view, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(channels[0].streamId, view.getSelectionInfo()!!.streamId)
        assertTrue(leftUp)
    }

    @Test
    fun leftAndRightOnChannelsWithoutGuideDataDoNotCrash() {
        val view = ProgramGridView(RuntimeEnvironment.getApplication())
        view.channels = listOf(LiveChannel(num = 1, name = "Channel 1001", streamId = "1001"))
        view.measure(1280, 720)
        view.layout(0, 0, 1280, 720)
        press(view, KeyEvent.KEYCODE_DPAD_RIGHT)
        press(view, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals("1001", view.getSelectionInfo()!!.streamId)
    }

    @Test
    fun blocksMergeSameTitleAcrossShortGapsOnly() {
        val l = { t: String, s: Long, e: Long -> EpgListing(title = t, startTimestamp = s, stopTimestamp = e) }
        val blocks = ProgramGridView.buildProgramBlocks(
            listOf(
                l("News", 72000, 73800),
                l("News", 73980, 75600),   // 3 min gap: same block
                l("News", 76000, 77000),   // 400 s gap: new block
                l("", 77000, 78000),       // empty title: dropped, but separates
                l("Film", 78000, 80000),
            ),
            windowStart = 0, windowEnd = 1_000_000,
        )
        assertEquals(
            listOf(MergedProgram("News", 72000, 75600), MergedProgram("News", 76000, 77000), MergedProgram("Film", 78000, 80000)),
            blocks,
        )
    }

    @Test
    fun blocksKeepOnlyListingsOverlappingTheWindow() {
        val l = { t: String, s: Long, e: Long -> EpgListing(title = t, startTimestamp = s, stopTimestamp = e) }
        val blocks = ProgramGridView.buildProgramBlocks(
            listOf(l("Before it", 0, 1000), l("On the edge", 1000, 2000), l("In window", 2000, 3000), l("After it", 3000, 4000)),
            windowStart = 1500, windowEnd = 3000,
        )
        assertEquals(listOf("On the edge", "In window"), blocks.map { it.title })
    }

    @Test
    fun nowNextLookupIsHalfOpen() {
        val (_, listings) = fetchEpg("1002", windowStart, 3)
        val data = EpgChannelData("1002", null, listings, false, true, 0L)
        val first = listings[0]
        assertEquals(first.title, data.getProgramAt(first.startTimestamp!!)!!.title)
        // At the stop second the next programme is on.
        assertEquals(listings[1].title, data.getProgramAt(first.stopTimestamp!!)!!.title)
        assertNull(data.getProgramAt(windowStart - 10_000))
    }
}
