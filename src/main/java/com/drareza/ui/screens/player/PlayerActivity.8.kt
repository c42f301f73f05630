package com.drareza.ui.screens.player

import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.PathPlayerEngine
import com.drareza.player.SubtitlePrefs
import com.drareza.player.UnifiedPlayerPool
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import app.crash.PlayQoeClient

/**
 * Player activity; playback state arrives through [IPlayerListener].
 */
@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    enum class EndedPageKind { EXIT, UP_NEXT }

    // Active player wrapper.
    var wrapper: IPlayer? = null
    var surfaceView: SurfaceView? = null
    private var subtitleOverlay: TextView? = null

    // Playback params & session flags
    var streamUrl: String? = null
    var streamType: String? = null
    var streamId: String? = null
    var streamName: String? = null
    var startPosition: Long = 0L

    var viewingEndReason: String? = null
    var returnRoute: String? = null

    /** Stream id whose subtitle preference has already been applied. */
    private var subtitlePreferenceAppliedForStreamId: String? = null

    /** Resume position applied once the player reports ready. */
    private var pendingResumeSeekMs: Long = 0L

    /** Resume-seek retries for "xxx" titles before restarting from 0. */
    private var adultResumeSeekRetries = 0

    /** Target of a user-issued seek in flight. */
    private var userSeekTargetMs: Long? = null

    var playbackIsLive: Boolean = false
    var playbackReachedReady: Boolean = false

    @Volatile
    var switchingEpisode: Boolean = false

    @Volatile
    var switchingChannel: Boolean = false

    @Volatile
    private var handlingNaturalEnd: Boolean = false

    /** Set once playback was abandoned; later state callbacks are ignored. */
    @Volatile
    private var playbackAbandoned: Boolean = false

    // Compose UI state
    val _isPlaying = MutableStateFlow(false)
    val _currentPosition = MutableStateFlow(0L)
    val _duration = MutableStateFlow(0L)

    private val _hasSubtitles = MutableStateFlow(false)
    private val _isSubtitleEnabled = MutableStateFlow(false)
    private val _hasMultipleAudioTracks = MutableStateFlow(false)
    private val _currentAudioTrackName = MutableStateFlow<String?>(null)

    val _uf1Switching = MutableStateFlow(false)

    val _isBuffering = MutableStateFlow(false)

    /** STATE_BUFFERING after first STATE_READY — never true during initial prepare. */
    val _isRebuffering = MutableStateFlow(false)
    val _showRebufferSpinner = MutableStateFlow(false)

    val _showLiveRetune = MutableStateFlow(false)

    // Fanout generation logged as the baseline for ts10 decoder recovery.
    var lastFanoutGeneration: Long = 0L

    // ts10 decoder recovery state.
    var ts10DecoderRecoveryConsumed: Boolean = false
    var ts10DecoderRecoveryScheduled: Boolean = false

    var lastLiveHttpStatus: Int? = null
    private var lastLiveErrorName: String? = null

    // Live rebuffer telemetry: rebuffer_start / rebuffer_end pairs with buffer-ahead and duration.
    var liveTeleRebufferOpen: Boolean = false
    var liveTeleRebufferCount: Int = 0
    private var liveTeleRebufferStartedElapsedMs: Long = 0L

    // VOD stall QoE
    lateinit var playQoEReporter: PlayQoeClient

    var stallBufferingStartedElapsedMs: Long = 0L

    companion object {
        private const val TAG = "PlayerActivity"

        private const val STREAM_TYPE_EPISODE = "episode"

        /**
         * Callbacks are stored in the companion and take the activity as an argument, so they
         * capture no instance. All state updates here are skipped once playbackAbandoned is set.
         */
        private val onPlaybackStateChangedAction: (PlayerActivity, Int) -> Unit = { activity, playbackState ->
            if (!activity.playbackAbandoned) {
                activity._isPlaying.value = activity.wrapper?.isPlaying() ?: false

                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        activity._isBuffering.value = true
                        // Buffering before the first READY is initial prepare. It sets
                        // _isBuffering but is never counted as a rebuffer or stall.
                        if (activity.playbackReachedReady) {
                            activity._isRebuffering.value = true
                            activity.noteVodRebufferStart()
                            // VOD stall QoE: anchor start; only posted on READY when the stall lasted at least 3s.
                            if (UnifiedPlayerPool.isProgressiveTsPath(activity.streamUrl) &&
                                activity.stallBufferingStartedElapsedMs == 0L) {
                                // Set only while zero, so repeated BUFFERING callbacks during one
                                // stall keep the first anchor.
                                activity.stallBufferingStartedElapsedMs = SystemClock.elapsedRealtime()
                            }
                            // Live telemetry: one rebuffer_start per open rebuffer (deduped via liveTeleRebufferOpen).
                            if (activity.playbackIsLive && !activity.liveTeleRebufferOpen) {
                                activity.liveTeleRebufferOpen = true
                                activity.liveTeleRebufferCount++
                                activity.liveTeleRebufferStartedElapsedMs = SystemClock.elapsedRealtime()
                                val buf = "%.1f".format(activity.currentBufferAheadSec())
                                activity.liveTele(
                                    "rebuffer_start n=${activity.liveTeleRebufferCount} " +
                                        "buf=$buf sessAge=${activity.liveTeleSessionAgeSec()}s " +
                                        "host=${activity.liveTeleHost()} " +
                                        "vc=1000280"
                                )
                            }
                        }
                    }

                    Player.STATE_READY -> {
                        if (activity.stallBufferingStartedElapsedMs > 0L &&
                            UnifiedPlayerPool.isProgressiveTsPath(activity.streamUrl)) {
                            // The anchor is cleared on every READY, so a stall under 3000 ms is
                            // dropped. For example, 2500 ms posts nothing, while 4200 ms posts
                            // "stalled" with duration_ms 4200.
                            val stallMs = SystemClock.elapsedRealtime() - activity.stallBufferingStartedElapsedMs
                            activity.stallBufferingStartedElapsedMs = 0L
                            if (stallMs >= 3000L) {
                                val reporter = activity.playQoEReporter
                                val url = activity.streamUrl
                                if (stallMs >= 3000L) {
                                    val payload = JSONObject()
                                    payload.put("event", "stalled")
                                    payload.put("duration_ms", stallMs)
                                    reporter.postEvent(payload, url)
                                }
                            }
                        }
                        if (activity.playbackIsLive && activity.liveTeleRebufferOpen) {
                            // If the start time was never recorded, the duration is reported as 0
                            // rather than measured from boot.
                            val durMs = if (activity.liveTeleRebufferStartedElapsedMs > 0L) {
                                SystemClock.elapsedRealtime() - activity.liveTeleRebufferStartedElapsedMs
                            } else {
                                0L
                            }
                            activity.liveTeleRebufferOpen = false
                            activity.liveTeleRebufferStartedElapsedMs = 0L
                            val count = activity.liveTeleRebufferCount
                            val buf = "%.1f".format(activity.currentBufferAheadSec())
                            activity.liveTele(
                                "rebuffer_end n=$count durMs=$durMs buf=$buf " +
                                    "sessAge=${activity.liveTeleSessionAgeSec()}s host=${activity.liveTeleHost()}"
                            )
                        }
                        activity._isBuffering.value = false
                        activity._isRebuffering.value = false
                        activity._showRebufferSpinner.value = false
                        activity.noteVodRebufferEnd()

                        // Reset switching flags (handles both episode and channel switches)
                        activity.switchingEpisode = false
                        activity.switchingChannel = false
                        // READY ends every switch window. After this, STATE_ENDED is no longer
                        // suppressed.
                        activity.handlingNaturalEnd = false
                        activity.completeFetchingOverlay()
                    }

                    Player.STATE_ENDED -> {
                        // Order matters. Switch suppression wins over live handling, and live wins
                        // over the not-ready fault, so a live stream never shows the fault dialog.
                        if (activity.switchingEpisode || activity.switchingChannel || activity.handlingNaturalEnd) {
                            Log.i(TAG, "STATE_ENDED suppressed during ${when { activity.switchingEpisode -> "episode"; activity.switchingChannel -> "channel"; else -> "natural-end" }} switch")
                        } else if (activity.playbackIsLive) {
                            // Live streams are reconnected by the supervisor; no "ended" page.
                            Log.w(
                                TAG,
                                "STATE_ENDED live — supervisor reconnect (reachedReady=${activity.playbackReachedReady}); no retune UI",
                            )
                        } else if (!activity.playbackReachedReady) {
                            activity.viewingEndReason = "error"
                            Log.w(TAG, "STATE_ENDED before READY — silent retune/exit")
                            activity.showContentFaultDialog(
                                message = "Stream couldn't be loaded. Please try again.",
                                silentRetune = true,
                            )
                        } else {
                            // No else branch: an ended stream that is neither an episode nor VOD
                            // gets no page.
                            when {
                                activity.streamType.equals(STREAM_TYPE_EPISODE, ignoreCase = true) -> {
                                    // Keeps an earlier reason such as "error" and only fills it in
                                    // when none is set.
                                    if (activity.viewingEndReason == null) activity.viewingEndReason = "finished"
                                    activity.handleEpisodeNaturalEnd()
                                }

                                activity.isVodPlayback() -> {
                                    if (activity.viewingEndReason == null) activity.viewingEndReason = "finished"
                                    Log.i(TAG, "VOD ended (streamType=${activity.streamType}), Ended page → ${activity.returnRoute ?: "home"}")
                                    activity.showEndedPage(EndedPageKind.EXIT)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Unlike state changes, errors are handled even after abandonment. VOD is checked before
         * live; an error that is neither is ignored.
         */
        private val onPlayerErrorAction: (PlayerActivity, Exception, Boolean) -> Unit = { activity, error, isHttpError ->
            if (activity.isVodPlayback()) {
                val wrapperSummary = (activity.wrapper as? PathPlayerEngine)?.lastVodFailureSummary
                // Detail prefers the engine's own VOD failure summary, then the PlaybackException
                // code name and number, then the message, then a fixed text.
                val detail = wrapperSummary ?: (error as? PlaybackException)
                    ?.let { "${it.errorCodeName} (${it.errorCode})" }
                    ?: (error.message ?: "Playback error")
                // A hard open failure shows the broken-title notice and exits. It does this only
                // while the activity is not already finishing; other failures get the fault
                // dialog.
                if (!activity.isFinishing && activity.isHardVodOpenFailure(error)) {
                    val title = activity.vodBrokenReporter.toastForTitle(activity.streamName)
                    val code = (error as? PlaybackException)?.errorCodeName ?: error::class.java.simpleName
                    activity.presentVodBrokenNoticeAndExit(
                        title = title,
                        reason = "playback_failed",
                        errorTag = code,
                        detail = detail,
                        broadcastGlobally = true,
                    )
                } else {
                    activity.showContentFaultDialog(detail)
                }
            } else if (activity.playbackIsLive) {
                activity.playbackAbandoned = false

                activity.startPositionPolling()
                val exc = error as? PlaybackException
                val name = exc?.errorCodeName ?: error.javaClass.simpleName

                activity.lastLiveErrorName = name
                activity.liveTele("player_error cause=$name")
                if (isHttpError) {
                    activity._showLiveRetune.value = false
                    // ts10 decoder failure: one same-mint reconnect after the swap completes, then hold.
                    if (!activity.ts10DecoderRecoveryConsumed &&
                        !activity.ts10DecoderRecoveryScheduled
                    ) {
                        Log.i(TAG, "ts10 decoder fail → await swap-complete/UF1 then same-mint reconnect baselineGen=${activity.lastFanoutGeneration}")
                        activity.scheduleTs10SwapRemint(
                            reason = "decoder_fail",
                            delayMs = 0L,
                            force = false,
                            awaitSwapComplete = true,
                        )
                    } else {
                        Log.i(TAG, "ts10 decoder fail → hold (recovery already used or scheduled)")
                        activity._uf1Switching.value = false
                        activity.clearLiveRecoverySpinner()
                    }
                } else {
                    // 24/7 HLS is checked first. Its errors always re-prepare on the same mint,
                    // even ones that would otherwise count as dead-mint or auth failures.
                    val is247Hls = activity.is247HlsTransport(activity.streamUrl)
                    if (is247Hls) {
                        activity.liveTele("247_episode_reprepare cause=$name")
                        Log.i(TAG, "247 episode error → reprepare same mint (no remint) cause=$name")
                        activity._showLiveRetune.value = false
                        activity.raiseLiveRecoverySpinner()
                        activity.onLiveWatchdogNeedsRemint(attempt = 0)
                    } else if (activity.isDeadMintHttpError(error)) {
                        activity.playbackAbandoned = false
                        // With no recorded HTTP status, the reason tag falls back to 403.
                        activity.scheduleLiveHardRemint("player_error_${activity.lastLiveHttpStatus ?: 403}")
                    } else if (activity.isLiveHlsAuthHttpError(error)) {
                        // HLS auth failure: hard remint.
                        activity.playbackAbandoned = false
                        activity.scheduleLiveHardRemint("player_error_401")
                    } else {
                        activity._showLiveRetune.value = false
                        activity.raiseLiveRecoverySpinner()
                        // Progressive TS forces an immediate remint without waiting for the swap.
                        // Other transports go through the watchdog remint path.
                        if (UnifiedPlayerPool.isProgressiveTsPath(activity.streamUrl)) {
                            activity.scheduleTs10SwapRemint(
                                reason = "player_error",
                                delayMs = 0L,
                                force = true,
                                awaitSwapComplete = false,
                            )
                        } else {
                            activity.onLiveWatchdogNeedsRemint(attempt = 0)
                        }
                    }
                }
            }
        }

        private val onReadyAction: (PlayerActivity) -> Unit = { activity ->
            if (activity.playbackIsLive) {
                activity._showLiveRetune.value = false
                activity.clearLiveRecoverySpinner()
            }
            // Apply the pending resume seek only once the player is ready.
            if (activity.wrapper != null && activity.pendingResumeSeekMs > 0L && activity.isVodPlayback()) {
                // The seek is deferred rather than issued here. Only VOD with a positive pending
                // position and a live wrapper gets one.
                val seekMs = activity.pendingResumeSeekMs
                activity.scheduleDeferredResumeSeek(seekMs)
            }
            activity._isPlaying.value = activity.wrapper?.isPlaying() ?: false
            activity._duration.value = activity.wrapper?.let { it.getDuration().coerceAtLeast(0L) } ?: 0L
            activity._isBuffering.value = false
            activity._isRebuffering.value = false
            activity._showRebufferSpinner.value = false

            activity.ensureFrameRateSamplerAttached()
        }

        /**
         * Null or blank text hides the overlay and leaves its old text in place.
         */
        private val onSubtitleTextUpdatedAction: (String?, PlayerActivity) -> Unit = { text, activity ->
            if (text.isNullOrBlank()) {
                activity.subtitleOverlay?.visibility = View.GONE
            } else {
                activity.subtitleOverlay?.text = text
                activity.subtitleOverlay?.visibility = View.VISIBLE
            }
        }

        private val onTracksChangedAction: (PlayerActivity) -> Unit = { activity ->
            val wrapper = activity.wrapper
            if (wrapper != null) {
                activity._hasSubtitles.value = wrapper.hasSubtitles()
                activity._hasMultipleAudioTracks.value = wrapper.hasMultipleAudioTracks()
                activity._currentAudioTrackName.value = wrapper.getSelectedAudioTrackName()

                val sid = activity.streamId
                // Applied once per stream id, so later track changes on the same stream keep the
                // user's choice. When streamId is null it equals the initial null and the
                // preference is not applied.
                val shouldApplyPreference = wrapper.hasSubtitles() &&
                    activity.subtitlePreferenceAppliedForStreamId != sid
                if (shouldApplyPreference) {
                    activity.subtitlePreferenceAppliedForStreamId = sid
                    if (SubtitlePrefs.isEnabledByDefault(activity)) {
                        // Index 0 selects the first subtitle track.
                        activity.wrapper?.setSubtitleTrack(0)
                        Log.i(TAG, "subtitles ON per preference streamId=$sid")
                    } else {
                        // IPlayer contract: index -1 = "off".
                        activity.wrapper?.setSubtitleTrack(-1)
                        Log.i(TAG, "subtitles OFF per preference streamId=$sid")
                    }
                }
                // Read back from the wrapper after any preference change, so the UI reflects the
                // actual track state.
                activity._isSubtitleEnabled.value = wrapper.isSubtitleEnabled()

                activity.refreshOffAirAudioSeenAndGate("tracks_changed")
            }
        }

        private val onVideoAspectChangedAction: (PlayerActivity, Double) -> Unit = { activity, aspectRatio ->
            val surfaceView = activity.surfaceView
            if (surfaceView == null) {
                // No surface: nothing to resize.
            } else {
                val parent = surfaceView.parent as? ViewGroup
                if (parent == null) {
                    // View not attached to a parent yet.
                } else {
                    val parentWidth = parent.width
                    val parentHeight = parent.height
                    // Skips resizing until the parent is measured and the aspect is positive. This
                    // also avoids dividing by zero below.
                    if (parentWidth <= 0 || parentHeight <= 0 || aspectRatio <= 0.0) {
                        // Layout not measured yet or no valid aspect.
                    } else {
                        // For example, a 1920x1080 parent has ratio 1.78. A 2.39 video becomes
                        // 1920x803; a 1.33 video becomes 1440x1080.
                        val parentRatio = parentWidth.toDouble() / parentHeight.toDouble()
                        val (targetW, targetH) = if (aspectRatio > parentRatio) {
                            // Video wider than parent — fit to width.
                            parentWidth to (parentWidth / aspectRatio).toInt()
                        } else {
                            // Video taller than parent — fit to height.
                            (parentHeight * aspectRatio).toInt() to parentHeight
                        }
                        // The surface must sit in a FrameLayout, or this cast throws. Centre
                        // gravity letterboxes the fitted size.
                        val lp = surfaceView.layoutParams as FrameLayout.LayoutParams
                        lp.width = targetW
                        lp.height = targetH
                        lp.gravity = Gravity.CENTER
                        surfaceView.layoutParams = lp
                        Log.i(
                            TAG,
                            "SurfaceView resized: ${targetW}x$targetH for aspect=${"%.4f".format(aspectRatio)} (screen=${parentWidth}x$parentHeight)",
                        )
                        // The player gets the same fitted size as the view so both stay in step.
                        activity.wrapper?.setVideoSurfaceSize(targetW, targetH)
                    }
                }
            }
        }

        /**
         * Only "xxx" titles with a saved start position get up to 3 resume retries. Every other
         * abandoned seek, and the fourth on those titles, restarts from 0.
         */
        private val onVodSeekAbandonedAction: (PlayerActivity, String) -> Unit = { activity, reason ->
            if (activity.streamType.equals("xxx", ignoreCase = true) && activity.startPosition > 0L && activity.adultResumeSeekRetries < 3) {
                activity.adultResumeSeekRetries++
                Log.w(
                    TAG,
                    "Adult resume seek abandoned — retry ${activity.adultResumeSeekRetries}/3 " +
                        "($reason) target=${activity.startPosition}ms",
                )
                activity.pendingResumeSeekMs = activity.startPosition
                // Backoff grows with each retry: 1st retry waits 2400 ms, 2nd 3600 ms, 3rd 4800
                // ms. A fourth abandonment falls through to the restart-from-0 branch.
                val delayMs = 1_200L * (activity.adultResumeSeekRetries + 1).toLong()
                activity.scheduleDeferredResumeSeek(activity.pendingResumeSeekMs, delayMs)
            } else {
                Log.w(TAG, "VOD seek abandoned — restarting from 0 ($reason)")
                // Cancels any queued resume seek before zeroing. Also clears the user seek target
                // and the shown position so nothing jumps back to the old offset.
                activity.cancelDeferredResumeSeek()
                activity.pendingResumeSeekMs = 0L
                activity.startPosition = 0L
                activity.userSeekTargetMs = null
                activity._currentPosition.value = 0L
            }
        }
    }
}
