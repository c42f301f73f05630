/*
 * Plays a live MPEG-TS URL through a Media3 progressive source on an ExoPlayer that the engine is
 * given, and serves the path-engine interface from that player. ExoPlayer and analytics callbacks
 * refresh a set of volatile cached values, so that getters can be read from any thread, and they
 * forward events to the registered IPlayerListener objects. Runnables on the main handler repeat
 * themselves to keep the cache fresh, to drive the speed controller, to log pace and live-offset
 * data, and to run the stall watchdog. Recovery paths either call prepare again with lastUrl or
 * ask the listeners to remint. After release, the runnables stop rescheduling themselves and
 * nearly every public method returns at once.
 */
package com.drareza.player.engines

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.drareza.network.CronetManager
import com.drareza.player.AudioTrackInfo
import com.drareza.player.CacheInfo
import com.drareza.player.HlsDebugSnapshot
import com.drareza.player.IPlayerListener
import com.drareza.player.LiveChannelSession
import com.drareza.player.LiveTsStockLadder
import com.drareza.player.MintPathCode
import com.drareza.player.PathPlayerEngine
import com.drareza.player.PlaybackMetrics
import com.drareza.player.PlayerType
import com.drareza.player.ProgressiveTsUrlRoutedDataSourceFactory
import com.drareza.player.SubtitleTrackInfo
import com.drareza.player.Uf1TsSwapScanDataSource
import com.drareza.player.VodPlaybackFailureDiagnostics
import com.drareza.player.liveness.LiveHttpAbort
import com.drareza.player.liveness.LiveLoadPolicies
import com.drareza.player.liveness.TrackingDataSourceFactory
import com.drareza.player.ts.AccessUnitTsExtractorsFactory
import java.net.URI
import java.util.Locale

/**
 * Path engine that plays live MPEG-TS as a progressive Media3 stream, with a live stall
 * watchdog and VOD seek recovery.
 */
