package com.drareza.ui.screens.player

import android.media.MediaCodec
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.SurfaceHolder
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import com.drareza.crash.StreamContext
import com.drareza.crash.StreamErrorReporter
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.PathPlayerEngine
import com.drareza.player.unwrapExoPlayer
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import playtemplate.PlayTemplateBuilder

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    // ── Stream context ──────────────────────────────────────────────────────

    internal var streamUrl: String? = null
    internal var streamId: String = ""
    internal var streamType: String = ""
    internal var extension: String? = null
    internal var streamName: String = ""
    private var playbackStartWallMs: Long = 0L
    internal var playbackReachedReady = false
    internal var playTemplateRef: String? = null
    internal var playSourceKey: String? = null

    // ── Series/episode context for Up Next ──────────────────────────────────

    internal var seriesId: String? = null
    internal var seasonNumber: Int? = null
    internal var episodeNumber: Int? = null
    internal var catalogTemplate: String? = null
    internal var rawPlayTemplate: String? = null
    internal var returnRoute: String? = null

    /** Which action the ended page completes with. */
    enum class EndedPageKind { EXIT, UP_NEXT }

    internal var wrapper: IPlayer? = null

    lateinit var streamErrorReporter: StreamErrorReporter

    internal val _showFetchingOverlay = MutableStateFlow(true)
    private val _sourceSwitchNotice = MutableStateFlow(false)
    private val _fetchingProgressPercent = MutableStateFlow(0)
    internal val _isRebuffering = MutableStateFlow(false)
    internal val _showRebufferSpinner = MutableStateFlow(false)
    private val _upNextEpisode = MutableStateFlow<EpisodeRailItem?>(null)
    internal val _showUpNextOverlay = MutableStateFlow(false)
    private val _showEndedPage = MutableStateFlow(false)
    private val _endedPageKind = MutableStateFlow(EndedPageKind.EXIT)
    private val _showContentFaultDialog = MutableStateFlow(false)
    private val _showDecoderRestartPrompt = MutableStateFlow(false)
    /** Cold-stream notice while the cold-start guard runs. */
    private val _showStreamIsCold = MutableStateFlow(false)
    private val _coldStartCountdown = MutableStateFlow(0)
    internal val _prepare247Headline = MutableStateFlow("")
    internal val _prepare247Sub = MutableStateFlow("")
    @Volatile private var coldStartGuardArmed = false
    @Volatile private var handlingNaturalEnd = false
    @Volatile internal var liveRelaunchAttempt = 0
    @Volatile internal var liveWarmWaiting = false
    @Volatile internal var liveColdStartSessionStartedMs = 0L
    internal var coldStartForwardTicks = 0
    @Volatile internal var vodBrokenNoticeActive = false
    private var coldStartGuardJob: Job? = null
    private var endedPageJob: Job? = null
    private var sourceSwitchNoticeJob: Job? = null
    internal var prepare247PollJob: Job? = null
    private var vodColdStartRetryJob: Job? = null

    private val positionUpdateHandler = Handler(Looper.getMainLooper())
    private lateinit var fetchProgressRunnable: Runnable

    private val resumeSeekHandler = Handler(Looper.getMainLooper())
    private var resumeSeekRunnable: Runnable? = null

    internal val _awaitPressPlayToStart = MutableStateFlow(false)
    @Volatile private var coldStartWarmupInProgress = false
    @Volatile internal var coldStartAwaitingStable = false
    private var mtkPingSentAtMs = 0L
    /**
     * Written on the playback thread by the ping message and read on the checking thread.
     */
    @Volatile private var mtkPingAnsweredAtMs = 0L
    private var mtkPingPlayer: ExoPlayer? = null
    private var mtkDecoderHungHandled = false

    internal fun buildViewingContext(): StreamContext {
        // A raw or catalog template is used only if it contains an "{osp" placeholder, matched
        // case-insensitively. The explicit playTemplateRef always takes priority.
        val templateRef = playTemplateRef
            ?: rawPlayTemplate?.takeIf { it.contains("{osp", ignoreCase = true) }
            ?: catalogTemplate?.takeIf { it.contains("{osp", ignoreCase = true) }
        // Blank id, type and name are sent as null rather than as empty strings.
        return StreamContext(
            streamUrl = streamUrl,
            streamId = streamId.takeIf { it.isNotBlank() },
            streamType = streamType.takeIf { it.isNotBlank() },
            streamName = streamName.takeIf { it.isNotBlank() },
            extension = extension,
            null,
            playSourceKey = playSourceKey
                ?: templateRef?.let { PlayTemplateBuilder.playSourceKeyFor(it) },
            playTemplateRef = templateRef,
            null,
            playbackReachedReady = playbackReachedReady,
            playbackStartWallMs = playbackStartWallMs,
            seriesId = seriesId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
        )
    }

    internal fun cancelColdStartGuard(reason: String) {
        coldStartGuardArmed = false
        coldStartWarmupInProgress = false
        liveWarmWaiting = false
        coldStartAwaitingStable = false
        liveColdStartSessionStartedMs = 0L
        coldStartForwardTicks = 0
        coldStartGuardJob?.cancel()
        coldStartGuardJob = null
        prepare247PollJob?.cancel()
        prepare247PollJob = null
        stopVodBrokenCountdownPoll()
        vodColdStartRetryJob?.cancel()
        vodColdStartRetryJob = null
        stopColdStartElapsedTicker()
        stop247CountdownTicker()
        // While the VOD broken notice is active, its countdown and cold notice stay on screen.
        if (!vodBrokenNoticeActive) {
            _showStreamIsCold.value = false
            _coldStartCountdown.value = 0
        }
        // Audio is not restored on exit or while waiting for the user to press play.
        if (reason != "exit" && !_awaitPressPlayToStart.value && !vodBrokenNoticeActive) {
            runOnUiThread {
                restoreLivePlaybackAudio("cancel_$reason")
            }
        }
        android.util.Log.i(
            "PlayerActivity",
            "COLD_START cancelled reason=$reason awaitPressPlay=${_awaitPressPlayToStart.value}",
        )
    }

    /**
     * -1 can never equal a real count, so the first reading always counts as progress.
     */
    private var mtkFramesSeen = -1
    private var mtkFramesChangedAtMs = 0L
    private var mtkVideoStallReported = false

    /** Reports a stall when the video decoder stops producing frames while playing. */
    private fun checkMtkVideoFrames(exo: ExoPlayer, now: Long) {
        // Without counters or while not playing, the stall clock is restarted. Paused or
        // audio-only time never adds up to a stall.
        val counters = exo.videoDecoderCounters ?: run {
            mtkFramesChangedAtMs = now
            return
        }
        if (!exo.isPlaying || exo.videoFormat == null) {
            mtkFramesChangedAtMs = now
            return
        }
        // The counters are written on the playback thread. ensureUpdated makes their latest values
        // visible here.
        counters.ensureUpdated()
        // Dropped and skipped buffers also count as decoder output. Heavy frame dropping is
        // therefore not reported as a stall; only a count that does not move at all is.
        val rendered = counters.renderedOutputBufferCount + counters.droppedBufferCount +
            counters.skippedOutputBufferCount
        if (rendered != mtkFramesSeen) {
            mtkFramesSeen = rendered
            mtkFramesChangedAtMs = now
            return
        }
        val staleMs = now - mtkFramesChangedAtMs
        // Example: the count last changed at 10 000 ms and is still unchanged at 18 000 ms, so
        // staleMs is 8 000 and one report is sent. The flag stops further reports.
        if (staleMs >= 8_000L && !mtkVideoStallReported) {
            mtkVideoStallReported = true
            android.util.Log.e(
                "PlayerActivity",
                "MTK_VIDEO_STALLED ms=$staleMs frames=$rendered posMs=${exo.currentPosition} stream=$streamId",
            )
            publishPlaybackCounters()
            streamErrorReporter.reportPlaybackFailureLogs(
                context = buildViewingContext(),
                reason = "mtk_video_stalled",
                extra = mapOf("stalled_ms" to staleMs),
            )
        }
    }

    /** Pings the playback thread; a ping left unanswered for 5 s counts as a hung decoder. */
    private fun checkMtkDecoderResponsive() {
        // Runs once per check tick. Once the decoder has been judged hung, later ticks do nothing.
        if (mtkDecoderHungHandled || isFinishing) return
        val exo = unwrapExoPlayer(wrapper?.underlyingPlayer) ?: run {
            mtkPingPlayer = null
            mtkPingSentAtMs = 0L
            return
        }
        val state = exo.playbackState
        // Hang detection applies only in READY or BUFFERING. In any other state the pending ping
        // is dropped, so idle or ended time never counts as blocked.
        if (state != Player.STATE_READY && state != Player.STATE_BUFFERING) {
            mtkPingPlayer = null
            mtkPingSentAtMs = 0L
            return
        }
        val now = SystemClock.elapsedRealtime()
        // A new player instance restarts both the ping and the frame-stall tracking. Otherwise a
        // ping left unanswered by the old player would be charged to the new one.
        if (exo !== mtkPingPlayer) {
            mtkPingPlayer = exo
            mtkPingSentAtMs = 0L
            mtkFramesSeen = -1
            mtkFramesChangedAtMs = now
        }
        // Only one ping is in flight at a time. While it stays unanswered no new ping is sent, so
        // the blocked time keeps growing from the original send time.
        if (mtkPingSentAtMs != 0L && mtkPingAnsweredAtMs < mtkPingSentAtMs) {
            val blockedForMs = now - mtkPingSentAtMs
            if (blockedForMs >= 5_000L) {
                onMtkDecoderHung(blockedForMs)
            }
            return
        }
        // The message runs on the playback looper. If that thread is stuck inside the decoder, the
        // answer timestamp stops advancing and the gap above reaches 5 s.
        mtkPingSentAtMs = now
        exo.createMessage { _, _ ->
            mtkPingAnsweredAtMs = SystemClock.elapsedRealtime()
        }
            .setLooper(exo.playbackLooper)
            .send()
        // Frame stalls are checked only when the playback thread is answering. A blocked thread is
        // reported as hung instead.
        checkMtkVideoFrames(exo, now)
    }

    private fun decoderErrorDetails(error: Throwable?): Map<String, Any?> {
        val out = mutableMapOf<String, Any?>()
        var current: Throwable? = error
        var depth = 0
        // Walks the cause chain at most 8 levels deep, so a long or cyclic chain cannot loop
        // forever.
        while (current != null && depth < 8) {
            when (current) {
                is MediaCodecRenderer.DecoderInitializationException -> {
                    out["decoder_init_failed"] = true
                    current.codecInfo?.name?.let { out["codec_name"] = it }
                    current.mimeType?.let { out["codec_mime"] = it }
                    current.diagnosticInfo?.let { out["codec_diagnostic"] = it }
                }
                is MediaCodecDecoderException -> {
                    // Media3 exceptions overwrite codec_diagnostic and codec_error_code
                    // unconditionally. The platform CodecException fills them only when they are
                    // absent, so Media3 values win whatever the nesting order.
                    current.codecInfo?.name?.let { out["codec_name"] = it }
                    current.diagnosticInfo?.let { out["codec_diagnostic"] = it }
                    out["codec_error_code"] = current.errorCode
                }
                is MediaCodec.CodecException -> {
                    if (!out.containsKey("codec_diagnostic")) {
                        out["codec_diagnostic"] = current.diagnosticInfo
                    }
                    out["codec_recoverable"] = current.isRecoverable
                    out["codec_transient"] = current.isTransient
                    if (!out.containsKey("codec_error_code")) {
                        out["codec_error_code"] = current.errorCode
                    }
                }
            }
            current = current.cause
            depth++
        }
        return out
    }

    internal fun clearSourceSwitchNotice() {
        sourceSwitchNoticeJob?.cancel()
        sourceSwitchNoticeJob = null
        _sourceSwitchNotice.value = false
    }

    private fun completeEndedPage() {
        // Runs only while the page is shown or its timer is still active. A second call, such as
        // the timer firing after a button press, does nothing.
        if (!_showEndedPage.value && endedPageJob?.isActive != true) return
        endedPageJob?.cancel()
        endedPageJob = null
        // Kind and next episode are read before the flags are cleared.
        val kind = _endedPageKind.value
        val nextEpisode = _upNextEpisode.value
        _showEndedPage.value = false
        _showUpNextOverlay.value = false
        when (kind) {
            EndedPageKind.UP_NEXT -> {
                if (nextEpisode != null) {
                    // Cleared before switching so that the next episode's own natural end can be
                    // handled.
                    handlingNaturalEnd = false
                    android.util.Log.i(
                        "PlayerActivity",
                        "ENDED_PAGE complete \u2192 switchToEpisode S${nextEpisode.seasonNumber}E${nextEpisode.episodeNumber}",
                    )
                    switchToEpisode(nextEpisode)
                } else {
                    android.util.Log.i("PlayerActivity", "ENDED_PAGE complete \u2192 exit (no next episode)")
                    exitPlayer(returnRoute)
                }
            }
            EndedPageKind.EXIT -> {
                android.util.Log.i(
                    "PlayerActivity",
                    "ENDED_PAGE complete \u2192 exit return=" + (returnRoute ?: "home"),
                )
                exitPlayer(returnRoute)
            }
        }
    }

    internal fun completeFetchingOverlay() {
        // Idempotent. fetchProgressRunnable is lateinit, so it must be set before this runs while
        // the overlay is showing.
        if (!_showFetchingOverlay.value) return
        _fetchingProgressPercent.value = 100
        _showFetchingOverlay.value = false
        positionUpdateHandler.removeCallbacks(fetchProgressRunnable)
    }

    internal fun confirmColdStartStable(source: String) {
        // Acts once per cold start. Resetting liveRelaunchAttempt makes later relaunches count
        // from zero.
        if (!coldStartAwaitingStable) return
        coldStartAwaitingStable = false
        coldStartGuardArmed = false
        coldStartWarmupInProgress = false
        liveRelaunchAttempt = 0
        liveColdStartSessionStartedMs = 0L
        coldStartForwardTicks = 0
        vodColdStartRetryJob?.cancel()
        vodColdStartRetryJob = null
        coldStartGuardJob?.cancel()
        coldStartGuardJob = null
        prepare247PollJob?.cancel()
        prepare247PollJob = null
        stopVodBrokenCountdownPoll()
        stopColdStartElapsedTicker()
        stop247CountdownTicker()
        android.util.Log.i("PlayerActivity", "COLD_START stable source=$source streamId=$streamId")
        liveTele("stable source=$source")
        // The state flows are cleared on the UI thread. The guard fields above are reset
        // immediately on the calling thread.
        runOnUiThread {
            _showStreamIsCold.value = false
            _coldStartCountdown.value = 0
            _prepare247Headline.value = ""
            _prepare247Sub.value = ""
        }
    }

    private fun cancelDeferredResumeSeek() {
        resumeSeekRunnable?.let { resumeSeekHandler.removeCallbacks(it) }
        resumeSeekRunnable = null
    }

    internal fun clearLiveRecoverySpinner() {
        _isRebuffering.value = false
        _showRebufferSpinner.value = false
    }

    private fun currentBufferAheadSec(): Double {
        val w = wrapper ?: return 0.0
        // PathPlayerEngine refreshes its cache info first, so the value read below is current.
        // When there is no wrapper or no cache info, the result is 0.0.
        if (w is PathPlayerEngine) {
            w.refreshPlaybackCache()
        }
        return w.cacheInfo?.durationSeconds ?: 0.0
    }

    private fun disarmColdStartGuard(reason: String) {
        // Nothing is armed or shown, so this is a no-op. Audio is not restored and nothing is
        // logged.
        if (!coldStartGuardArmed && !_showStreamIsCold.value && !liveWarmWaiting &&
            !coldStartAwaitingStable
        ) {
            return
        }
        coldStartGuardArmed = false
        coldStartWarmupInProgress = false
        liveWarmWaiting = false
        coldStartAwaitingStable = false
        liveColdStartSessionStartedMs = 0L
        coldStartForwardTicks = 0
        coldStartGuardJob?.cancel()
        coldStartGuardJob = null
        prepare247PollJob?.cancel()
        prepare247PollJob = null
        stopVodBrokenCountdownPoll()
        stopColdStartElapsedTicker()
        stop247CountdownTicker()
        runOnUiThread {
            if (!vodBrokenNoticeActive) {
                _showStreamIsCold.value = false
                _coldStartCountdown.value = 0
            }
            if (!vodBrokenNoticeActive) {
                // Unlike cancelColdStartGuard, this also seeks to the live edge when restoring
                // audio.
                restoreLivePlaybackAudio("disarm_$reason", seekLiveEdge = true)
            }
        }
        android.util.Log.i("PlayerActivity", "COLD_START disarmed reason=$reason")
    }

    private fun dismissContentFaultDialog() {
        _showContentFaultDialog.value = false
        exitPlayer("home")
    }

    private fun dismissDecoderRestartPrompt() {
        _showDecoderRestartPrompt.value = false
        exitPlayer("home")
    }
}
