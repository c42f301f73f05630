package com.drareza.ui.screens.player

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import watchhistory.ChannelWatchHistoryManager

@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), SurfaceHolder.Callback, IPlayerListener {

    private var wrapper: IPlayer? = null

    @Inject lateinit var channelWatchHistoryManager: ChannelWatchHistoryManager

    /**
     * SupervisorJob keeps one failing heartbeat from cancelling the other, and Main runs both on
     * the thread that changes these fields.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _currentPosition = MutableStateFlow(0L)
    private val _duration = MutableStateFlow(0L)

    private var streamName: String? = null
    private var streamType: String? = null
    private var viewingSessionId: String? = null
    private var viewingStartTimeMs = 0L
    private var viewingHeartbeatJob: Job? = null
    private var liveWatchHeartbeatJob: Job? = null
    private var playbackStartWallMs = 0L
    private var viewingEndReason: String? = null

    // Per-session restart counters, written from the player callbacks and read by the heartbeat.
    @Volatile private var journalPostWarmupRestarts = 0
    @Volatile private var journalWarmupRestarts = 0
    private val journalRestartReasons = ConcurrentHashMap<String, Int>()

    /**
     * Opens a new viewing session: reports its start and a memory snapshot, then
     * launches the 60s viewing heartbeat and, for live streams, the 30s live-watch heartbeat.
     */
    private fun startViewingSession() {
        // Only one viewing session at a time.
        if (viewingSessionId != null) return
        viewingEndReason = null

        val sessionId = java.util.UUID.randomUUID().toString()
        viewingSessionId = sessionId
        viewingStartTimeMs = System.currentTimeMillis()

        // Reset the per-session restart counters and reasons.
        journalPostWarmupRestarts = 0
        journalWarmupRestarts = 0
        journalRestartReasons.clear()

        val ctx = buildViewingContext()
        val now = System.currentTimeMillis()
        // Null when playbackStartWallMs was never set; otherwise the time since the playback
        // start, e.g. now 10_000 minus 7_500 gives 2_500 ms.
        val channelStartMs = if (playbackStartWallMs > 0L) now - playbackStartWallMs else null

        streamErrorReporter.reportViewingStart(ctx, sessionId, channelStartMs)

        // Snapshot the memory state at the moment the viewing session begins.
        streamErrorReporter.reportMemorySnapshot(
            "player_start",
            mapOf("content_type" to ctx.contentType),
        )

        android.util.Log.i(
            "PlayerActivity",
            "Viewing session started: $sessionId content=$streamName",
        )

        // A job from an earlier session may still be waiting in its delay, so it is cancelled
        // before being replaced.
        viewingHeartbeatJob?.cancel()
        viewingHeartbeatJob = scope.launch {
            if (!isActive) return@launch
            delay(60_000L)
            while (true) {
                val sessionId = viewingSessionId ?: break
                // The loop ends once the session id is cleared or the start time is back to 0, so
                // clearing either one stops the heartbeat at its next wake-up.
                val start = viewingStartTimeMs.takeIf { it != 0L } ?: break
                val uptimeMs = System.currentTimeMillis() - start
                // Integer division drops the remainder, e.g. 125_400 ms reports as 125 s.
                val uptimeSec = uptimeMs / 1000
                val durMs = _currentPosition.value.toLong()
                val curMs = _duration.value.toLong()
                publishPlaybackCounters()
                // A null wrapper is reported as not playing, just like a paused one.
                streamErrorReporter.reportViewingHeartbeat(
                    buildViewingContext(),
                    sessionId,
                    uptimeSec,
                    durMs,
                    curMs,
                    0,
                    0L,
                    !(wrapper?.isPlaying ?: false),
                    journalPostWarmupRestarts,
                    journalWarmupRestarts,
                    encodeRestartReasons(),
                )
                if (!isActive) break
                delay(60_000L)
            }
        }

        // Live and 24/7 streams also record watch progress every 30s while playing.
        liveWatchHeartbeatJob?.cancel()
        // A null streamType matches neither string, so no live heartbeat starts for it.
        liveWatchHeartbeatJob = if (streamType.equals("live", true) || streamType.equals("247", true)) {
            scope.launch {
                if (!isActive) return@launch
                delay(30_000L)
                // The session id is checked only after each 30s delay, so this loop can run up to
                // 30s after the session ends.
                while (viewingSessionId != null) {
                    if (wrapper?.isPlaying == true) {
                        channelWatchHistoryManager.currentChannelId?.let { channelWatchHistoryManager.captureLiveWatchProgress(it) }
                    }
                    if (!isActive) return@launch
                    delay(30_000L)
                }
            }
        } else null
    }

}
