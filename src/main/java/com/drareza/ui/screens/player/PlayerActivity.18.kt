package com.drareza.ui.screens.player

import android.util.Log
import android.view.SurfaceHolder
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.LivePlayHandoff
import com.drareza.player.MiniPreviewLimiter
import com.drareza.player.MintPathCode
import com.drareza.player.UnifiedPlayerPool
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    private var adultResumeSeekRetries: Int = 0
    @Volatile internal var coldStartAwaitingStable: Boolean = false
    private var coldStartCountdownTickerJob: Job? = null
    internal var episodeNumber: Int? = null
    internal var extension: String? = null
    internal var lastSurfaceHeight: Int = 0
    internal var lastSurfaceWidth: Int = 0
    private var liveDiskCacheLogged: Boolean = false
    private var liveHlsTimeshift: Boolean = false
    internal var liveTeleRebufferCount: Int = 0
    internal var liveTeleRebufferOpen: Boolean = false
    private var liveTeleRebufferStartedElapsedMs: Long = 0L
    private var pendingResumeSeekMs: Long = 0L
    internal var playbackIsLive: Boolean = false
    private var playbackStartWallMs: Long = 0L
    private var playingBeforeSeekHold: Boolean = false
    private var positionPollJob: Job? = null
    internal var prepare247PollJob: Job? = null
    private var scrubTargetMs: Long = 0L
    internal var seasonNumber: Int? = null
    private var seekHoldActive: Boolean = false
    private var seekHoldJob: Job? = null
    private var seekHoldPendingDirection: Int? = null
    internal var seriesId: String? = null
    internal var startPosition: Long = 0L
    internal var streamIcon: String? = null
    internal var tmdbId: String? = null
    internal var wrapper: IPlayer? = null
    private val scope: CoroutineScope = MainScope()
    internal val _currentPosition = MutableStateFlow(0L)
    private val _coldStartCountdown = MutableStateFlow(0)
    internal val _prepare247Sub = MutableStateFlow<String?>(null)
    private val _seekFeedback = MutableStateFlow<String?>(null)
    private val _seekHoldDirection = MutableStateFlow(0)
    internal var streamType: String = ""
    internal var streamId: String = ""
    internal var streamName: String? = null
    internal var liveTeleLastBufSec: Double = -1.0

    internal fun startPlaybackWithResolvedPosition(holder: android.view.SurfaceHolder, url: String) {
        try {
            val effectivePlayUrl = applyLiveHlsPlayUrl(url)
            armPressPlayToStartIfNeeded(effectivePlayUrl)
            // Read once here; the live-only steps further down use this value.
            val isLive = playbackIsLive
            // #region agent log
            agentLog(
                hypothesisId = "H1",
                location = "PlayerActivity.kt:startPlayback",
                message = "live playback entry",
                data = buildString {
                    append("\"streamType\":\"$streamType\",")
                    append("\"streamId\":\"${streamId.takeLast(12)}\",")
                    append("\"isLive\":$isLive,")
                    append("\"timeshift\":$liveHlsTimeshift,")
                    append("\"dvrEnabled\":false,")
                    append("\"urlScheme\":\"${effectivePlayUrl.substringBefore(":", "")}\",")
                    append("\"isFileUrl\":${effectivePlayUrl.startsWith("file:")},")
                    append("\"surfaceValid\":${holder.surface?.isValid == true}")
                }
            )
            // #endregion

            if (isLive) liveDiskCacheLogged = false
            armPreparingOverlay("prepare")
            LivePlayHandoff.clear()
            // This runs before acquirePlayer, so the mini preview is stopped and released before
            // the fullscreen engine is taken from the pool.
            MiniPreviewLimiter.stopAndReleaseActivePreview("fullscreen_prepare")
            val mintCode = MintPathCode.resolve(effectivePlayUrl, streamType)
            val engine = UnifiedPlayerPool.acquirePlayer(
                url = effectivePlayUrl,
                contentType = streamType,
                extension = extension,
                code = mintCode
            )
            Log.i(
                "PlayerActivity",
                "Player engine: ${engine.playerType} path=/${mintCode.digit}/ player=${mintCode.playerName} liveHls=${mintCode.isLiveHls} playlistHls=${isLiveHlsPlaylist(effectivePlayUrl)} timeshift=${liveHlsTimeshift} mpvTs=${mintCode.isMpvTs} urlHas10=${UnifiedPlayerPool.isMpvPath(effectivePlayUrl)}"
            )
            // Stored before prepare so that seek holds and other callers reach this engine.
            wrapper = engine
            configureSurfaceForEngine(engine.playerType)
            // The listener and surface are attached before prepare below, so no early callback or
            // frame is missed.
            engine.addListener(this)
            engine.setVideoSurface(holder.surface)

            // Apply the last known surface size to the new engine.
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                engine.setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }

            engine.set247CatalogueChannel(is247HlsTransport(effectivePlayUrl))
            Log.i("PlayerActivity", "CURRENT_STREAM_URL: $effectivePlayUrl")

            if (startPosition > 0L && isVodPlayback()) {
                engine.setVodSessionStartPosition(startPosition)
            }

            playbackStartWallMs = System.currentTimeMillis()
            if (!playbackIsLive) {
                resetVodTelemetrySession()
                vodTele("session_start startPos=${startPosition}ms")
            } else {
                liveTeleLastBufSec = -1.0
                liveTeleRebufferOpen = false
                liveTeleRebufferCount = 0
                liveTeleRebufferStartedElapsedMs = 0L
                liveTele(
                    "session_start vc=1000280 vn=10.0.0280 Teal Drift host=${liveTeleHost()} timeshift=${liveHlsTimeshift}"
                )
            }

            // 247 HLS channels poll first and prepare afterwards; everything else prepares directly.
            if (is247HlsTransport(effectivePlayUrl)) {
                startPrepare247PollThenPrepare(engine, effectivePlayUrl)
            } else {
                // Cancels any 247 poll from an earlier start so it cannot prepare an engine later.
                prepare247PollJob?.cancel()
                // playWhenReady is false while the live cold-start hold keeps playback paused.
                engine.prepare(effectivePlayUrl, playWhenReady = !liveColdStartHoldPaused())
            }

            // Live and 247 streams never resume. Other types store the seek and apply it on READY.
            // The retry count is reset on both paths so it never carries over from a previous
            // start.
            if (startPosition > 0L && !streamType.equals("live", ignoreCase = true) && !streamType.equals("247", ignoreCase = true)) {
                pendingResumeSeekMs = startPosition
                adultResumeSeekRetries = 0
                Log.i("PlayerActivity", "RESUME: deferred seek to startPosition=$startPosition ms (apply on READY)")
            } else {
                pendingResumeSeekMs = 0L
                adultResumeSeekRetries = 0
            }
            Log.i("PlayerActivity", "RESUME: startPosition=$startPosition ms (${startPosition / 1000}s)")
            if (!streamType.equals("live", ignoreCase = true) && !streamType.equals("247", ignoreCase = true)) {
                // Non-live content is bookmarked at position 0 as soon as it starts.
                watchProgressRepository.bookmarkContent(streamType, streamId, 0L, streamName, streamIcon, seriesId, tmdbId, seasonNumber, episodeNumber)
            }
            persistActivePlaybackSession(startPosition)
            if (isLive) {
                recordLiveChannelWatch()
                refreshOffAirAudioSeenAndGate("playback_start")
            }
            startPositionPolling()
            markPlaybackActiveForAppGuards()
            ensureComposeOverlay()
        } catch (e: Exception) {
            Log.e("PlayerActivity", "Player init failed", e)
            if (playbackIsLive) {
                showCalmLiveRetuneUi("player_init_failed")
            } else {
                showContentFaultDialog(Companion.sanitizeErrorForDisplay(e.message), true)
            }
        }
    }

    private fun startPositionPolling() {
        positionPollJob?.cancel()
        // Cancelling first keeps a single polling loop per activity.
        positionPollJob = scope.launch(Dispatchers.Default) {
            positionPollingLoop()
        }
    }

    /**
     * Runs the 247 poll for [url] in the background and prepares [w] from there.
     */
    internal fun startPrepare247PollThenPrepare(w: IPlayer, url: String) {
        prepare247PollJob?.cancel()
        // Only one 247 poll can run at a time. The newest call replaces the old one and runs on
        // IO.
        prepare247PollJob = scope.launch(Dispatchers.IO) {
            prepare247PollThenPrepareLoop(url, w)
        }
    }

    private fun startPrepareCountdownTicker() {
        coldStartCountdownTickerJob?.cancel()
        coldStartCountdownTickerJob = scope.launch {
            // The flag is checked before each 1 s wait, so after it is cleared at most one more
            // decrement happens.
            while (isActive && coldStartAwaitingStable) {
                delay(1000L)
                // The count never goes below 0. Starting from 5, it reaches 0 after five ticks,
                // then shows the fallback text and stops.
                val n = (_coldStartCountdown.value - 1).coerceAtLeast(0)
                _coldStartCountdown.value = n
                if (n == 0) {
                    if (_prepare247Sub.value != "Still rendering — hang tight") _prepare247Sub.value = "Still rendering — hang tight"
                    break
                }
            }
        }
    }

    // ── Seek hold-to-accelerate ───────────────────────────────────────────────

    private fun startSeekHold(direction: Int /* +1 = forward, -1 = rewind */) {
        // Live without timeshift has no seek.
        if (playbackIsLive && !liveHlsTimeshift) return
        val w = wrapper ?: return
        val dur = w.duration.coerceAtLeast(0L)
        // Forward scrubbing needs a known duration, except for live timeshift.
        if (direction > 0 && dur <= 0L && !liveHlsTimeshift) return

        // If continuing the same hold session, don't reset scrub state/timers.
        val sameSession = (seekHoldJob?.isActive == true)
        // The first call of a hold records the play state and starts from the shown position.
        // Calls made while the job is still active keep the running scrub target.
        if (!sameSession) {
            playingBeforeSeekHold = w.isPlaying
            scrubTargetMs = _currentPosition.value
        }

        // Debounce: avoid enabling scrubbing on a simple tap.
        seekHoldPendingDirection = direction
        // Each call cancels the earlier job, so it restarts both the 250 ms wait and the step ramp
        // from its lowest step.
        seekHoldJob?.cancel()
        val capturedDir = direction
        seekHoldJob = scope.launch {
            delay(250)
            // If seekHoldPendingDirection changed during the 250 ms wait, this call was a tap or
            // was replaced by a newer one, so scrubbing is never entered.
            if (seekHoldPendingDirection != capturedDir) return@launch

            // Enter scrubbing once we are confidently holding
            if (!seekHoldActive) {
                seekHoldActive = true
                // Scrubbing mode is switched on once per hold, not once per step.
                w.setScrubbingMode(true)
            }

            _seekHoldDirection.value = capturedDir
            _seekFeedback.value = null
            val holdStart = System.currentTimeMillis()

            while (isActive && seekHoldPendingDirection == capturedDir) {
                val elapsed = System.currentTimeMillis() - holdStart
                // The step grows with hold time. At 5 s into a hold each tick moves 20 s, so a
                // target of 60_000 becomes 80_000.
                val stepMs = when {
                    elapsed >= 12_000L -> 80_000L   // 80 s
                    elapsed >= 8_000L  -> 40_000L   // 40 s
                    elapsed >= 4_000L  -> 20_000L   // 20 s
                    else               -> 10_000L   // 10 s
                }

                // Rewinding from 5_000 with a 10_000 step gives -5_000, which is floored to 0.
                val next = (scrubTargetMs + capturedDir * stepMs).coerceAtLeast(0L)
                // With a known duration, 100_000 against a duration of 90_000 clamps to 90_000.
                // When the duration is unknown (0) there is no upper bound, and the guard above
                // only lets live timeshift get here.
                val clamped = if (dur > 0L) next.coerceAtMost(dur) else next
                scrubTargetMs = clamped

                // Update UI
                _currentPosition.value = clamped

                w.scrubSeekTo(clamped)
                // This gives about eight scrub seeks per second while the hold lasts.
                delay(120)
            }
        }
    }

}
