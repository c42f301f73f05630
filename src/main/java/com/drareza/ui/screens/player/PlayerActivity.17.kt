package com.drareza.ui.screens.player

import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import androidx.media3.common.PlaybackException
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.PathPlayerEngine
import com.drareza.player.VodTransferMeter
import com.drareza.player.config.LivePlaybackConfig
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.playback.MainThreadHandler

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {
    private var startPosition: Long = 0
    private var startPositionExplicitInIntent: Boolean = false
    private var streamType: String? = null
    private var streamId: String? = null
    private var streamUrl: String? = null
    private var streamName: String? = null
    private var playbackIsLive: Boolean = false
    private var wrapper: IPlayer? = null

    private val scope: CoroutineScope
    private val _currentPosition: MutableStateFlow<Long>
    private val _fetchingProgressPercent: MutableStateFlow<Int>
    private val _liveColdStartElapsedMs: MutableStateFlow<Long>
    private val positionUpdateHandler: Handler

    /**
     * Volatile so the guard coroutine sees a write made on another thread after each delay.
     */
    @Volatile
    private var coldStartAwaitingStable: Boolean = false

    private var coldStartGuardJob: Job? = null
    private var coldStartElapsedTickerJob: Job? = null
    private var composeOverlayWatchJob: Job? = null

    private fun startColdStartElapsedTicker() {
        coldStartElapsedTickerJob?.cancel()
        coldStartElapsedTickerJob =
            scope.launch {
                // Publishes elapsed time every 250 ms and stops by itself once the session start
                // is reset to zero.
                while (isActive && liveColdStartSessionStartedMs > 0L) {
                    _liveColdStartElapsedMs.value = liveColdStartElapsedMs()
                    delay(250)
                }
            }
    }

    private fun startColdStartOverlayTimeout() {
        coldStartGuardJob?.cancel()
        coldStartGuardJob =
            scope.launch {
                delay(60_000L)
                if (!coldStartAwaitingStable) return@launch

                // Either the stream type or the runtime live flag is enough to treat playback as
                // live, so live streams never reach the broken-VOD path.
                val live =
                    LivePlaybackConfig.isLiveStreamType(streamType) ||
                        playbackIsLive

                // A VOD that is still receiving bytes gets up to 90 s before the timeout is handled.
                if (!live && vodBytesStillArriving()) {
                    val elapsed = liveColdStartElapsedMs()
                    Log.i(
                        TAG,
                        "COLD_START vod_slow_start bytes still arriving at ${elapsed}ms total=${VodTransferMeter.totalBytes()} max=90000ms streamId=$streamId",
                    )
                    // Polls once a second until bytes stop arriving or 90 000 ms have passed since
                    // the session start, so a start that already took 70 s gets at most 20 s more,
                    // not another 90 s.
                    while (vodBytesStillArriving() &&
                        liveColdStartElapsedMs() < 90_000L
                    ) {
                        delay(1_000)
                        // Re-checked after each wait so playback that stabilises during the
                        // extension ends the guard without a fault notice.
                        if (!coldStartAwaitingStable) return@launch
                    }
                }

                Log.w(
                    TAG,
                    "COLD_START overlay_timeout 60000ms elapsed=${liveColdStartElapsedMs()}ms streamId=$streamId",
                )

                // A VOD still at or below 15 s of position after the grace counts as broken and is
                // reported; live streams and VODs that got further take the plain timeout path.
                if (!live && isVodPlayback() && _currentPosition.value <= 15_000L) {
                    val failureSummary = (wrapper as? PathPlayerEngine)?.lastVodFailureSummary
                    val playbackError = wrapper?.playbackError
                    // Most specific cause first: the engine's VOD failure summary, then the player
                    // error message, then a fixed code. The log keeps 120 characters of it, the
                    // report 512.
                    val detail =
                        failureSummary
                            ?: playbackError?.message
                            ?: "cold_start_timeout"
                    Log.i(TAG,
                        "VOD_BROKEN after full cold-start grace → tombstone elapsed=${liveColdStartElapsedMs()}ms detail=${detail.take(120)}",
                    )
                    cancelColdStartGuard("overlay_timeout_vod_broken")
                    presentVodBrokenNoticeAndExit(
                        toast = vodBrokenReporter.toastForTitle(streamName),
                        reason = "playback_failed",
                        errorCode =
                            (playbackError as? PlaybackException)?.errorCodeName
                                ?: "cold_start_timeout",
                        errorDetail = detail.take(512),
                        reportToServer = true,
                    )
                } else {
                    cancelColdStartGuard("overlay_timeout")
                    if (live) {
                        Log.w(TAG, "LIVE overlay_timeout — keep playing, no retune UI")
                        liveTele("overlay_timeout_no_ui")
                    } else {
                        showContentFaultDialog("Channel unavailable", false)
                    }
                }
            }
    }

    private val fetchProgressRunnable: Runnable
    private var fetchOverlayStartMs: Long = 0L

    // ── Watch Progress ──────────────────────────────────
    @Inject lateinit var watchProgressRepository: WatchProgressRepository
    private var tmdbId: String? = null
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null

    @Volatile
    internal var liveColdStartSessionStartedMs: Long = 0L

    private fun startComposeOverlayMemoryWatch() {
        composeOverlayWatchJob?.cancel()
        composeOverlayWatchJob =
            scope.launch {
                while (isActive) {
                    val need = overlayNeedsComposition()
                    if (need) {
                        ensureComposeOverlay()
                        delay(250)
                    } else {
                        delay(750)
                        if (!overlayNeedsComposition()) {
                            parkComposeOverlay()
                        }
                        delay(500)
                    }
                }
            }
    }

    private fun startFetchingOverlay() {
        fetchOverlayStartMs = System.currentTimeMillis()
        _fetchingProgressPercent.value = 0
        // Removing first keeps a single progress chain queued when the overlay is restarted.
        positionUpdateHandler.removeCallbacks(fetchProgressRunnable)
        positionUpdateHandler.post(fetchProgressRunnable)
    }

    private val offAirAudioSeenHeartbeat: MainThreadHandler

    // Re-arms the heartbeat; the first tick runs 30 s from now.
    private fun startOffAirAudioSeenHeartbeatIfNeeded() {
        if (!playbackIsLive) return
        val heartbeat = offAirAudioSeenHeartbeat
        val tick = { offAirAudioSeenHeartbeatTick() }
        // The flag is cleared before the pending tick is removed and set again only after the new
        // callback is installed, so a tick runs only with the current callback.
        heartbeat.isScheduled = false
        heartbeat.handler.removeCallbacks(heartbeat.tickRunnable)
        heartbeat.callback = tick
        heartbeat.isScheduled = true
        heartbeat.handler.postDelayed(heartbeat.tickRunnable, 30_000L)
    }

    private fun startOffAirSlateDetector() {
        if (!playbackIsLive) return
        ensureOffAirSlateDetector().start(streamId, streamName)
    }

    internal fun startPlayback(holder: SurfaceHolder) {
        if (isVodPlayback()) {
            streamFaultSuppressStore
        }
        val url = streamUrl ?: return
        // Nothing to play without a usable URL.
        if (url.isBlank()) return
        logPlayUrlDiagnostic("startPlayback", url)
        reportPlayUrlUsed("fullscreen_prepare", "PlayerActivity.startPlayback")

        scope.launch {
            // Without an explicit start position, resume VOD-like content from saved watch progress.
            val isVodType = streamType.equals("vod", ignoreCase = true)
            val isEpisodeType = streamType.equals("episode", ignoreCase = true)
            val isAdultType = streamType.equals("xxx", ignoreCase = true)
            // An explicit start position from the intent wins even when it is zero; saved progress
            // is used only for vod, episode and xxx types.
            if (!startPositionExplicitInIntent &&
                startPosition == 0L &&
                (isVodType || isEpisodeType || isAdultType)
            ) {
                val saved =
                    watchProgressRepository.resolveProgress(
                        streamType,
                        streamId,
                        tmdbId,
                        seasonNumber,
                        episodeNumber,
                    )
                // Zero or negative saved progress leaves playback starting from the beginning.
                if (saved > 0L) {
                    startPosition = saved
                    Log.i(TAG, "RESUME FALLBACK: restored position=${saved}ms from repository")
                }
            }
            // The surface is prepared on the main thread after the progress lookup finishes, so
            // the restored position is already set.
            withContext(Dispatchers.Main) {
                startPlaybackOnSurface(this@PlayerActivity, holder, url)
            }
        }
    }

    private companion object {
        private const val TAG = "PlayerActivity"
    }
}