@SuppressLint("UnsafeOptInUsageError")
class ProgressiveTsPlayer(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    @Suppress("DEPRECATION") private val trackSelector: DefaultTrackSelector,
    private val cronet: CronetManager,
    private val liveHlsMediaSourceFactory: HlsMediaSource.Factory? = null,
    /** Fallback HTTP tracker used for aborts until the TS source factory provides its own. */
    private val stockHttpTracker: TrackingDataSourceFactory? = null
) : PathPlayerEngine, Player.Listener {

    override val pathCode: MintPathCode = MintPathCode.MPV_TS

    override fun getPlayerType(): PlayerType = PlayerType.MEDIA3_TS

    /**
     * Set to true for this class. The live and VOD branches below both test it, so this value
     * decides which recovery path onPlayerError takes and whether pause, seek and scrubbing do
     * anything.
     */
    private val isLive: Boolean = true

    override val metrics = PlaybackMetrics()

    /**
     * The position ticker, speed ramp, pace log, offset logger and stall watchdog all run on this
     * main-looper handler. So do the callbacks posted for swap markers, seek abandonment and
     * post-recovery seeks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Listeners are notified in the order they were added. The list is cleared by release, and
     * every fan-out loop in this class walks it directly.
     */
    private val listeners = mutableListOf<IPlayerListener>()
    /**
     * Holds the last URL that passed prepare's m3u8 check. Every recovery path (codec recycle,
     * watchdog re-prepare, session restart, VOD retries) re-prepares with this value, and each of
     * them gives up when it is still null.
     */
    @Volatile private var lastUrl: String? = null
    /**
     * Set only by release, and only after the HTTP abort has run. Once it is true, the cached
     * getters report idle defaults and the runnables stop rescheduling themselves.
     */
    @Volatile private var released: Boolean = false

    /**
     * The session calls back with the generation that failed. onLiveSessionRestart drops the call
     * if a newer generation has started since then, which keeps a late restart from re-preparing
     * over a fresh one.
     */
    private val liveSession = LiveChannelSession(mainHandler) { failedGen, reason ->
        onLiveSessionRestart(failedGen, reason)
    }

    // ── Cached state (reliable cross-thread reads) ──────────────────
    @Volatile private var _cachedCurrentPosition: Long = 0L
    @Volatile private var _cachedBufferedPosition: Long = 0L
    @Volatile private var _cachedPlaybackState: Int = Player.STATE_IDLE
    @Volatile private var _cachedDuration: Long = -1L
    @Volatile private var _cachedIsPlaying: Boolean = false
    /**
     * -1 means unknown. syncPlaybackSnapshot maps TIME_UNSET, and any non-live state, to -1 for
     * this field and for the window duration below.
     */
    @Volatile private var _cachedLiveOffsetMs: Long = -1L
    @Volatile private var _cachedWindowDurationMs: Long = -1L
    @Volatile private var _cachedPlayWhenReady: Boolean = false
    /**
     * Starts at the same 312,500 bytes/s fallback that selectedVideoBitrateBytesPerSec returns
     * when no selected video track reports a positive bitrate.
     */
    @Volatile private var _cachedBitrateBytesPerSec: Long = 312_500L
    @Volatile private var _playbackError: Exception? = null
    /**
     * When true, the stall threshold rises from 22,000 ms to 35,000 ms. PlaylistResetException and
     * timeout errors are then sent to attempt247EpisodeReload instead of the generic restart.
     */
    @Volatile private var is247CatalogueChannel: Boolean = false
    @Volatile private var prefer247Ts: Boolean = false
    /**
     * Long.MIN_VALUE means no anchor is set. Freeze time only builds up while the position read on
     * each watchdog tick equals this anchor.
     */
    private var liveStallAnchorPosMs: Long = Long.MIN_VALUE
    private var liveStallSinceElapsedMs: Long = 0L
    private var livePrepareStartedElapsedMs: Long = 0L
    /**
     * Counts escalation steps since the last READY. Generic stalls use values below 3 for same-URL
     * re-prepares, and higher values are reported to listeners as the remint attempt number.
     */
    private var liveWatchdogReprepareCount: Int = 0
    /**
     * Once set, further remints must wait LIVE_WATCHDOG_REMINT_COOLDOWN_MS (15,000 ms) after the
     * last action. resetLiveStallWatchdog clears it.
     */
    private var liveWatchdogRemintRequested: Boolean = false
    /**
     * Limits the BUFFERING-with-data play nudge to one per prepare or reset.
     */
    private var liveWatchdogPlayNudgeAttempted: Boolean = false
    private var liveWatchdogLastActionElapsedMs: Long = 0L
    /**
     * 0 means audio has not advanced since the last prepare. The analytics callback sets it, and
     * positionTicker refreshes it while playing. The watchdog and hasActiveAudioOutput compare its
     * age with a 3,000 ms window.
     */
    @Volatile private var lastAudioAdvanceElapsedMs: Long = 0L
    private var live247SeamHoldLogged = false
    /** Set once a freeze with little buffered ahead has been logged as source starvation. */
    private var liveSourceDryLogged = false
    @Volatile private var videoDecoderName: String? = null
    /**
     * Capped at AMLOGIC_WEDGE_RECYCLE_LIMIT. prepare resets it only when the URL changes, so the
     * same-URL re-prepare a recycle performs does not clear its own count.
     */
    private var amlogicCodecRecycles: Int = 0

    /**
     * While scrubbing, only one seek is in flight at a time. Newer targets overwrite this slot, so
     * only the latest one is applied when the current seek completes in onPositionDiscontinuity.
     */
    private var pendingScrubTargetMs: Long? = null
    private var scrubSeekInFlight: Boolean = false
    private var scrubbing: Boolean = false

    /**
     * Analytics hooks feed the dropped-frame count, bandwidth estimate, audio-advance time and
     * video decoder name used by the watchdog and the debug getters. onLoadCompleted turns a
     * finished live download into a session restart.
     */
    private val analyticsListener = object : AnalyticsListener { override fun onAudioCodecError(eventTime: AnalyticsListener.EventTime, audioCodecError: Exception) {
            Log.e("ProgressiveTsPlayer", "audio_codec_error ${audioCodecError::class.java.simpleName}: ${audioCodecError.message}")
            // The message is cut to 120 characters and its double quotes become apostrophes, so
            // the hand-built JSON fragment keeps balanced quotes.
            agentLog("H7", "ProgressiveTsPlayer.kt:onAudioCodecError", "audio_codec_error", "\"err\":\"${audioCodecError::class.java.simpleName}\",\"msg\":\"${(audioCodecError.message ?: "").take(120).replace("\"", "'")}\"")
        }
        override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: Exception) {
            Log.e("ProgressiveTsPlayer", "audio_sink_error ${audioSinkError::class.java.simpleName}: ${audioSinkError.message}")
            agentLog("H7", "ProgressiveTsPlayer.kt:onAudioSinkError", "audio_sink_error", "\"err\":\"${audioSinkError::class.java.simpleName}\",\"msg\":\"${(audioSinkError.message ?: "").take(120).replace("\"", "'")}\"")
        }
        override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
            // Adds to a running total that prepare resets only when the URL changes.
            if (droppedFrames > 0) droppedVideoFrameCount += droppedFrames
        }
        override fun onAudioPositionAdvancing(
            eventTime: AnalyticsListener.EventTime,
            playoutStartSystemTimeMs: Long
        ) {
            lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
        }
        override fun onBandwidthEstimate(
            eventTime: AnalyticsListener.EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long
        ) {
            // Stored in bits per second; vodDebugMeasuredBitrateBytesPerSec divides it by 8.
            // Non-positive estimates keep the previous value.
            if (bitrateEstimate > 0L) lastBandwidthEstimateBps = bitrateEstimate
        }
        override fun onAudioDecoderInitialized(
            eventTime: AnalyticsListener.EventTime,
            decoderName: String,
            initializedTimestampMs: Long,
            initializationDurationMs: Long
        ) {
            Log.i("ProgressiveTsPlayer", "audio_decoder_init name=$decoderName initMs=$initializationDurationMs")
            agentLog(
                "H7",
                "ProgressiveTsPlayer.kt:onAudioDecoderInitialized",
                "audio_decoder_init",
                "\"decoder\":\"${decoderName}\",\"initMs\":$initializationDurationMs"
            )
        }
        override fun onLoadCompleted(
            eventTime: AnalyticsListener.EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData
        ) {
            // A completed media load on the live progressive stream means the connection ended; restart it.
            if (released || !isLive) return
            // No restart once the session is no longer desired, or while a prepare is still
            // running, so that prepare's own teardown is not treated as the stream ending.
            if (!liveSession.desired) return
            if (liveSession.prepareInFlight) return
            // Only media loads count. The current generation is passed on, so onLiveSessionRestart
            // can drop the restart if another prepare starts first.
            if (mediaLoadData.dataType == C.DATA_TYPE_MEDIA) {
                Log.w(
                    TAG,
                    "progressive_live_load_completed generation=${liveSession.generation} bytes=${loadEventInfo.bytesLoaded} durationMs=${loadEventInfo.loadDurationMs}"
                )
                liveSession.scheduleRestart(
                    liveSession.generation,
                    "progressive_live_load_completed",
                    true
                )
            }
        }

        override fun onVideoDecoderInitialized(
            eventTime: AnalyticsListener.EventTime,
            decoderName: String,
            initializedTimestampMs: Long,
            initializationDurationMs: Long
        ) {
            // Read by the watchdog's vendor-decoder check and by the pace log. prepare resets it
            // to null until the next decoder initializes.
            videoDecoderName = decoderName
            Log.i(
                TAG,
                "video_decoder_init name=$decoderName initMs=$initializationDurationMs " +
                    "(Amlogic freeze → recycle/remint → failed/decoder; no soft fallback)"
            )
        }
    }

    /**
     * Applies each speed the controller asks for, then logs the player's resulting speed and
     * pitch. Calls that arrive after release are ignored.
     */
    private val speedController = ProgressiveTsSpeedController { speed ->
        if (!released) {
            exoPlayer.setPlaybackSpeed(speed)
            val params = exoPlayer.playbackParameters
            Log.i(
                "BP_SPEED",
                "pitch_check speed=${String.format("%.3f", params.speed)} pitch=${String.format("%.3f", params.pitch)}"
            )
        }
    }

    /** Feeds the buffered-ahead seconds to the speed controller once per second. */
    private val speedRampTicker = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            val posMs = exoPlayer.currentPosition
            val bufMs = exoPlayer.bufferedPosition
            // Negative positions, or positions above 86,400,000 ms (24 hours), are skipped for
            // this tick without stopping the ticker. Example: position 10,000 and buffered 14,500
            // give 4.5 seconds ahead.
            if (posMs >= 0L && bufMs >= 0L && posMs <= 86_400_000L && bufMs <= 86_400_000L) {
                val aheadSec = (bufMs - posMs).coerceAtLeast(0L) / 1000.0
                speedController.tick(aheadSec)
            }
            // Reschedules itself on every run that gets past the release check. release also
            // removes it from the handler.
            mainHandler.postDelayed(this, 1000L)
        }
    }

    /** Live pace diagnostics: logs playback progress against wall-clock time once per second. */
    private var paceDiagLastPosMs: Long = Long.MIN_VALUE
    private var paceDiagLastWallMs: Long = 0L
    private var paceDiagLastRendered: Int = -1
    private var paceDiagRewinds: Int = 0
    /**
     * Compares how far the position moved with how much wall-clock time passed. Example: a
     * position step of 500 ms over 1,000 ms of wall time logs pace=0.500, meaning playback runs at
     * half real time. A step back of more than 500 ms counts as a rewind.
     */
    private val paceDiagTicker = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            val nowMs = SystemClock.elapsedRealtime()
            val posMs = exoPlayer.currentPosition
            val bufMs = exoPlayer.bufferedPosition
            val speed = exoPlayer.playbackParameters.speed
            val pitch = exoPlayer.playbackParameters.pitch
            val state = exoPlayer.playbackState
            val playing = exoPlayer.isPlaying
            val aheadMs = if (posMs >= 0L && bufMs >= 0L) (bufMs - posMs).coerceAtLeast(0L) else -1L
            // ensureUpdated makes the counter values written by the playback thread visible before
            // they are read. Null counters give -1.
            val rendered = exoPlayer.videoDecoderCounters?.let {
                it.ensureUpdated()
                it.renderedOutputBufferCount
            } ?: -1
            // -1 on the first sample, or while counters are missing, because no earlier count
            // exists to subtract.
            val dRendered =
                if (rendered >= 0 && paceDiagLastRendered >= 0) rendered - paceDiagLastRendered else -1
            paceDiagLastRendered = rendered
            val winDurMs =
                exoPlayer.currentTimeline.takeIf { !it.isEmpty }?.let { tl ->
                    val w = Timeline.Window()
                    // Uses the last window of the timeline. A missing or unset duration is logged
                    // as -1.
                    tl.getWindow(tl.windowCount - 1, w)
                    if (w.durationMs != C.TIME_UNSET) w.durationMs else -1L
                } ?: -1L
            // The first run, or any run without a baseline, logs a "start" line. A baseline is
            // stored only when the position is non-negative.
            if (paceDiagLastWallMs > 0L && paceDiagLastPosMs != Long.MIN_VALUE && posMs >= 0L) {
                // Clamped to at least 1 ms so the ratio never divides by zero.
                val dWallMs = (nowMs - paceDiagLastWallMs).coerceAtLeast(1L)
                val dPosMs = posMs - paceDiagLastPosMs
                if (dPosMs < -500L) paceDiagRewinds++
                val realtimeRatio = dPosMs.toDouble() / dWallMs.toDouble()
                Log.i(
                    "TS_PACE",
                    "pace=${String.format("%.3f", realtimeRatio)} dPosMs=$dPosMs dWallMs=$dWallMs " +
                        "posMs=$posMs bufMs=$bufMs aheadMs=$aheadMs speed=${
                            String.format(
                                "%.3f",
                                speed
                            )
                        } " +
                        "pitch=${String.format("%.3f", pitch)} state=$state playing=$playing " +
                        "winDurMs=$winDurMs rewinds=$paceDiagRewinds rendered=$rendered " +
                        "dRendered=$dRendered decoder=$videoDecoderName"
                )
            } else {
                Log.i(
                    "TS_PACE",
                    "start posMs=$posMs bufMs=$bufMs aheadMs=$aheadMs speed=${
                        String.format(
                            "%.3f",
                            speed
                        )
                    } " +
                        "state=$state winDurMs=$winDurMs"
                )
            }
            if (posMs >= 0L) {
                paceDiagLastPosMs = posMs
                paceDiagLastWallMs = nowMs
            }
            mainHandler.postDelayed(this, 1000L)
        }
    }

    /**
     * Allows three same-position re-prepares before attemptVodSeekRecovery moves on to the
     * CDN-only fallback.
     */
    private val maxVodCacheSeekRetries = 3
    @Volatile private var vodCacheSeekRetryCount = 0
    /**
     * Read and cleared on the next READY, which then posts a seek to this value. 0 doubles as
     * "none", so recovering to position 0 needs no seek.
     */
    @Volatile private var pendingSeekAfterRecoveryMs = 0L

    @Volatile private var vodSessionStartPositionMs = 0L
    @Volatile private var vodRestartFromZeroAttempted = false
    override var lastVodFailureSummary: String? = null
    /**
     * These two flags and vodRestartFromZeroAttempted each gate one recovery step, and prepare
     * clears all three.
     */
    @Volatile private var retriedForError = false
    @Volatile private var cdnRePrepareAttempted = false

    /**
     * Once set, the watchdog returns after measuring the freeze and takes no action. prepare
     * clears it.
     */
    private var hardDecoderFailFired = false
    @Volatile private var droppedVideoFrameCount = 0L
    @Volatile private var lastBandwidthEstimateBps = 0L

    /**
     * Posts itself every 5,000 ms. The inner time check lets the first run through, because the
     * last-log time starts at 0. buildMediaItem sets no LiveConfiguration, so the target offset
     * logs as -1.
     */
    private val liveOffsetProofLogger = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            val nowMs = SystemClock.elapsedRealtime()
            if (nowMs - lastLiveOffsetProofMs >= LIVE_OFFSET_PROOF_INTERVAL_MS) {
                lastLiveOffsetProofMs = nowMs
                val liveOff = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L
                else exoPlayer.currentLiveOffset
                val targetOff = exoPlayer.currentMediaItem?.liveConfiguration
                    ?.let { lc ->
                        if (lc != MediaItem.LiveConfiguration.UNSET) lc.targetOffsetMs
                        else -1L
                    } ?: -1L
                val pos = exoPlayer.currentPosition
                val buf = exoPlayer.bufferedPosition
                val timelineOk = pos >= 0 && buf >= 0
                // A negative position or buffered value is tagged as a corrupt timeline in the log
                // line.
                val timelineLog = if (timelineOk) "" else " | timeline=CORRUPT"
                Log.i(
                    LIVE_OFFSET_PROOF_TAG,
                    "currentLiveOffsetMs=$liveOff | targetLiveOffsetMs=$targetOff | " +
                        "currentPositionMs=$pos | bufferedPositionMs=$buf$timelineLog"
                )
            }
            mainHandler.postDelayed(this, LIVE_OFFSET_PROOF_INTERVAL_MS)
        }
    }

    private var lastLiveOffsetProofMs = 0L

    /**
     * Refreshes the cache every 250 ms. While playing with a moving position, it also renews the
     * audio-advance time, but only after audio has advanced once since prepare, so video alone
     * never starts that clock.
     */
    private val positionTicker = object : Runnable {
        override fun run() {
            if (released) return
            val previousPosition = _cachedCurrentPosition
            syncPlaybackSnapshot()
            if (lastAudioAdvanceElapsedMs > 0L && _cachedIsPlaying && _cachedCurrentPosition != previousPosition) {
                lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
            }
            mainHandler.postDelayed(this, 250)
        }
    }

    /**
     * Ticks every 2,000 ms. It records session telemetry only while the session is desired, then
     * runs the stall checks.
     */
    private val liveStallWatchdog = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            if (liveSession.desired) {
                liveSession.telemetrySnapshot(exoPlayer.playbackState, exoPlayer.currentPosition, exoPlayer.playWhenReady)
            }
            maybeLiveStallWatchdog()
            mainHandler.postDelayed(this, LIVE_WATCHDOG_INTERVAL_MS)
        }
    }

    /**
     * Built lazily and dropped by abortActiveHttpConnection. Because prepare aborts before it
     * creates the source, each prepare gets a fresh data-source and tracker chain.
     */
    private var tsProgressiveFactory: ProgressiveMediaSource.Factory? = null

    private fun liveStallThresholdMs(): Long =
        if (is247CatalogueChannel) LIVE_247_STALL_MS else LIVE_WATCHDOG_STALL_MS

    /**
     * Detects a frozen live position and escalates: Amlogic codec recycle, play nudge,
     * same-URL re-prepare, then a remint request to listeners.
     */
    private fun maybeLiveStallWatchdog() {
        if (released || !isLive) return
        val playbackState = exoPlayer.playbackState
        // An ended or idle-but-playing stream while the session is desired goes to the session
        // restart path, not to the freeze logic. Idle is skipped while a prepare is already in
        // flight.
        if (playbackState == Player.STATE_ENDED && liveSession.desired) {
            liveSession.scheduleRestart(liveSession.generation, "watchdog_ended", true)
            return
        }
        if (playbackState == Player.STATE_IDLE && exoPlayer.playWhenReady && liveSession.desired &&
            !liveSession.prepareInFlight
        ) {
            liveSession.scheduleRestart(liveSession.generation, "watchdog_idle", true)
            return
        }
        // Pausing clears the anchor, so frozen time never builds up while playWhenReady is false.
        if (!exoPlayer.playWhenReady) {
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            live247SeamHoldLogged = false
            return
        }
        // Only IDLE, BUFFERING, or READY with playWhenReady continue. A READY player whose
        // position does not move still counts as frozen.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_BUFFERING &&
            (playbackState != Player.STATE_READY || !exoPlayer.playWhenReady)
        ) {
            live247SeamHoldLogged = false
            return
        }
        val currentPosition = exoPlayer.currentPosition
        val nowMs = SystemClock.elapsedRealtime()
        val anchorPosMs = liveStallAnchorPosMs
        // Any position change restarts the freeze clock. Example: position 5,000 at 100,000 ms
        // elapsed, then 5,000 again at 102,000 ms, gives freezeMs 2,000.
        if (anchorPosMs == Long.MIN_VALUE || currentPosition != anchorPosMs) {
            liveStallAnchorPosMs = currentPosition
            liveStallSinceElapsedMs = nowMs
            return
        }
        val freezeMs = nowMs - liveStallSinceElapsedMs
        if (hardDecoderFailFired) return

        // Applies only after a first frame, to a decoder whose name contains the vendor string,
        // once it has been frozen for at least 3,000 ms.
        if (metrics.firstFrameMs > 0L) {
            val decoder = videoDecoderName
            if (decoder != null && decoder.contains("amlogic", ignoreCase = true) &&
                (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) &&
                freezeMs >= AMLOGIC_FIRST_FRAME_FREEZE_FAIL_MS
            ) {
                val bufferedPosition = exoPlayer.bufferedPosition
                val aheadMs =
                    if (bufferedPosition >= 0L && currentPosition >= 0L) bufferedPosition - currentPosition else -1L
                // With under 2,000 ms buffered ahead, the stall is blamed on the source. The code
                // skips the codec recycle and requests a remint once freezeMs reaches the stall
                // threshold, at most once per 15,000 ms cooldown.
                if (aheadMs < LIVE_TS10_BUFFERED_SKIP_REPREPARE_MS) {
                    // Little buffered ahead: the source is starved, not the decoder.
                    if (!liveSourceDryLogged) {
                        liveSourceDryLogged = true
                        Log.w(
                            TAG,
                            "source_dry freezeMs=$freezeMs aheadMs=$aheadMs posMs=$currentPosition" +
                                " — starved, not a decoder freeze; remint / wait for origin recovery"
                        )
                        agentLog(
                            "H4",
                            "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
                            "source_dry_not_decoder_freeze",
                            "\"freezeMs\":$freezeMs,\"aheadMs\":$aheadMs,\"posMs\":$currentPosition"
                        )
                    }
                    if (freezeMs >= liveStallThresholdMs() && (!liveWatchdogRemintRequested ||
                            nowMs - liveWatchdogLastActionElapsedMs >= LIVE_WATCHDOG_REMINT_COOLDOWN_MS)
                    ) {
                        liveWatchdogReprepareCount++
                        liveWatchdogRemintRequested = true
                        liveWatchdogLastActionElapsedMs = nowMs
                        liveStallSinceElapsedMs = nowMs
                        Log.w(TAG, "source_dry — escalate remint (attempt=$liveWatchdogReprepareCount)")
                        for (l in listeners) l.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount)
                    }
                    return
                }
                // With enough data buffered, it re-prepares the same URL to rebuild the decoder,
                // at most twice. The freeze clock resets so the next step needs a fresh freeze.
                if (amlogicCodecRecycles < AMLOGIC_WEDGE_RECYCLE_LIMIT && lastUrl != null) {
                    amlogicCodecRecycles++
                    liveWatchdogLastActionElapsedMs = nowMs
                    liveStallSinceElapsedMs = nowMs
                    Log.w(
                        TAG,
                        "amlogic_avc_freeze decoder=$videoDecoderName freezeMs=$freezeMs aheadMs=$aheadMs" +
                            " — recycling HW codec (attempt=$amlogicCodecRecycles/2)"
                    )
                    agentLog(
                        "H4",
                        "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
                        "amlogic_codec_recycle",
                        "\"decoder\":\"${videoDecoderName ?: ""}\",\"attempt\":$amlogicCodecRecycles," +
                            "\"freezeMs\":$freezeMs,\"aheadMs\":$aheadMs,\"posMs\":$currentPosition"
                    )
                    try {
                        prepare(lastUrl!!, true)
                    } catch (e: Exception) {
                        Log.e(TAG, "amlogic codec recycle re-prepare failed", e)
                    }
                    return
                }
                // After both recycles are used, it escalates to a remint, rate-limited by the same
                // 15,000 ms cooldown.
                if (liveWatchdogRemintRequested &&
                    nowMs - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
                ) return
                liveWatchdogReprepareCount++
                liveWatchdogRemintRequested = true
                liveWatchdogLastActionElapsedMs = nowMs
                liveStallSinceElapsedMs = nowMs
                Log.w(
                    TAG,
                    "amlogic_avc_freeze — escalating remint (attempt=$liveWatchdogReprepareCount" +
                        " recycles=$amlogicCodecRecycles) — no hard fail"
                )
                agentLog(
                    "H4",
                    "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
                    "amlogic_wedge_remint",
                    "\"decoder\":\"${videoDecoderName ?: ""}\",\"recycles\":$amlogicCodecRecycles," +
                        "\"freezeMs\":$freezeMs,\"aheadMs\":$aheadMs,\"posMs\":$currentPosition"
                )
                for (l in listeners) l.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount)
                return
            }
        }

        // Video started but audio never advanced while buffered ahead: dead AAC stream.
        if (playbackState == Player.STATE_BUFFERING && metrics.firstFrameMs > 0L && lastAudioAdvanceElapsedMs <= 0L) {
            // firstFrameMs and nowMs both come from elapsedRealtime. Example: first frame at
            // 100,000 ms and now at 103,000 ms gives 3,000 ms, which is at least 2,500 ms. With
            // 2,000 ms or more buffered ahead, that requests a remint.
            val sinceFirstMs = nowMs - metrics.firstFrameMs
            val bufferedPosition = exoPlayer.bufferedPosition
            val aheadMs =
                if (bufferedPosition >= 0L && currentPosition >= 0L) bufferedPosition - currentPosition else -1L
            if (sinceFirstMs >= LIVE_TS10_DEAD_AAC_FAIL_MS && aheadMs >= LIVE_TS10_BUFFERED_SKIP_REPREPARE_MS) {
                if (liveWatchdogRemintRequested &&
                    nowMs - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
                ) return
                liveWatchdogReprepareCount++
                liveWatchdogRemintRequested = true
                liveWatchdogLastActionElapsedMs = nowMs
                liveStallSinceElapsedMs = nowMs
                Log.w(TAG, "dead_aac_pid sinceFirstMs=$sinceFirstMs aheadMs=$aheadMs — remint, no hard fail")
                agentLog(
                    "H7",
                    "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
                    "dead_aac_remint",
                    "\"sinceFirstMs\":$sinceFirstMs,\"aheadMs\":$aheadMs,\"posMs\":$currentPosition,\"freezeMs\":$freezeMs"
                )
                for (l in listeners) l.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount)
                return
            }
        }

        val stateName = when (playbackState) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            else -> playbackState.toString()
        }
        // Logs once per stall when a 247 channel passes 22,000 ms frozen. The 35,000 ms threshold
        // below then holds off any action until the longer limit is reached.
        if (is247CatalogueChannel && !live247SeamHoldLogged && freezeMs >= LIVE_WATCHDOG_STALL_MS) {
            live247SeamHoldLogged = true
            Log.i(
                TAG_SEAM_SUPPRESS,
                "stall_watchdog_hold freezeMs=$freezeMs thresholdMs=35000 state=$stateName reason=247_catalogue_seam"
            )
        }
        if (freezeMs < liveStallThresholdMs()) return
        val lastActionMs = liveWatchdogLastActionElapsedMs
        // Throttles actions to one per watchdog interval (2,000 ms) after the last action of any
        // kind.
        if (lastActionMs > 0L && nowMs - lastActionMs < LIVE_WATCHDOG_INTERVAL_MS) return

        val bufferedPosition = exoPlayer.bufferedPosition
        val aheadMs =
            if (bufferedPosition >= 0L && currentPosition >= 0L) bufferedPosition - currentPosition else -1L
        val audioAgeMs = if (lastAudioAdvanceElapsedMs > 0L) nowMs - lastAudioAdvanceElapsedMs else -1L
        val prepareStartedMs = livePrepareStartedElapsedMs
        val coldAgeMs = if (prepareStartedMs > 0L) nowMs - prepareStartedMs else -1L
        agentLog(
            "H2",
            "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
            "stall_watchdog_fire",
            "\"state\":\"$stateName\",\"freezeMs\":$freezeMs,\"posMs\":$currentPosition," +
                "\"bufferedMs\":$bufferedPosition,\"aheadMs\":$aheadMs,\"reprepare\":$liveWatchdogReprepareCount," +
                "\"remintReq\":$liveWatchdogRemintRequested,\"audioAgeMs\":$audioAgeMs," +
                "\"playWhenReady\":${exoPlayer.playWhenReady},\"isPlaying\":${exoPlayer.isPlaying}," +
                "\"coldAgeMs\":$coldAgeMs"
        )
        // Within 45,000 ms of prepare, a BUFFERING player with little or no data is treated as a
        // slow join. The code restarts the freeze clock instead of re-preparing.
        if (playbackState == Player.STATE_BUFFERING && coldAgeMs >= 0L && coldAgeMs < LIVE_TS10_COLD_JOIN_GRACE_MS &&
            (bufferedPosition <= 0L || aheadMs < LIVE_TS10_BUFFERED_SKIP_REPREPARE_MS)
        ) {
            Log.i(
                TAG,
                "live stall watchdog — cold_join_grace coldAgeMs=$coldAgeMs bufferedMs=$bufferedPosition" +
                    " aheadMs=$aheadMs (skip reprepare)"
            )
            agentLog(
                "H2",
                "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
                "stall_watchdog_cold_grace",
                "\"coldAgeMs\":$coldAgeMs,\"bufferedMs\":$bufferedPosition,\"aheadMs\":$aheadMs,\"freezeMs\":$freezeMs"
            )
            liveStallSinceElapsedMs = nowMs
            return
        }
        // When BUFFERING with at least 2,000 ms ahead, the data is present but playback is not
        // running. The first response is a single play nudge.
        if (playbackState == Player.STATE_BUFFERING && aheadMs >= LIVE_TS10_BUFFERED_SKIP_REPREPARE_MS) {
            if (!liveWatchdogPlayNudgeAttempted) {
                liveWatchdogPlayNudgeAttempted = true
                liveWatchdogLastActionElapsedMs = nowMs
                liveStallSinceElapsedMs = nowMs
                Log.w(TAG, "live stall watchdog — play nudge (BUFFERING aheadMs=$aheadMs posMs=$currentPosition)")
                agentLog(
                    "H2",
                    "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
                    "stall_watchdog_play_nudge",
                    "\"aheadMs\":$aheadMs,\"posMs\":$currentPosition,\"bufferedMs\":$bufferedPosition"
                )
                try {
                    exoPlayer.playWhenReady = true
                    exoPlayer.play()
                } catch (e: Exception) {
                    Log.e(TAG, "live stall watchdog play nudge failed", e)
                }
                return
            }
            // After a first frame, signs of progress (playing, a moved position, or audio within
            // 3,000 ms) hold off the remint and restart the freeze clock.
            if (metrics.firstFrameMs > 0L) {
                val audioRecent = lastAudioAdvanceElapsedMs > 0L &&
                    nowMs - lastAudioAdvanceElapsedMs <= ACTIVE_AUDIO_OUTPUT_WINDOW_MS
                if (exoPlayer.isPlaying || currentPosition != liveStallAnchorPosMs || audioRecent) {
                    Log.w(
                        TAG,
                        "live stall watchdog — hold deep buffer (skip remint) aheadMs=$aheadMs" +
                            " audioAgeMs=$audioAgeMs isPlaying=${exoPlayer.isPlaying}"
                    )
                    agentLog(
                        "H6",
                        "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
                        "stall_watchdog_hold_deep_buffer",
                        "\"aheadMs\":$aheadMs,\"posMs\":$currentPosition,\"audioAgeMs\":$audioAgeMs," +
                            "\"isPlaying\":${exoPlayer.isPlaying}"
                    )
                    liveStallSinceElapsedMs = nowMs
                    return
                }
            }
            if (liveWatchdogRemintRequested &&
                nowMs - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
            ) return
            // The label tells apart a stream that froze after rendering from one that never
            // rendered a frame.
            val reason =
                if (metrics.firstFrameMs > 0L) "watchdog_frozen_deep_buffer" else "buffered_but_not_playing"
            liveWatchdogReprepareCount++
            liveWatchdogLastActionElapsedMs = nowMs
            liveStallSinceElapsedMs = nowMs
            liveWatchdogRemintRequested = true
            Log.w(
                TAG,
                "live stall watchdog — escalate remint (attempt=$liveWatchdogReprepareCount) $reason aheadMs=$aheadMs"
            )
            agentLog(
                "H6",
                "ProgressiveTsPlayer.kt:maybeLiveStallWatchdog",
                "stall_watchdog_frozen_deep_buffer",
                "\"aheadMs\":$aheadMs,\"posMs\":$currentPosition,\"audioAgeMs\":$audioAgeMs," +
                    "\"isPlaying\":${exoPlayer.isPlaying},\"reason\":\"$reason\""
            )
            for (l in listeners) l.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount)
            return
        }
        val reprepareCount = liveWatchdogReprepareCount
        // Generic freezes re-prepare the same URL while the count is 0, 1 or 2. The fourth
        // escalation sends a remint with attempt 4. Each step first needs a fresh freeze of
        // threshold length, since the clock resets here.
        if (reprepareCount < LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT) {
            liveWatchdogReprepareCount = reprepareCount + 1
            liveWatchdogLastActionElapsedMs = nowMs
            liveStallSinceElapsedMs = nowMs
            Log.w(TAG, "live stall watchdog — close-before-open prepare ($stateName)")
            try {
                val url = lastUrl
                if (url != null) {
                    prepare(url, true)
                } else {
                    Log.e(TAG, "live stall watchdog re-prepare skipped — no lastUrl")
                }
            } catch (e: Exception) {
                Log.e(TAG, "live stall watchdog re-prepare failed", e)
            }
            return
        }
        if (liveWatchdogRemintRequested &&
            nowMs - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
        ) return
        liveWatchdogReprepareCount = reprepareCount + 1
        liveWatchdogLastActionElapsedMs = nowMs
        liveStallSinceElapsedMs = nowMs
        liveWatchdogRemintRequested = true
        Log.w(TAG, "live stall watchdog — escalate remint (attempt=$liveWatchdogReprepareCount)")
        for (l in listeners) l.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount)
    }

    /**
     * Clears the anchor, escalation counters, nudge flag, source-dry log flag and recycle count,
     * so the next stall starts at the first step. It does not clear the last-action time, so the
     * 2,000 ms throttle still applies.
     */
    private fun resetLiveStallWatchdog(recovered: Boolean = false) {
        liveStallAnchorPosMs = Long.MIN_VALUE
        liveStallSinceElapsedMs = 0L
        liveWatchdogReprepareCount = 0
        liveWatchdogRemintRequested = false
        liveWatchdogPlayNudgeAttempted = false
        liveSourceDryLogged = false
        amlogicCodecRecycles = 0
    }

    private fun onLiveSessionRestart(failedGen: Long, reason: String) {
        if (released || !isLive) return
        if (!liveSession.desired) return
        if (liveSession.generation != failedGen) return
        val url = lastUrl
        // A blank or missing URL aborts the restart with a log line. A prepare that throws
        // schedules another restart for the current generation.
        if (url != null && !url.isBlank()) {
            try {
                prepare(url, true)
            } catch (e: Exception) {
                Log.e(TAG, "LIVE_RECOVERY prepare failed reason=$reason", e)
                liveSession.scheduleRestart(liveSession.generation, "recovery_prepare_failed", false)
            }
            return
        }
        Log.w(TAG, "LIVE_RECOVERY aborted — no lastUrl generation=$failedGen")
    }

    /** Cached reads, safe from any thread. */
    override val currentPosition: Long get() = if (released) 0L else _cachedCurrentPosition
    override val bufferedPosition: Long get() = if (released) 0L else _cachedBufferedPosition

    override val duration: Long get() = if (released) -1L else _cachedDuration
    override val playbackState: Int get() = if (released) Player.STATE_IDLE else _cachedPlaybackState
    override val isPlaying: Boolean get() = !released && _cachedIsPlaying
    override val playbackError: Exception? get() = _playbackError
    /**
     * Returns the cached value, which syncPlaybackSnapshot sets to -1 when the offset is unset.
     */
    override fun currentLiveOffsetMs(): Long = _cachedLiveOffsetMs
    /**
     * After release, returns fixed idle values. Otherwise it computes buffered-ahead from the
     * cache, using -1 for out-of-range positions and 60,000 ms when the window is unknown.
     * Example: playWhenReady true, not playing, 1,200 ms buffered against bufferForPlaybackMs
     * 2,500 marks the snapshot as stuck.
     */
    override fun hlsDebugSnapshot(bufferForPlaybackMs: Int): HlsDebugSnapshot {
        if (released || !isLive) {
            return HlsDebugSnapshot(
                -1L,
                -1L,
                0L,
                60_000L,
                false,
                false,
                Player.STATE_IDLE,
                bufferForPlaybackMs,
                false
            )
        }
        val position = _cachedCurrentPosition
        val buffered = _cachedBufferedPosition
        val bufferedMs = if (position >= 0 && buffered >= 0 && position <= 86_400_000 && buffered <= 86_400_000) {
            (buffered - position).coerceAtLeast(0L)
        } else {
            -1L
        }
        val windowDurationMs = if (_cachedWindowDurationMs > 0L) _cachedWindowDurationMs else 60_000L
        val stuck = _cachedPlayWhenReady && !_cachedIsPlaying && (bufferedMs < 0 || bufferedMs < bufferForPlaybackMs)
        return HlsDebugSnapshot(
            _cachedLiveOffsetMs,
            -1L,
            bufferedMs,
            windowDurationMs,
            _cachedPlayWhenReady,
            _cachedIsPlaying,
            _cachedPlaybackState,
            bufferForPlaybackMs,
            stuck
        )
    }
    override val isReady: Boolean get() = !released && _cachedPlaybackState == Player.STATE_READY

    /**
     * Registers both listeners before the first snapshot. The runnables are posted, so they first
     * run after construction. The watchdog and speed ramp start only at ladder levels 4 and 5.
     */
    init {
        exoPlayer.addListener(this)
        exoPlayer.addAnalyticsListener(analyticsListener)
        syncPlaybackSnapshot()
        mainHandler.post(positionTicker)
        Log.i(TAG, "STOCK_LADDER step=5 (${LiveTsStockLadder.label()})")
        exoPlayer.setPlaybackSpeed(1.0f)
        if (LiveTsStockLadder.atLeast(4)) {
            mainHandler.post(liveStallWatchdog)
        }
        if (LiveTsStockLadder.atLeast(5)) {
            mainHandler.post(speedRampTicker)
        }
        mainHandler.post(paceDiagTicker)
        mainHandler.post(liveOffsetProofLogger)
    }

    /**
     * Starts as the stock tracker. tsProgressiveFactoryOrCreate replaces it, and
     * abortActiveHttpConnection sets it to null, which makes the next abort fall back to the stock
     * tracker.
     */
    private var httpTracker: TrackingDataSourceFactory? = stockHttpTracker

    /**
     * prepare passes the URL from before the switch so the old connection is hung up. The factory
     * is dropped, so the next source is built on a new tracker.
     */
    private fun abortActiveHttpConnection(reason: String, hangupPlayUrl: String? = lastUrl) {
        if (released) return
        val tracker = httpTracker ?: stockHttpTracker
        LiveHttpAbort.abort(exoPlayer, reason, TAG, tracker, cronet, hangupPlayUrl, true)
        tsProgressiveFactory = null
        httpTracker = null
        Log.i(TAG, "abortActiveHttpConnection reason=$reason (factory invalidated)")
    }

    /**
     * Callers pass a hypothesis id, a source label, an event name and a JSON fragment without
     * braces, built by string templates.
     */
    private fun agentLog(hypothesisId: String, location: String, message: String, dataJson: String) {}

    /**
     * Clears the freeze anchor and the seam log flag before re-preparing the same URL. It returns
     * false when no URL is known or prepare throws, so the caller falls through to its next step.
     */
    private fun attempt247EpisodeReload(reason: String): Boolean {
        val url = lastUrl ?: return false
        return try {
            Log.i(TAG_SEAM_SUPPRESS, "episode_reload reason=$reason path=/${pathCode.digit}/")
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            live247SeamHoldLogged = false
            prepare(url, true)
            true
        } catch (e: Exception) {
            Log.e(TAG, "247 episode reload failed ($reason)", e)
            false
        }
    }

    /**
     * Handles code 1002 and codes 2000–2999. It marks retriedForError and re-prepares the same
     * URL, returning true only when prepare does not throw.
     */
    private fun attemptLegacyLiveRetry(error: PlaybackException, code: Int): Boolean {
        val url = lastUrl
        if ((code == 1002 || code in 2000 until 3000) && !retriedForError && url != null) {
            retriedForError = true
            Log.w(TAG, "legacy recoverable error ${error.errorCodeName} — retrying once")
            return try {
                prepare(url, true)
                true
            } catch (e: Exception) {
                Log.e(TAG, "legacy retry failed", e)
                false
            }
        }
        return false
    }

    /**
     * On a 247 channel, a playlist reset goes to the episode reload. Any other recognized type
     * re-prepares the same URL.
     */
    private fun attemptRecoverableHlsLiveReprepare(error: PlaybackException): Boolean {
        val type = recoverableHlsExceptionName(error) ?: return false
        if (is247CatalogueChannel && type == "PlaylistResetException") {
            return attempt247EpisodeReload(type)
        }
        val url = lastUrl ?: return false
        return try {
            Log.w(TAG, "recoverable HLS $type — close-before-open prepare (same URL)")
            prepare(url, true)
            true
        } catch (e: Exception) {
            Log.e(TAG, "recoverable HLS re-prepare failed ($type)", e)
            false
        }
    }

    /**
     * The error code is checked first, then the cause chain is walked from the outermost cause
     * inward. The first matching type gives the returned label.
     */
    private fun recoverableHlsExceptionName(error: PlaybackException): String? {
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) return "BehindLiveWindowException"
        var cause: Throwable? = error.cause
        while (cause != null) {
            when (cause) {
                is BehindLiveWindowException -> return "BehindLiveWindowException"
                is HlsPlaylistTracker.PlaylistStuckException -> return "PlaylistStuckException"
                is HlsPlaylistTracker.PlaylistResetException -> return "PlaylistResetException"
            }
            cause = cause.cause
        }
        return null
    }

    /**
     * The first call re-prepares through setMediaItem, so the player's default source path builds
     * the source instead of the routed TS factory. With abandonSeek, it starts from 0 and tells
     * listeners. A second call can only restart from zero, and only when abandonSeek is set.
     */
    private fun attemptVodCdnOnlyFallback(
        resumeMs: Long,
        failedPosMs: Long,
        error: PlaybackException,
        abandonSeek: Boolean
    ): Boolean {
        if (cdnRePrepareAttempted) {
            return if (abandonSeek) attemptVodRestartFromZero(error, null) else false
        }
        val url = lastUrl ?: return false
        cdnRePrepareAttempted = true
        val seekMs = if (abandonSeek) 0L else resumeMs.coerceAtLeast(0L)
        pendingSeekAfterRecoveryMs = seekMs
        if (abandonSeek) {
            vodSessionStartPositionMs = 0L
            vodRestartFromZeroAttempted = true
            notifyVodSeekAbandoned("cdn_only_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs")
        }
        Log.w(
            TAG,
            "VOD CDN-only fallback: re-prepare seekMs=$seekMs (abandonSeek=$abandonSeek failedPosMs=$failedPosMs)" +
                " code=${error.errorCodeName}"
        )
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD CDN-only fallback failed", e)
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    /**
     * Runs once per prepare, only for codes 3001 or 3003 with a position above 0. Setting the
     * pending seek to 0 means READY will not seek back into the failing region.
     */
    private fun attemptVodRestartFromZero(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?
    ): Boolean {
        if (vodRestartFromZeroAttempted) return false
        val code = error.errorCode
        val parseFailure = code == 3001 || code == 3003
        val failedPosMs = exoPlayer.currentPosition.coerceAtLeast(_cachedCurrentPosition).coerceAtLeast(0L)
        if (!parseFailure || failedPosMs <= 0L) return false
        val url = lastUrl ?: return false
        vodRestartFromZeroAttempted = true
        pendingSeekAfterRecoveryMs = 0L
        vodSessionStartPositionMs = 0L
        notifyVodSeekAbandoned(
            "restart_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs reason=${vodDiag?.reason}"
        )
        Log.w(
            TAG,
            "VOD restart from 0 after seek parse failure code=${error.errorCodeName} failedPosMs=$failedPosMs"
        )
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD restart from 0 failed", e)
            false
        }
    }

    /**
     * Codes 3001 and 3003 past position 0 restart from zero. Otherwise, failures in the 2000–2999
     * range, or parse failures at 0, re-prepare and seek back. Example: a failure at 600,000 ms is
     * retried three times at that position; the fourth failure goes to the CDN-only fallback.
     */
    private fun attemptVodSeekRecovery(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?
    ): Boolean {
        val url = lastUrl
        if (isLive || url == null) return false
        val posMs = exoPlayer.currentPosition.coerceAtLeast(_cachedCurrentPosition).coerceAtLeast(0L)
        val code = error.errorCode
        val parseFailure = code == 3001 || code == 3003
        val ioFailure = code == 2008 || code in 2000 until 3000
        if (!parseFailure && !ioFailure) return false
        if (parseFailure && posMs > 0L) {
            return attemptVodRestartFromZero(error, vodDiag)
        }
        if (vodCacheSeekRetryCount >= maxVodCacheSeekRetries) {
            return attemptVodCdnOnlyFallback(posMs, posMs, error, false)
        }
        vodCacheSeekRetryCount++
        pendingSeekAfterRecoveryMs = posMs.coerceAtLeast(0L)
        Log.w(
            TAG,
            "VOD seek recovery attempt=$vodCacheSeekRetryCount/$maxVodCacheSeekRetries seekMs=$posMs" +
                " code=${error.errorCodeName}"
        )
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD seek recovery failed", e)
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    private fun buildMediaItem(url: String): MediaItem {
        agentLog(
            "H1",
            "ProgressiveTsPlayer.kt:buildMediaItem",
            "media item fromUri",
            "\"isLive\":$isLive,\"scheme\":\"${url.substringBefore(":", "")}\",\"mime\":\"video/mp2t\",\"ladder\":5"
        )
        // The MIME type is set explicitly, and no LiveConfiguration is set.
        return MediaItem.Builder().setUri(url).setMimeType("video/mp2t").build()
    }

    /**
     * Fires at most once per prepare. It stops the player, ignoring stop failures, and stores and
     * sends a code-4003 PlaybackException to listeners. It also blocks further watchdog actions
     * through hardDecoderFailFired.
     */
    private fun failHardDecoder(
        logLine: String,
        hypothesisId: String,
        agentMessage: String,
        agentData: String,
        errorMessage: String
    ) {
        if (hardDecoderFailFired) return
        hardDecoderFailFired = true
        liveWatchdogLastActionElapsedMs = SystemClock.elapsedRealtime()
        Log.e(TAG, logLine)
        agentLog(hypothesisId, "ProgressiveTsPlayer.kt:failHardDecoder", agentMessage, agentData)
        try {
            exoPlayer.stop()
        } catch (e: Exception) {
        }
        val error = PlaybackException(errorMessage, null, 4003)
        _playbackError = error
        for (l in listeners) l.onPlayerError(error)
    }

    private fun notifyVodSeekAbandoned(reason: String) {
        // Posted to the main handler, and skipped if release runs first.
        mainHandler.post {
            if (!released) {
                for (l in listeners) l.onVodSeekAbandoned(reason)
            }
        }
    }

    /**
     * Takes the first positive value among average, declared and peak bitrate for the selected
     * video track, and converts bits to bytes. Example: 4,000,000 gives 500,000. It falls back to
     * 312,500 when no selected track has one.
     */
    private fun selectedVideoBitrateBytesPerSec(): Long {
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) {
                    val format = group.getTrackFormat(i)
                    val bitrate = listOf(format.averageBitrate, format.bitrate, format.peakBitrate)
                        .firstOrNull { it > 0 }
                    return if (bitrate != null) (bitrate / 8L).coerceAtLeast(1L) else 312_500L
                }
            }
        }
        return 312_500L
    }

    /**
     * Replaces a .m3u8 suffix, or appends .ts, on the part before '?', then adds the query back.
     * Example: /live/ch.m3u8?t=1 becomes /live/ch.ts?t=1, and /live/ch becomes /live/ch.ts. A path
     * already ending in .ts is unchanged.
     */
    private fun to247TsUrl(url: String): String {
        val queryIdx = url.indexOf('?')
        var path = if (queryIdx >= 0) url.substring(0, queryIdx) else url
        val query = if (queryIdx >= 0) url.substring(queryIdx) else ""
        if (!path.endsWith(".ts", ignoreCase = true)) {
            path = if (path.endsWith(".m3u8", ignoreCase = true)) {
                path.dropLast(5) + ".ts"
            } else {
                path + ".ts"
            }
        }
        return path + query
    }

    /**
     * The data chain is built from the URL-routed source, wrapped by the swap-marker scanner, then
     * by the tracker used for aborts. The extractor factory and a no-silent-retry error policy are
     * added on top. Markers found on the loading thread are posted to main, where they reset the
     * watchdog and notify listeners.
     */
    private fun tsProgressiveFactoryOrCreate(): ProgressiveMediaSource.Factory {
        tsProgressiveFactory?.let { return it }
        // 8 = DETECT_ACCESS_UNITS
        val extractorsFactory = AccessUnitTsExtractorsFactory(8)
        Log.i(
            TAG,
            "TsExtractor flags=0x${8.toString(16)}" +
                " (DETECT_ACCESS_UNITS only; no ALLOW_NON_IDR_KEYFRAMES) H264=AccessUnitH264Reader → ProgressiveMediaSource http=cronet_quic (hostname+IP)"
        )
        val routedFactory = ProgressiveTsUrlRoutedDataSourceFactory(cronet)
        val swapScanFactory = Uf1TsSwapScanDataSource.factory(routedFactory) { marker ->
            mainHandler.post {
                if (!released) {
                    resetLiveStallWatchdog()
                    for (l in listeners) l.onUf1SwapMarkerDetected(marker.epoch, marker.reason)
                }
            }
        }
        val tracker = TrackingDataSourceFactory(swapScanFactory, TAG)
        httpTracker = tracker
        val factory = ProgressiveMediaSource.Factory(tracker, extractorsFactory)
            .setLoadErrorHandlingPolicy(LiveLoadPolicies.NO_SILENT_RETRY)
        tsProgressiveFactory = factory
        return factory
    }

    /**
     * Lowercases the URL and cuts it at the first '?' and then '#'.
     */
    private fun urlPathNoQuery(url: String): String =
        url.lowercase(Locale.ROOT).substringBefore('?').substringBefore('#')

    override fun addListener(listener: IPlayerListener) { listeners.add(listener) }

    override fun seekToLiveEdge() {}

    override fun setVideoSurfaceSize(width: Int, height: Int) {}

    /**
     * Leaves the live session before aborting the connection. stop and stopImmediately differ only
     * in the reason string.
     */
    override fun stop() {
        if (released) return
        if (isLive) {
            liveSession.leave("stop")
        }
        abortActiveHttpConnection("stop")
        syncPlaybackSnapshot()
    }

    override fun stopImmediately() {
        if (released) return
        if (isLive) {
            liveSession.leave("stopImmediately")
        }
        abortActiveHttpConnection("stopImmediately")
        syncPlaybackSnapshot()
    }

    /**
     * The abort must run before released is set, because abortActiveHttpConnection returns early
     * once released is true. The engine then releases the ExoPlayer itself, so the player cannot
     * be used afterwards.
     */
    override fun release() {
        if (released) return
        if (isLive) {
            liveSession.leave("release")
            liveSession.clearHandlerCallbacks()
        }
        abortActiveHttpConnection("release")
        released = true
        Log.i(TAG, "release")
        mainHandler.removeCallbacks(positionTicker)
        mainHandler.removeCallbacks(liveOffsetProofLogger)
        mainHandler.removeCallbacks(liveStallWatchdog)
        mainHandler.removeCallbacks(speedRampTicker)
        mainHandler.removeCallbacks(paceDiagTicker)
        speedController.reset()
        exoPlayer.removeListener(this)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        exoPlayer.release()
        listeners.clear()
    }

    override fun prepare(requestedUrl: String, playWhenReady: Boolean) {
        if (released) return
        // m3u8 URLs are refused here and leave the current playback untouched.
        if (MintPathCode.isM3u8Url(requestedUrl)) {
            Log.e(TAG, "REFUSE_M3U8_ON_PROGRESSIVE_TS url=$requestedUrl — use Fast247/HlsMediaSource")
            return
        }

        Log.i(TAG, "prepare url=$requestedUrl isLive=$isLive playWhenReady=$playWhenReady engine=MEDIA3_TS")
        if (isLive) {
            // substringAfterLast takes the last path part, query included. Example:
            // /live/ch7.ts?tok=1 gives ch7.ts?tok=1, and a URL ending in '/' gives "live". A new
            // key, or a session that is not desired, re-arms it.
            val key = requestedUrl.substringAfterLast('/').substringBefore('/').ifBlank { "live" }
            if (!liveSession.desired || liveSession.channelKey != key) {
                liveSession.arm(key)
            }
            liveSession.beginGeneration(if (liveSession.failureCount > 0) "recovery_prepare" else "prepare")
        }
        agentLog(
            "H3",
            "ProgressiveTsPlayer.kt:prepare",
            "prepare called",
            "\"isLive\":$isLive,\"scheme\":\"${requestedUrl.substringBefore(":", "")}\"," +
                "\"playbackState\":${exoPlayer.playbackState},\"playWhenReady\":${exoPlayer.playWhenReady}," +
                "\"currentPosMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition}"
        )
        // Resets the timing baselines that the watchdog's first-frame and cold-join checks measure
        // against.
        metrics.prepareStartedMs = SystemClock.elapsedRealtime()
        metrics.firstReadyMs = 0L
        metrics.firstFrameMs = 0L
        lastAudioAdvanceElapsedMs = 0L
        livePrepareStartedElapsedMs = metrics.prepareStartedMs
        liveWatchdogPlayNudgeAttempted = false
        videoDecoderName = null
        hardDecoderFailFired = false

        // Re-enables the audio track type in case it was disabled. Errors from the track selector
        // are ignored.
        try {
            trackSelector.setParameters(
                trackSelector.parameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false).build()
            )
        } catch (e: Exception) {}

        val previousUrl = lastUrl
        retriedForError = false
        vodCacheSeekRetryCount = 0
        cdnRePrepareAttempted = false
        vodRestartFromZeroAttempted = false
        pendingSeekAfterRecoveryMs = 0L
        lastVodFailureSummary = null
        // Per-stream counters reset only for a different URL. Recovery re-prepares of the same URL
        // keep the codec-recycle count and the frame and bandwidth totals.
        if (previousUrl != requestedUrl) {
            lastBandwidthEstimateBps = 0L
            droppedVideoFrameCount = 0L
            amlogicCodecRecycles = 0
        }
        _playbackError = null

        // The cache is preset to BUFFERING at position 0, so readers on other threads do not see
        // the previous stream's READY state before the player reports.
        _cachedPlaybackState = Player.STATE_BUFFERING
        _cachedIsPlaying = false
        _cachedCurrentPosition = 0L
        _cachedDuration = -1L
        _cachedBufferedPosition = 0L
        _cachedLiveOffsetMs = -1L
        _cachedWindowDurationMs = -1L
        _cachedPlayWhenReady = playWhenReady

        if (LiveTsStockLadder.atLeast(5)) {
            speedController.onPrepare()
        } else {
            exoPlayer.setPlaybackSpeed(1.0f)
        }
        // Aborts with the previous URL before lastUrl is overwritten. This also clears the
        // factory, so the source created below uses a fresh chain.
        abortActiveHttpConnection("prepare", previousUrl)
        lastUrl = requestedUrl
        val item = buildMediaItem(requestedUrl)
        Log.i(
            TAG,
            "progressive_ts source url=$requestedUrl ProgressiveMediaSource DETECT_ACCESS_UNITS+UF1 no LiveConfiguration ladder=5 (${LiveTsStockLadder.label()})"
        )
        exoPlayer.setMediaSource(tsProgressiveFactoryOrCreate().createMediaSource(item))
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
        syncPlaybackSnapshot()
    }

    override fun play() {
        if (released) return
        exoPlayer.play()
    }

    override fun pause() {
        // Ignored on live streams, as seekTo and the scrubbing calls are.
        if (released || isLive) return
        exoPlayer.pause()
    }

    override fun seekTo(positionMs: Long) {
        if (released || isLive) return
        exoPlayer.seekTo(positionMs)
    }

    override fun setPlaybackSpeed(speed: Float) {
        if (released) return
        exoPlayer.setPlaybackSpeed(speed)
    }

    /**
     * Writes the cache before touching the player, so the cached value matches the request even if
     * the snapshot below runs before the player changes state.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (released) return
        _cachedPlayWhenReady = playWhenReady
        exoPlayer.playWhenReady = playWhenReady
        if (playWhenReady) {
            exoPlayer.play()
        } else {
            exoPlayer.pause()
        }
        syncPlaybackSnapshot()
    }

    override fun setPrefer247Ts(enabled: Boolean) {
        prefer247Ts = enabled
    }

    override fun setVodSessionStartPosition(positionMs: Long) {
        vodSessionStartPositionMs = positionMs.coerceAtLeast(0L)
    }

    override fun setVideoSurface(surface: Surface?) {
        if (released) return
        if (surface != null) {
            exoPlayer.setVideoSurface(surface)
        } else {
            exoPlayer.clearVideoSurface()
        }
    }

    override fun setVolume(volume: Float) {
        if (released) return
        exoPlayer.volume = volume
    }

    /**
     * Turning scrubbing off first applies any queued scrub target, then restores default seek
     * parameters.
     */
    override fun setScrubbingMode(enabled: Boolean) {
        if (released || isLive) return
        if (scrubbing == enabled) return
        scrubbing = enabled
        if (enabled) {
            exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC)
            exoPlayer.setScrubbingModeEnabled(true)
            Log.i(TAG, "scrubbing mode ON (CLOSEST_SYNC)")
        } else {
            val pending = pendingScrubTargetMs
            pendingScrubTargetMs = null
            scrubSeekInFlight = false
            if (pending != null) {
                exoPlayer.seekTo(pending)
            }
            exoPlayer.setScrubbingModeEnabled(false)
            exoPlayer.setSeekParameters(SeekParameters.DEFAULT)
            Log.i(TAG, "scrubbing mode OFF")
        }
    }

    override fun scrubSeekTo(positionMs: Long) {
        if (released || isLive) return
        if (!scrubbing) {
            exoPlayer.seekTo(positionMs)
            return
        }
        // While a scrub seek is in flight, newer targets only replace the pending one.
        // onPositionDiscontinuity seeks to it next.
        if (scrubSeekInFlight) {
            pendingScrubTargetMs = positionMs
            return
        }
        scrubSeekInFlight = true
        exoPlayer.seekTo(positionMs)
    }

    override fun set247CatalogueChannel(enabled: Boolean) {
        is247CatalogueChannel = enabled
        Log.i(TAG, "set247CatalogueChannel=$enabled path=/${pathCode.digit}/")
    }

    /**
     * VOD errors run diagnostics, then seek recovery, then the legacy retry, and only then reach
     * listeners. Live errors try the recoverable HLS re-prepare, then the 247 timeout reload, then
     * a session restart. Once the failure count reaches 3, a remint request is also sent.
     */
    override fun onPlayerError(error: PlaybackException) {
        syncPlaybackSnapshot()
        val code = error.errorCode
        Log.e(TAG, "onPlayerError: ${error.errorCodeName} (code=$code)", error)
        val liveOff = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
        agentLog(
            "H5",
            "ProgressiveTsPlayer.kt:onPlayerError",
            "player error",
            "\"code\":$code,\"codeName\":\"${error.errorCodeName}\",\"isLive\":$isLive,\"retried\":$retriedForError," +
                "\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"liveOffsetMs\":$liveOff"
        )
        // Passes the error name, message and cause message to the network manager before any
        // recovery is chosen.
        CronetManager.getInstance()
            .notifyResolveFailure("${error.errorCodeName} ${error.message} ${error.cause?.message}")
        if (!isLive) {
            lastVodFailureSummary = null
            val result = VodPlaybackFailureDiagnostics.analyze(
                context,
                error,
                lastUrl,
                exoPlayer.currentPosition,
                retriedForError,
                metrics.firstFrameMs > 0L,
                audioTracks
            )
            val host = lastUrl?.let { url -> runCatching { URI(url).host }.getOrNull() }
            VodPlaybackFailureDiagnostics.log(result, null, host)
            lastVodFailureSummary = VodPlaybackFailureDiagnostics.formatForAcs(result)
            if (attemptVodSeekRecovery(error, result)) return
            if (attemptLegacyLiveRetry(error, code)) return
            _playbackError = error
            for (l in listeners) l.onPlayerError(error)
            return
        }
        if (attemptRecoverableHlsLiveReprepare(error)) return
        if (is247CatalogueChannel && code == PlaybackException.ERROR_CODE_TIMEOUT &&
            attempt247EpisodeReload("ERROR_CODE_TIMEOUT")
        ) return
        if (liveSession.desired) {
            liveSession.scheduleRestart(liveSession.generation, "player_error_$code", false)
            if (liveSession.failureCount >= 3) {
                liveWatchdogReprepareCount = liveSession.failureCount
                for (l in listeners) l.onLiveWatchdogNeedsRemint(liveSession.failureCount)
            }
            return
        }
        _playbackError = error
        for (l in listeners) l.onPlayerError(error)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        syncPlaybackSnapshot()
        // Each completed scrub seek either starts the queued target or marks the scrubber idle.
        if (scrubbing && reason == Player.DISCONTINUITY_REASON_SEEK) {
            val pending = pendingScrubTargetMs
            pendingScrubTargetMs = null
            if (pending != null) {
                exoPlayer.seekTo(pending)
            } else {
                scrubSeekInFlight = false
            }
        }
        for (l in listeners) {
            l.onPositionDiscontinuity()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        syncPlaybackSnapshot()
        val livePos = exoPlayer.currentPosition
        agentLog(
            "H2",
            "ProgressiveTsPlayer.kt:onIsPlayingChanged",
            "isPlaying changed",
            "\"isPlaying\":$isPlaying,\"state\":${exoPlayer.playbackState},\"posMs\":$livePos,\"bufferedMs\":${exoPlayer.bufferedPosition},\"liveOffsetMs\":${
                if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
            }"
        )
        for (l in listeners) {
            l.onIsPlayingChanged(isPlaying)
        }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        syncPlaybackSnapshot()
        if (mediaItem != null) {
            for (l in listeners) {
                l.onFileLoaded()
            }
        }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    override fun onPlaybackStateChanged(playbackState: Int) {
        syncPlaybackSnapshot()
        val liveOff = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
        agentLog(
            "H3",
            "ProgressiveTsPlayer.kt:onPlaybackStateChanged",
            "playback state changed",
            "\"state\":$playbackState,\"isLive\":$isLive,\"isPlaying\":${exoPlayer.isPlaying},\"playWhenReady\":${exoPlayer.playWhenReady},\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"durationMs\":${if (exoPlayer.duration == C.TIME_UNSET) -1L else exoPlayer.duration},\"liveOffsetMs\":$liveOff"
        )
        // Records time-to-ready once per prepare, because prepare resets firstReadyMs to 0.
        if (playbackState == Player.STATE_READY && metrics.firstReadyMs == 0L) {
            metrics.firstReadyMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "STATE_READY ttp=${metrics.timeToReadyMs}ms")
        }
        // Reaching READY marks the session as playing and clears watchdog escalation, so the next
        // stall starts again from the first step.
        if (isLive && playbackState == Player.STATE_READY) {
            liveSession.notePlaying()
            resetLiveStallWatchdog(liveWatchdogReprepareCount > 0 || liveWatchdogRemintRequested)
        }

        if (isLive && liveSession.desired) {
            val gen = liveSession.generation
            when (playbackState) {
                Player.STATE_ENDED -> liveSession.scheduleRestart(gen, "unexpected_media3_ended", true)
                Player.STATE_BUFFERING -> { liveSession.noteBufferingOrConnecting() }
                Player.STATE_IDLE -> {
                    if (exoPlayer.playWhenReady && !liveSession.prepareInFlight) {
                        liveSession.scheduleRestart(gen, "unexpected_idle", false)
                    }
                }
                else -> {}
            }
        }

        // Resume the VOD position saved by a recovery re-prepare.
        if (playbackState == Player.STATE_READY && pendingSeekAfterRecoveryMs > 0L) {
            val seekTarget = pendingSeekAfterRecoveryMs
            pendingSeekAfterRecoveryMs = 0L
            mainHandler.post {
                if (!released) {
                    Log.i(TAG, "VOD seek recovery: seekTo ${seekTarget}ms")
                    exoPlayer.seekTo(seekTarget)
                }
            }
        }
        for (l in listeners) {
            l.onPlaybackStateChanged(playbackState)
        }
        // Listeners get onPlaybackStateChanged before onReady for the same READY transition.
        if (playbackState == Player.STATE_READY) {
            for (l in listeners) {
                l.onReady()
            }
        }
    }

    override fun onRenderedFirstFrame() {
        // Records time-to-first-frame once per prepare, and the watchdog checks use it to know a
        // frame was shown.
        if (metrics.firstFrameMs == 0L) {
            metrics.firstFrameMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "first frame ttff=${metrics.timeToFirstFrameMs}ms")
            agentLog(
                "H4",
                "ProgressiveTsPlayer.kt:onRenderedFirstFrame",
                "first frame rendered",
                "\"ttffMs\":${metrics.timeToFirstFrameMs},\"state\":${exoPlayer.playbackState},\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition}"
            )
        }
        for (l in listeners) {
            l.onRenderedFirstFrame()
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        syncPlaybackSnapshot()
        val w = videoSize.width
        val h = videoSize.height
        if (w <= 0 || h <= 0) return
        // Applies the pixel aspect ratio. Example: 1440×1080 with a pixel ratio of 1.333 gives
        // about 1.777. Non-positive sizes are ignored.
        val aspectRatio = w.toDouble() * videoSize.pixelWidthHeightRatio / h.toDouble()
        for (l in listeners) {
            l.onVideoAspectChanged(aspectRatio)
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        syncPlaybackSnapshot()
        for (l in listeners) {
            l.onTracksChanged()
        }
    }

    override fun onCues(cueGroup: CueGroup) {
        if (released) return
        // Joins the non-empty trimmed cue texts with newlines. No text gives null, which listeners
        // can use to clear the display.
        val text = cueGroup.cues
            .mapNotNull { cue -> cue.text?.toString()?.trim()?.takeIf { it.isNotEmpty() } }
            .joinToString("\n")
            .ifEmpty { null }
        for (l in listeners) {
            l.onSubtitleTextUpdated(text)
        }
    }

    override fun getUnderlyingPlayer(): Any = exoPlayer

    /**
     * True only while the player is playing and audio advanced within the last 3,000 ms.
     */
    override fun hasActiveAudioOutput(): Boolean {
        if (released || !exoPlayer.isPlaying) return false
        val lastAdvanceMs = lastAudioAdvanceElapsedMs
        if (lastAdvanceMs <= 0L) return false
        return SystemClock.elapsedRealtime() - lastAdvanceMs <= ACTIVE_AUDIO_OUTPUT_WINDOW_MS
    }

    // ── Audio ───────────────────────────────────────────────────────

    override val audioTracks: List<AudioTrackInfo> get() {
        if (released) return emptyList()
        return buildList {
            for (group in exoPlayer.currentTracks.groups) {
                if (group.type != C.TRACK_TYPE_AUDIO) continue
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    // The id holds the track type and the index within its group, while the
                    // fallback label numbers tracks across all audio groups. Example: the second
                    // unlabeled track becomes "Audio 2".
                    val id = "${group.type}:$i"
                    add(AudioTrackInfo(
                        id,
                        format.language ?: "und",
                        format.label ?: format.language ?: "Audio ${size + 1}",
                        group.isTrackSelected(i)
                    ))
                }
            }
        }
    }

    /**
     * trackId is a flat index across all audio groups, in the same order as audioTracks. An index
     * past the end changes nothing.
     */
    override fun setAudioTrack(trackId: Int) {
        if (released) return
        var idx = 0
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            for (i in 0 until group.length) {
                if (idx++ == trackId) {
                    val override = TrackSelectionOverride(group.mediaTrackGroup, i)
                    trackSelector.setParameters(trackSelector.parameters.buildUpon().setOverrideForType(override).build())
                    return
                }
            }
        }
    }

    override fun cycleAudioTrack(): String? {
        if (released) return null
        // Example: with three tracks and index 2 selected, the next index is 0. With none
        // selected, current is -1, so index 0 is chosen.
        val tracks = audioTracks
        if (tracks.size <= 1) return selectedAudioTrackName
        val current = tracks.indexOfFirst { it.isSelected }
            .takeIf { it >= 0 } ?: -1
        val nextIdx = (current + 1) % tracks.size
        setAudioTrack(nextIdx)
        return tracks[nextIdx].label
    }

    override val selectedAudioTrackName: String? get() {
        if (released) return null
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) {
                    val fmt = group.getTrackFormat(i)
                    return fmt.label ?: fmt.language ?: "Audio ${i + 1}"
                }
            }
        }
        return null
    }

    /**
     * Counts tracks across all audio groups, not groups.
     */
    override fun hasMultipleAudioTracks(): Boolean {
        if (released) return false
        var audioCount = 0
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type == C.TRACK_TYPE_AUDIO) audioCount += group.length
        }
        return audioCount > 1
    }

    // ── Subtitles ───────────────────────────────────────────────────

    override val subtitleTracks: List<SubtitleTrackInfo> get() {
        if (released) return emptyList()
        return buildList {
            for (group in exoPlayer.currentTracks.groups) {
                if (group.type != C.TRACK_TYPE_TEXT) continue
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    // The forced flag is read from the format's selection flags.
                    add(SubtitleTrackInfo(
                        "${group.type}:$i",
                        format.language ?: "und",
                        format.label ?: format.language ?: "Track ${size + 1}",
                        group.isTrackSelected(i),
                        (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0
                    ))
                }
            }
        }
    }

    override fun setSubtitleTrack(index: Int) {
        if (released) return
        // A negative index disables text. Otherwise text is enabled and the flat index across text
        // groups is overridden. An index past the end leaves text enabled with no override.
        if (index < 0) {
            trackSelector.setParameters(
                trackSelector.parameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            )
        } else {
            trackSelector.setParameters(
                trackSelector.parameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build()
            )
            var idx = 0
            for (group in exoPlayer.currentTracks.groups) {
                if (group.type != C.TRACK_TYPE_TEXT) continue
                for (i in 0 until group.length) {
                    if (idx++ == index) {
                        val override = TrackSelectionOverride(group.mediaTrackGroup, i)
                        trackSelector.setParameters(trackSelector.parameters.buildUpon().setOverrideForType(override).build())
                        return
                    }
                }
            }
        }
    }

    override fun hasSubtitles(): Boolean {
        if (released) return false
        return exoPlayer.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.length > 0 }
    }

    override fun toggleSubtitles() {
        if (released) return
        // Turns subtitles off, or turns on the first text track.
        if (isSubtitleEnabled) { setSubtitleTrack(-1) } else { setSubtitleTrack(0) }
    }

    override val isSubtitleEnabled: Boolean get() {
        if (released) return false
        return exoPlayer.currentTracks.groups.any {
            it.type == C.TRACK_TYPE_TEXT && (0 until it.length).any { i -> it.isTrackSelected(i) }
        }
    }

    fun vodDebugDroppedFrames(): Long = droppedVideoFrameCount

    fun vodDebugEstBitrateBytesPerSec(): Long = _cachedBitrateBytesPerSec

    /**
     * Converts the stored bits-per-second estimate to bytes, or returns 0 before any estimate.
     */
    fun vodDebugMeasuredBitrateBytesPerSec(): Long =
        if (lastBandwidthEstimateBps > 0L) (lastBandwidthEstimateBps / 8L).coerceAtLeast(1L) else 0L

    fun vodDebugPlaybackSpeed(): Float = if (released) 1f else exoPlayer.playbackParameters.speed

    fun vodDebugVideoTrackBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    fun vodDebugRecoveryAttempt(): Int = vodCacheSeekRetryCount

    fun vodDebugRecoveryMax(): Int = maxVodCacheSeekRetries

    /**
     * Example: position 30,000 and buffered 42,500 report 12.5 seconds. Out-of-range positions
     * report -1.0.
     */
    override fun getCacheInfo(): CacheInfo? {
        if (released) return null
        val pos = _cachedCurrentPosition
        val buf = _cachedBufferedPosition
        if (pos < 0 || buf < 0 || pos > 86_400_000 || buf > 86_400_000) return CacheInfo(-1.0, null)
        val cacheSecs = (buf - pos).coerceAtLeast(0L) / 1000.0
        return CacheInfo(cacheSecs, null)
    }

    override fun removeListener(listener: IPlayerListener) { listeners.remove(listener) }

    override fun refreshPlaybackCache() { syncPlaybackSnapshot() }

    /** Reads ExoPlayer state once and caches it for cross-thread reads (main thread only). */
    private fun syncPlaybackSnapshot() {
        // The field order does not matter to readers, because each field is volatile on its own
        // and readers get no combined atomic view.
        if (released) return
        val ps = exoPlayer.playbackState
        val rawDur = exoPlayer.duration
        _cachedPlaybackState = ps
        _cachedIsPlaying = exoPlayer.isPlaying
        _cachedPlayWhenReady = exoPlayer.playWhenReady
        _cachedCurrentPosition = exoPlayer.currentPosition
        _cachedBufferedPosition = exoPlayer.bufferedPosition
        _cachedDuration = if (rawDur == C.TIME_UNSET) -1L else rawDur
        // Non-live playback always caches -1 for the live offset and the window duration.
        _cachedLiveOffsetMs = if (isLive && exoPlayer.currentLiveOffset != C.TIME_UNSET) {
            exoPlayer.currentLiveOffset
        } else -1L
        if (isLive) {
            val tl = exoPlayer.currentTimeline
            if (!tl.isEmpty) {
                val win = Timeline.Window()
                // Uses the last window's duration, as the pace log does.
                tl.getWindow(tl.windowCount - 1, win)
                _cachedWindowDurationMs = if (win.durationMs != C.TIME_UNSET) win.durationMs else -1L
            } else {
                _cachedWindowDurationMs = -1L
            }
        } else {
            _cachedWindowDurationMs = -1L
        }
        // Refreshes the estimate from the selected video track on every snapshot.
        _cachedBitrateBytesPerSec = byteMathBitrateBytesPerSec()
    }

    private fun byteMathBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    companion object {
        private const val TAG = "ProgressiveTsPlayer"
        private const val TAG_SEAM_SUPPRESS = "BP_SEAM_SUPPRESS"
        private const val ACTIVE_AUDIO_OUTPUT_WINDOW_MS = 3_000L
        private const val AMLOGIC_FIRST_FRAME_FREEZE_FAIL_MS = 3_000L
        private const val AMLOGIC_WEDGE_RECYCLE_LIMIT = 2
        // The 247 threshold is 35,000 ms, and the general one at LIVE_WATCHDOG_STALL_MS is 22,000
        // ms. liveStallThresholdMs chooses between them.
        private const val LIVE_247_STALL_MS = 35_000L
        private const val LIVE_DIAG_TAG = "LiveDiag"
        private const val LIVE_WATCHDOG_INTERVAL_MS = 2_000L
        // The minimum gap between remint requests while one is still marked as requested.
        private const val LIVE_WATCHDOG_REMINT_COOLDOWN_MS = 15_000L
        private const val LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT = 3
        private const val LIVE_WATCHDOG_STALL_MS = 22_000L
        private const val LIVE_OFFSET_PROOF_INTERVAL_MS = 5_000L
        private const val LIVE_OFFSET_PROOF_TAG = "LiveOffsetProof"
        // The buffered-ahead boundary, 2,000 ms, used by the starvation, dead-audio, cold-join and
        // play-nudge checks.
        private const val LIVE_TS10_BUFFERED_SKIP_REPREPARE_MS = 2_000L
        private const val LIVE_TS10_COLD_JOIN_GRACE_MS = 45_000L
        private const val LIVE_TS10_DEAD_AAC_FAIL_MS = 2_500L
    }
}
