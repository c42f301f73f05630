/*
 * Wraps a shared ExoPlayer as a path engine for live 247 streams. prepare rewrites the URL when
 * needed, resets per-session counters and cached state, and picks either an HLS media item for
 * m3u8 URLs or a Cronet-backed progressive source for raw TS URLs before handing off to ExoPlayer.
 * Player.Listener callbacks and a 250 ms main-looper ticker copy player state into volatile cached
 * fields, and the public getters read only those fields. Two more main-looper runnables log the
 * live offset and watch for a frozen playhead, escalating from re-prepare to asking listeners for
 * a remint. Player errors pass through a chain of recovery attempts before listeners see them, and
 * release must come last because it stops every runnable and releases the ExoPlayer.
 */
package com.drareza.player.engines

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Surface

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

import com.drareza.network.CronetManager
import com.drareza.player.AudioTrackInfo
import com.drareza.player.CacheInfo
import com.drareza.player.HlsDebugSnapshot
import com.drareza.player.IPlayerListener
import com.drareza.player.LiveEdgeCappedPlayer
import com.drareza.player.MintPathCode
import com.drareza.player.PathPlayerEngine
import com.drareza.player.PlaybackMetrics
import com.drareza.player.PlayerType
import com.drareza.player.SubtitleTrackInfo
import com.drareza.player.VodPlaybackFailureDiagnostics
import com.drareza.player.config.LivePlaybackConfig
import com.drareza.player.liveness.LiveHttpAbort
import com.drareza.player.liveness.LiveLoadPolicies
import com.drareza.player.liveness.TrackingDataSourceFactory

import java.net.URI

/**
 * 247 path engine: m3u8 plays as an HLS media item; raw .ts on live uses a Cronet progressive source.
 */
class Fast247Player(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val trackSelector: DefaultTrackSelector,
    private val cronet: CronetManager,
    private val liveHlsMediaSourceFactory: HlsMediaSource.Factory? = null,
    /** Passed to [LiveHttpAbort] when aborting the active connection. */
    private val httpTracker: TrackingDataSourceFactory? = null
) : PathPlayerEngine, Player.Listener {
    /**
     * Timing constants for the watchdog and the offset logger. Each watchdog check runs on a 2 s
     * tick, so a stall is acted on at the first tick that reaches its threshold.
     */
    companion object {
        private const val TAG = "Fast247Player"
        private const val TAG_SEAM_SUPPRESS = "BP_SEAM_SUPPRESS"
        private const val LIVE_DIAG_TAG = "LiveDiag"
        /**
         * Freeze length that triggers the watchdog on non-catalogue channels. With 2 s ticks,
         * action comes on the first tick at or past 10 s of an unchanged playhead.
         */
        private const val LIVE_WATCHDOG_STALL_MS = 10_000L
        private const val LIVE_WATCHDOG_INTERVAL_MS = 2_000L
        /**
         * Watchdog re-prepares allowed before it escalates. With counts 0, 1 and 2 it re-prepares;
         * once the count reaches 3, the next stall asks listeners to remint.
         */
        private const val LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT = 3
        /**
         * Minimum gap between successive remint requests, measured from the last watchdog action.
         */
        private const val LIVE_WATCHDOG_REMINT_COOLDOWN_MS = 15_000L
        /** 247 catalogue seams: hold position this long before re-preparing. */
        private const val LIVE_247_STALL_MS = 35_000L
        /**
         * Period of the live offset log line; it also sets how often that runnable reposts itself.
         */
        private const val LIVE_OFFSET_PROOF_INTERVAL_MS = 5_000L
        private const val LIVE_OFFSET_PROOF_TAG = "LiveOffsetProof"
        private const val ACTIVE_AUDIO_OUTPUT_WINDOW_MS = 3000L
    }

    /**
     * Returns early once released, which is why release calls this before setting the flag. The
     * tracker from the constructor is passed through so LiveHttpAbort can reach the open
     * connection.
     */
    private fun abortActiveHttpConnection(reason: String) {
        if (released) return
        LiveHttpAbort.abort(exoPlayer, reason, TAG, httpTracker, null, null, false)
    }

    /**
     * Reloads the current 247 episode with a full [prepare]; used for playlist resets and timeouts
     * on catalogue channels.
     */
    private fun attempt247EpisodeReload(reason: String): Boolean {
        // With no URL prepared yet there is nothing to reload, so false lets the caller go on and
        // surface the error.
        val url = lastUrl ?: return false
        return try {
            Log.i(
                TAG_SEAM_SUPPRESS,
                "episode_reload reason=$reason path=/${pathCode.digit}/"
            )
            // Clears the stall anchor and the seam-hold flag so the watchdog times the reloaded
            // episode from scratch and can log a new hold.
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            live247SeamHoldLogged = false
            // lastUrl is already in its rewritten form. Feeding it back through prepare leaves it
            // unchanged, because to247TsUrl keeps an existing .ts path as it is. prepare also
            // resets the retry flags, so the reloaded episode gets fresh recovery attempts.
            prepare(url, playWhenReady = true)
            true
        } catch (e: Exception) {
            Log.e(TAG, "247 episode reload failed ($reason)", e)
            false
        }
    }

    /**
     * The `!!` throws during construction if digit 6 does not map to a path code.
     */
    override val pathCode = MintPathCode.fromDigit(6)!!
    /**
     * Fixed for the instance. The stall watchdog, the offset logger, live-offset caching and
     * window-duration caching all key off it.
     */
    private val isLive = true
    /**
     * User-driven seeks (seekTo, scrubbing, seekToLiveEdge, post-recovery seeks) go through this
     * wrapper, and getUnderlyingPlayer hands it out. The watchdog and HLS recovery paths call
     * exoPlayer directly.
     */
    private val controlPlayer: Player = LiveEdgeCappedPlayer(exoPlayer)
    override val metrics = PlaybackMetrics()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<IPlayerListener>()
    /**
     * Counts re-prepares at the failed VOD position. prepare resets it to 0, and
     * attemptVodSeekRecovery compares it against maxVodCacheSeekRetries.
     */
    @Volatile private var vodCacheSeekRetryCount = 0
    private val maxVodCacheSeekRetries = 3
    /**
     * One-shot flag for the CDN-only fallback. It is reset only by prepare.
     */
    @Volatile private var cdnRePrepareAttempted = false
    @Volatile private var vodRestartFromZeroAttempted = false
    /**
     * Position to seek to on the next STATE_READY; 0 means no pending seek. onPlaybackStateChanged
     * consumes it and clears it.
     */
    @Volatile private var pendingSeekAfterRecoveryMs = 0L
    /**
     * 0 is the sentinel for "no audio advance seen". prepare and onIsPlayingChanged(false) reset
     * it, and onAudioPositionAdvancing stamps it.
     */
    @Volatile private var lastAudioAdvanceElapsedMs = 0L
    /**
     * Accumulates across re-prepares of the same URL; prepare clears it only when the URL changes.
     */
    @Volatile private var droppedVideoFrameCount = 0L
    /**
     * Built lazily, on the first live raw-TS source. It uses the shared Cronet engine, executor
     * and playback headers, 65 s connect and read timeouts, and the load-error policy from
     * LiveLoadPolicies.
     */
    private val tsProgressiveFactory by lazy {
        ProgressiveMediaSource.Factory(
            CronetDataSource.Factory(cronet.engine, cronet.executor)
                .setDefaultRequestProperties(cronet.playbackHttpHeaders)
                .setConnectionTimeoutMs(65_000)
                .setReadTimeoutMs(65_000)
        ).setLoadErrorHandlingPolicy(LiveLoadPolicies.NO_SILENT_RETRY)
    }
    /**
     * Snapshot fields written by syncPlaybackSnapshot and prepare and read by the public getters.
     * They are volatile so a read from another thread sees the latest write without touching
     * ExoPlayer.
     */
    @Volatile private var _cachedPlaybackState = Player.STATE_IDLE
    @Volatile private var _cachedIsPlaying = false
    @Volatile private var _cachedPlayWhenReady = false
    @Volatile private var _cachedCurrentPosition = 0L
    @Volatile private var _cachedBufferedPosition = 0L
    /**
     * -1 stands for an unknown duration, mapped from C.TIME_UNSET; the same -1 convention applies
     * to live offset and window duration.
     */
    @Volatile private var _cachedDuration = -1L
    @Volatile private var _cachedLiveOffsetMs = -1L
    @Volatile private var _cachedWindowDurationMs = -1L
    /**
     * Default bytes per second for buffer math: 2,500,000 bit/s divided by 8 gives 312,500.
     * selectedVideoBitrateBytesPerSec falls back to the same value.
     */
    @Volatile private var _cachedBitrateBytesPerSec = 312_500L
    @Volatile private var _playbackError: Exception? = null
    /**
     * Selects the 35 s stall threshold, the seam-hold log, episode reload on playlist reset and
     * reload on timeout.
     */
    @Volatile private var is247CatalogueChannel = false
    /**
     * Read only by prepare, which rewrites non-m3u8 URLs to .ts when this is set.
     */
    @Volatile private var prefer247Ts = false
    /**
     * Scrub coalescing state. It is not volatile and is touched only from setScrubbingMode,
     * scrubSeekTo and onPositionDiscontinuity.
     */
    private var scrubbing = false
    private var pendingScrubTargetMs: Long? = null
    private var scrubSeekInFlight = false
    @Volatile private var vodSessionStartPositionMs = 0L
    /**
     * Holds the URL as actually prepared, after any .ts rewrite. Every reload and recovery path
     * re-prepares from it.
     */
    @Volatile private var lastUrl: String? = null
    /**
     * Limits attemptLegacyLiveRetry to one retry per prepare.
     */
    @Volatile private var retriedForError = false
    @Volatile private var lastBandwidthEstimateBps = 0L
    @Volatile private var released = false
    /**
     * Refreshes the cached snapshot every 250 ms. After release the early return skips the repost,
     * so the loop ends on its own even if a callback is already queued.
     */
    private val positionTicker = object : Runnable {
        override fun run() {
            if (released) return
            syncPlaybackSnapshot()
            mainHandler.postDelayed(this, 250)
        }
    }

    /**
     * Elapsed-realtime of the last offset log line; 0 lets the first run log immediately.
     */
    private var lastLiveOffsetProofMs = 0L
    /**
     * Logs live offset, target offset, position and buffered position every 5 s. Like the other
     * runnables, it stops reposting once released.
     */
    private val liveOffsetProofLogger = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            val now = SystemClock.elapsedRealtime()
            // The elapsed check skips logging if the runnable fires early, for example when init
            // posts it right after construction.
            if (now - lastLiveOffsetProofMs >= LIVE_OFFSET_PROOF_INTERVAL_MS) {
                lastLiveOffsetProofMs = now
                // Offsets that are C.TIME_UNSET are logged as -1. The target offset is read from
                // the current media item's live configuration, when one is set.
                val liveOffsetMs = exoPlayer.currentLiveOffset.takeIf { it != C.TIME_UNSET } ?: -1L
                val targetOffsetMs = exoPlayer.currentMediaItem
                    ?.liveConfiguration
                    ?.takeIf { it != MediaItem.LiveConfiguration.UNSET }
                    ?.targetOffsetMs
                    ?: -1L
                val posMs = exoPlayer.currentPosition
                val bufferedMs = exoPlayer.bufferedPosition
                // A negative position or buffered position marks the timeline as corrupt in the
                // log line.
                val timelineState = if (posMs >= 0L && bufferedMs >= 0L) "" else " | timeline=CORRUPT"
                Log.i(
                    LIVE_OFFSET_PROOF_TAG,
                    "currentLiveOffsetMs=$liveOffsetMs | targetLiveOffsetMs=$targetOffsetMs" +
                        " | currentPositionMs=$posMs | bufferedPositionMs=$bufferedMs$timelineState"
                )
            }
            mainHandler.postDelayed(this, LIVE_OFFSET_PROOF_INTERVAL_MS)
        }
    }

    /** Anchor: last position we recorded (may be [Long.MIN_VALUE] = unset). */
    private var liveStallAnchorPosMs = Long.MIN_VALUE
    /** Elapsed-realtime when the playhead first stopped moving vs the anchor above. */
    private var liveStallSinceElapsedMs = 0L
    /**
     * Elapsed-realtime of the last watchdog re-prepare or remint. It enforces the 2 s action gap
     * and the 15 s remint cooldown, and resetLiveStallWatchdog does not clear it.
     */
    private var liveWatchdogLastActionElapsedMs = 0L
    /**
     * Watchdog actions taken since the last STATE_READY. It keeps counting past 3, and that count
     * is reported with each remint request.
     */
    private var liveWatchdogReprepareCount = 0
    /**
     * Set by the first remint request, which turns on the remint cooldown. Cleared on STATE_READY.
     */
    private var liveWatchdogRemintRequested = false

    /** Logs the 247 seam hold line once per freeze. */
    private var live247SeamHoldLogged = false

    /**
     * Example: a catalogue channel frozen for 20 s gets no action, while a normal live channel
     * would already have been re-prepared at about 10 s.
     */
    private fun liveStallThresholdMs(): Long =
        if (is247CatalogueChannel) LIVE_247_STALL_MS else LIVE_WATCHDOG_STALL_MS

    /**
     * Set from the VOD diagnostics on each non-live error and cleared by prepare.
     */
    override var lastVodFailureSummary: String? = null

    /**
     * Runs maybeLiveStallWatchdog every 2 s until release.
     */
    private val liveStallWatchdog = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            maybeLiveStallWatchdog()
            mainHandler.postDelayed(this, LIVE_WATCHDOG_INTERVAL_MS)
        }
    }

    override fun getPlayerType(): PlayerType = pathCode.playerType

    /** Tracks audio advance, bandwidth estimates and dropped video frames. */
    private val analyticsListener = object : AnalyticsListener {
        // Marks that audio is actually playing out; hasActiveAudioOutput treats any non-zero stamp
        // as active.
        override fun onAudioPositionAdvancing(eventTime: AnalyticsListener.EventTime, playoutStartSystemTimeMs: Long) {
            lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
        }

        override fun onBandwidthEstimate(
            eventTime: AnalyticsListener.EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long
        ) {
            // Non-positive estimates are ignored, so the last real estimate survives until prepare
            // switches URLs.
            if (bitrateEstimate > 0L) {
                lastBandwidthEstimateBps = bitrateEstimate
            }
        }

        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrames: Int,
            elapsedMs: Long
        ) {
            // Adds each reported batch to a running total; vodDebugDroppedFrames reads it.
            if (droppedFrames > 0) {
                droppedVideoFrameCount += droppedFrames
            }
        }
    }

    /**
     * Listeners are attached before the first snapshot so no state change is missed. The three
     * runnables are posted rather than run, so their first pass happens on the next main-looper
     * turn.
     */
    init {
        exoPlayer.addListener(this)
        exoPlayer.addAnalyticsListener(analyticsListener)
        syncPlaybackSnapshot()
        mainHandler.post(positionTicker)
        mainHandler.post(liveStallWatchdog)
        mainHandler.post(liveOffsetProofLogger)
    }

    /**
     * An m3u8 URL gets an explicit HLS MIME type and the shared live configuration. Any other URL
     * is left bare, so its MIME type is not set here.
     */
    private fun buildMediaItem(url: String): MediaItem {
        val isLive = this.isLive
        val scheme = url.substringBefore(":", "")
        val m3u8 = MintPathCode.isM3u8Url(url)
        agentLog(
            hypothesisId = "H1",
            location = "Fast247Player.kt:buildMediaItem",
            message = "media item fromUri",
            data = "\"isLive\":$isLive,\"scheme\":\"$scheme\",\"m3u8\":$m3u8"
        )
        val builder = MediaItem.Builder().setUri(url)
        if (MintPathCode.isM3u8Url(url)) {
            builder.setMimeType(MimeTypes.APPLICATION_M3U8)
            builder.setLiveConfiguration(LivePlaybackConfig.hlsLiveConfiguration())
        }
        return builder.build()
    }

    private fun isHlsUrl(url: String): Boolean = MintPathCode.isM3u8Url(url)

    /**
     * Lower-cases first, so ".TS" matches. Example: ".../chan.ts" matches, while ".../hls/chan.ts"
     * is rejected by the /hls/ check. ".../chan.ts?k=1" no longer ends with .ts, so it matches
     * only if its path also contains /ts/ or /play/ts.
     */
    private fun isRawTsUrl(url: String): Boolean {
        val lower = url.lowercase()
        return !isHlsUrl(url) &&
            !lower.contains("/play/hls") &&
            !lower.contains("/hls/") &&
            (lower.contains("/play/ts") || lower.contains("/ts/") || lower.endsWith(".ts"))
    }

    /**
     * The default argument builds the media item only when the caller does not pass one. Only a
     * live raw-TS URL gets the Cronet progressive source; HLS and every other URL go through
     * ExoPlayer's own media item handling.
     */
    private fun setSourceForUrl(url: String, mediaItem: MediaItem = buildMediaItem(url)) {
        if (isHlsUrl(url)) {
            exoPlayer.setMediaItem(mediaItem)
            return
        }
        if (isLive && isRawTsUrl(url)) {
            exoPlayer.setMediaSource(tsProgressiveFactory.createMediaSource(mediaItem))
            return
        }
        exoPlayer.setMediaItem(mediaItem)
    }

    /**
     * A new prepare resets every recovery flag and metric, switches the source and starts loading.
     * It is also the reload path used by the episode reload and the watchdog.
     */
    override fun prepare(requestedUrl: String, playWhenReady: Boolean) {
        if (released) return
        // Example with prefer247Ts set: ".../chan.m3u8" is kept as HLS because the m3u8 check
        // comes first, while ".../chan" becomes ".../chan.ts".
        val nextUrl = if (prefer247Ts && !MintPathCode.isM3u8Url(requestedUrl)) {
            to247TsUrl(requestedUrl)
        } else {
            requestedUrl
        }
        if (nextUrl != requestedUrl) {
            Log.i("Fast247Player", "247_ts rewrite $requestedUrl -> $nextUrl")
        }
        Log.i("Fast247Player", "prepare url=$nextUrl isLive=$isLive playWhenReady=$playWhenReady")
        val isLive = this.isLive
        val scheme = nextUrl.substringBefore(":", "")
        val state = exoPlayer.playbackState
        val wantsReady = exoPlayer.playWhenReady
        val curPos = exoPlayer.currentPosition
        val bufferedPos = exoPlayer.bufferedPosition
        agentLog(
            hypothesisId = "H3",
            location = "Fast247Player.kt:prepare",
            message = "prepare called",
            data = "\"isLive\":$isLive,\"scheme\":\"$scheme\",\"playbackState\":$state,\"playWhenReady\":$wantsReady,\"currentPosMs\":$curPos,\"bufferedMs\":$bufferedPos"
        )
        // Restarts the time-to-ready and time-to-first-frame clocks from this call; the
        // STATE_READY and first-frame handlers fill in the other ends once.
        metrics.prepareStartedMs = SystemClock.elapsedRealtime()
        metrics.firstReadyMs = 0L
        metrics.firstFrameMs = 0L
        lastAudioAdvanceElapsedMs = 0L
        val previousUrl = lastUrl
        retriedForError = false
        vodCacheSeekRetryCount = 0
        cdnRePrepareAttempted = false
        vodRestartFromZeroAttempted = false
        pendingSeekAfterRecoveryMs = 0L
        lastVodFailureSummary = null
        // Reloads of the same URL keep the bandwidth estimate and dropped-frame total; switching
        // URLs starts both from zero.
        if (previousUrl == null || previousUrl != nextUrl) {
            lastBandwidthEstimateBps = 0L
            droppedVideoFrameCount = 0L
        }
        _playbackError = null
        // The cache reports BUFFERING at position 0 at once, so getters do not show the old
        // stream's state before ExoPlayer's callbacks arrive.
        _cachedPlaybackState = Player.STATE_BUFFERING
        _cachedIsPlaying = false
        _cachedCurrentPosition = 0L
        _cachedDuration = -1L
        _cachedBufferedPosition = 0L
        _cachedLiveOffsetMs = -1L
        _cachedWindowDurationMs = -1L
        _cachedPlayWhenReady = playWhenReady
        // Runs before lastUrl and the source change, so the abort is aimed at the outgoing
        // stream's connection.
        abortActiveHttpConnection("prepare")
        lastUrl = nextUrl
        if (isHlsUrl(nextUrl)) {
            Log.i("Fast247Player", "hls source url=$nextUrl (LiveConfiguration from URL)")
        }

        setSourceForUrl(nextUrl, buildMediaItem(nextUrl))
        // playWhenReady is set before prepare so playback starts as soon as the player is ready;
        // the final sync picks up the fresh state.
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
        syncPlaybackSnapshot()
    }

    override fun refreshPlaybackCache() {
        syncPlaybackSnapshot()
    }

    override fun play() {
        if (released) return
        exoPlayer.play()
    }

    override fun pause() {
        if (released) return
        exoPlayer.pause()
    }

    /**
     * Aborts the active connection and refreshes the snapshot; the player itself is neither
     * stopped nor released.
     */
    override fun stop() {
        if (released) return
        abortActiveHttpConnection("stop")
        syncPlaybackSnapshot()
    }

    override fun stopImmediately() {
        if (released) return
        abortActiveHttpConnection("stopImmediately")
        syncPlaybackSnapshot()
    }

    /**
     * Sets the flag and also calls play or pause, then resyncs so isPlaying and the playWhenReady
     * cache update right away.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (released) return
        exoPlayer.playWhenReady = playWhenReady
        if (playWhenReady) exoPlayer.play() else exoPlayer.pause()
        syncPlaybackSnapshot()
    }

    /**
     * After release these return idle defaults, whatever the cache last held.
     */
    override val isPlaying: Boolean get() = !released && _cachedIsPlaying
    override val isReady: Boolean get() = !released && _cachedPlaybackState == Player.STATE_READY
    override val currentPosition: Long get() = if (released) 0L else _cachedCurrentPosition
    override val duration: Long get() = if (released) -1L else _cachedDuration
    override val bufferedPosition: Long get() = if (released) 0L else _cachedBufferedPosition
    override val playbackState: Int get() = if (released) Player.STATE_IDLE else _cachedPlaybackState
    /**
     * Unlike the getters around it, this returns the cached offset without checking released.
     */
    override fun currentLiveOffsetMs(): Long = _cachedLiveOffsetMs
    override val playbackError: Exception? get() = _playbackError
    /**
     * Returns seconds of buffer ahead. Positions that are negative or above 86,400,000 ms (24 h)
     * give -1.0. Example: position 10,000 and buffered 25,500 give 15.5.
     */
    override fun getCacheInfo(): CacheInfo?
        {
            if (released) return null
            val cur = _cachedCurrentPosition
            val buf = _cachedBufferedPosition
            if (cur < 0 || buf < 0 || cur > 86_400_000L || buf > 86_400_000L) return CacheInfo(-1.0, null)
            return CacheInfo(((buf - cur).coerceAtLeast(0)).toDouble() / 1000.0, null)
        }
    /**
     * Fills a debug snapshot from the cache. After release it returns a fixed idle snapshot with a
     * 60 s window.
     */
    override fun hlsDebugSnapshot(bufferForPlaybackMs: Int): HlsDebugSnapshot {
        if (released || !isLive) {
            return HlsDebugSnapshot(
                liveOffsetMs = -1L,
                targetOffsetMs = -1L,
                bufferAheadMs = 0L,
                windowDurationMs = 60_000L,
                playWhenReady = false,
                isPlaying = false,
                playbackState = Player.STATE_IDLE,
                bufferForPlaybackMs = bufferForPlaybackMs,
                waitingForStartGate = false
            )
        }
        val curPos = _cachedCurrentPosition
        val bufPos = _cachedBufferedPosition
        // Uses the same 24 h sanity range as getCacheInfo; out-of-range positions give -1 for
        // bufferAhead.
        val bufferAhead = if (curPos >= 0 && bufPos >= 0 && curPos <= 86_400_000L && bufPos <= 86_400_000L) {
            (bufPos - curPos).coerceAtLeast(0L)
        } else {
            -1L
        }
        // An unknown or zero window falls back to 60 s.
        val windowMs = _cachedWindowDurationMs.takeIf { it > 0L } ?: 60_000L
        // Flags a wait for the start gate. Example: playWhenReady set, not playing, 800 ms ahead
        // against a bufferForPlaybackMs of 2500 gives true. An unknown bufferAhead (-1) also
        // counts.
        val rebuffering = _cachedPlayWhenReady &&
            !_cachedIsPlaying &&
            (bufferAhead < 0 || bufferAhead < bufferForPlaybackMs)
        return HlsDebugSnapshot(
            liveOffsetMs = _cachedLiveOffsetMs,
            targetOffsetMs = -1L,
            bufferAheadMs = bufferAhead,
            windowDurationMs = windowMs,
            playWhenReady = _cachedPlayWhenReady,
            isPlaying = _cachedIsPlaying,
            playbackState = _cachedPlaybackState,
            bufferForPlaybackMs = bufferForPlaybackMs,
            waitingForStartGate = rebuffering
        )
    }
    /**
     * Counts tracks across all audio groups, so two groups of one track each give 2 and return
     * true.
     */
    override fun hasMultipleAudioTracks(): Boolean {
        if (released) return false
        var audioTrackCount = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) audioTrackCount += group.length
        }
        return audioTrackCount > 1
    }
    override fun hasSubtitles(): Boolean {
        if (released) return false
        return exoPlayer.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.length > 0 }
    }
    /**
     * True when any track in any text group is selected.
     */
    override val isSubtitleEnabled: Boolean
        get() {
            if (released) return false
            return exoPlayer.currentTracks.groups.any { group ->
                group.type == C.TRACK_TYPE_TEXT && (0 until group.length).any { idx -> group.isTrackSelected(idx) }
            }
        }

    /**
     * Turning scrubbing on switches to closest-sync seeks. Turning it off first issues the last
     * queued scrub target through controlPlayer, then restores exact seeks.
     */
    override fun setScrubbingMode(enabled: Boolean) {
        if (released) return
        if (scrubbing == enabled) return
        scrubbing = enabled
        if (enabled) {
            exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC)
            exoPlayer.setScrubbingModeEnabled(true)
            Log.i("Fast247Player", "scrubbing mode ON (CLOSEST_SYNC)")
        } else {
            val pending = pendingScrubTargetMs
            pendingScrubTargetMs = null
            scrubSeekInFlight = false
            if (pending != null) {
                controlPlayer.seekTo(pending)
            }
            exoPlayer.setScrubbingModeEnabled(false)
            exoPlayer.setSeekParameters(SeekParameters.DEFAULT)
            Log.i("Fast247Player", "scrubbing mode OFF")
        }
    }

    /**
     * Coalesces scrub seeks. While a seek is in flight only the newest target is kept, and
     * onPositionDiscontinuity issues it once the seek lands. Example: targets 10 s, 12 s and 15 s
     * arriving during one seek lead to a single follow-up seek to 15 s.
     */
    override fun scrubSeekTo(positionMs: Long) {
        if (released) return
        if (!scrubbing) {
            controlPlayer.seekTo(positionMs)
            return
        }
        if (scrubSeekInFlight) {
            pendingScrubTargetMs = positionMs
        } else {
            scrubSeekInFlight = true
            controlPlayer.seekTo(positionMs)
        }
    }

    /** Transport-layer seek only; no episode reload here. */
    override fun seekTo(positionMs: Long) {
        if (released) return
        controlPlayer.seekTo(positionMs)
    }

    /**
     * Seeks to the live window's default position through the wrapper.
     */
    override fun seekToLiveEdge() {
        if (released) return
        controlPlayer.seekToDefaultPosition()
        Log.i("Fast247Player", "seekToLiveEdge via seekToDefaultPosition")
    }

    /**
     * Only sets the flag; it takes effect at the next watchdog tick or error.
     */
    override fun set247CatalogueChannel(enabled: Boolean) {
        is247CatalogueChannel = enabled
        Log.i("Fast247Player", "set247CatalogueChannel=$enabled path=/${pathCode.digit}/")
    }

    override fun setVolume(volume: Float) {
        if (released) return
        exoPlayer.volume = volume
    }

    override fun setPlaybackSpeed(speed: Float) {
        if (released) return
        exoPlayer.setPlaybackSpeed(speed)
    }

    /** When true, [prepare] rewrites non-m3u8 URLs to a .ts path. */
    override fun setPrefer247Ts(enabled: Boolean) {
        prefer247Ts = enabled
    }

    /**
     * Examples: "a/b.m3u8?x=1" becomes "a/b.ts?x=1" (dropLast(5) removes ".m3u8"), "a/b" becomes
     * "a/b.ts", and "a/b.TS" is kept unchanged.
     */
    private fun to247TsUrl(url: String): String {
        // Keep the query intact while converting the path's .m3u8 -> .ts.
        val q = url.indexOf('?')
        val base = if (q >= 0) url.substring(0, q) else url
        val query = if (q >= 0) url.substring(q) else ""
        val rewritten = when {
            base.endsWith(".ts", ignoreCase = true) -> base
            base.endsWith(".m3u8", ignoreCase = true) -> base.dropLast(5) + ".ts"
            else -> base + ".ts"
        }
        return rewritten + query
    }

    /**
     * Returns the first selected audio track found. The fallback name numbers the track by its
     * index within its own group, while audioTracks numbers by position in the flattened list.
     */
    override val selectedAudioTrackName: String?
        get() {
            if (released) return null
            exoPlayer.currentTracks.groups.forEach { group ->
                if (group.type != C.TRACK_TYPE_AUDIO) return@forEach
                for (i in 0 until group.length) {
                    if (!group.isTrackSelected(i)) continue
                    val format = group.getTrackFormat(i)
                    return format.label
                        ?: format.language
                        ?: "Audio ${i + 1}"
                }
            }
            return null
        }

    /**
     * Indexes the flattened audioTracks list. Example: three tracks with the third selected gives
     * (2 + 1) % 3 = 0, so the first track is picked. With none selected, indexOfFirst gives -1 and
     * the result is track 0. The label returned comes from the list read before switching.
     */
    override fun cycleAudioTrack(): String? {
        if (released) return null
        val tracks = audioTracks
        if (tracks.size <= 1) return selectedAudioTrackName
        val selectedIndex = tracks.indexOfFirst { it.isSelected }
        val nextIndex = (selectedIndex + 1) % tracks.size
        setAudioTrack(nextIndex)
        return tracks[nextIndex].label
    }

    override fun toggleSubtitles() {
        if (released) return
        if (isSubtitleEnabled) setSubtitleTrack(-1) else setSubtitleTrack(0)
    }

    /**
     * Flattens every audio group into one list whose order matches the indices setAudioTrack
     * expects. Ids combine the track type and the in-group index, so the first track of each audio
     * group shares an id.
     */
    override val audioTracks: List<AudioTrackInfo>
        get() {
            if (released) return emptyList()
            val out = mutableListOf<AudioTrackInfo>()
            exoPlayer.currentTracks.groups.forEach { group ->
                if (group.type != C.TRACK_TYPE_AUDIO) return@forEach
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    out.add(
                        AudioTrackInfo(
                            id = "${group.type}:$i",
                            language = format.language ?: "und",
                            label = format.label ?: format.language ?: "Audio ${out.size + 1}",
                            isSelected = group.isTrackSelected(i)
                        )
                    )
                }
            }
            return out
        }

    /**
     * Same flattening for text groups; a track is marked forced when its selection flags carry
     * SELECTION_FLAG_FORCED.
     */
    override val subtitleTracks: List<SubtitleTrackInfo>
        get() {
            if (released) return emptyList()
            val out = mutableListOf<SubtitleTrackInfo>()
            exoPlayer.currentTracks.groups.forEach { group ->
                if (group.type != C.TRACK_TYPE_TEXT) return@forEach
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    out.add(
                        SubtitleTrackInfo(
                            id = "${group.type}:$i",
                            language = format.language ?: "und",
                            label = format.label ?: format.language ?: "Track ${out.size + 1}",
                            isSelected = group.isTrackSelected(i),
                            isForced = (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0
                        )
                    )
                }
            }
            return out
        }

    /**
     * trackId is a position in the flattened audio list, counted across groups in the same order
     * as audioTracks. An index past the end changes nothing.
     */
    override fun setAudioTrack(trackId: Int) {
        if (released) return
        var idx = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type != C.TRACK_TYPE_AUDIO) return@forEach
            for (i in 0 until group.length) {
                if (idx == trackId) {
                    trackSelector.parameters = trackSelector.parameters
                        .buildUpon()
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                        .build()
                    return
                }
                idx++
            }
        }
    }

    /**
     * A negative index disables text tracks. Otherwise text is re-enabled first and then the
     * flattened index is overridden. An index past the end leaves text enabled without an
     * override.
     */
    override fun setSubtitleTrack(index: Int) {
        if (released) return
        if (index < 0) {
            trackSelector.parameters = trackSelector.parameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            return
        }
        trackSelector.parameters = trackSelector.parameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build()
        var idx = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type != C.TRACK_TYPE_TEXT) return@forEach
            for (i in 0 until group.length) {
                if (idx == index) {
                    trackSelector.parameters = trackSelector.parameters
                        .buildUpon()
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                        .build()
                    return
                }
                idx++
            }
        }
    }

    /**
     * A null surface clears the video output instead of setting one.
     */
    override fun setVideoSurface(surface: Surface?) {
        if (released) return
        if (surface != null) exoPlayer.setVideoSurface(surface) else exoPlayer.clearVideoSurface()
    }

    override fun setVideoSurfaceSize(width: Int, height: Int) = Unit

    override fun addListener(listener: IPlayerListener) { listeners.add(listener) }
    override fun removeListener(listener: IPlayerListener) { listeners.remove(listener) }
    /**
     * Returns the wrapper player rather than the raw ExoPlayer.
     */
    override fun getUnderlyingPlayer(): Any? = controlPlayer

    /**
     * The abort runs before released is set, because abortActiveHttpConnection returns early once
     * released. Then the runnables and listeners are detached and the ExoPlayer itself is
     * released, so it cannot be used again afterwards.
     */
    override fun release() {
        if (released) return
        abortActiveHttpConnection("release")
        released = true
        Log.i("Fast247Player", "release")
        mainHandler.removeCallbacks(positionTicker)
        mainHandler.removeCallbacks(liveOffsetProofLogger)
        mainHandler.removeCallbacks(liveStallWatchdog)
        exoPlayer.removeListener(this)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        exoPlayer.release()
        listeners.clear()
    }

    /**
     * Clearing the audio stamp on stop means hasActiveAudioOutput needs a fresh audio advance
     * after playback resumes.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (!isPlaying) lastAudioAdvanceElapsedMs = 0L
        syncPlaybackSnapshot()
        val state = exoPlayer.playbackState
        val posMs = exoPlayer.currentPosition
        val bufferedMs = exoPlayer.bufferedPosition
        val liveOffsetMs = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
        agentLog(
            hypothesisId = "H2",
            location = "Fast247Player.kt:onIsPlayingChanged",
            message = "isPlaying changed",
            data = "\"isPlaying\":$isPlaying,\"state\":$state,\"posMs\":$posMs,\"bufferedMs\":$bufferedMs,\"liveOffsetMs\":$liveOffsetMs"
        )
        listeners.forEach { it.onIsPlayingChanged(isPlaying) }
    }

    /**
     * Listeners hear onFileLoaded only for non-null items.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        syncPlaybackSnapshot()
        if (mediaItem != null) {
            listeners.forEach { it.onFileLoaded() }
        }
    }

    /**
     * Refreshes the cache, records the first READY time, resets the watchdog on READY, schedules
     * any pending recovery seek, then notifies listeners of the state and of readiness.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        syncPlaybackSnapshot()
        val isLive = this.isLive
        val playing = exoPlayer.isPlaying
        val playWhenReady = exoPlayer.playWhenReady
        val posMs = exoPlayer.currentPosition
        val bufferedMs = exoPlayer.bufferedPosition
        val durationMs = if (exoPlayer.duration == C.TIME_UNSET) -1L else exoPlayer.duration
        val liveOffsetMs = if (exoPlayer.currentLiveOffset != C.TIME_UNSET) exoPlayer.currentLiveOffset else -1L
        agentLog(
            hypothesisId = "H3",
            location = "Fast247Player.kt:onPlaybackStateChanged",
            message = "playback state changed",
            data = "\"state\":$playbackState,\"isLive\":$isLive,\"isPlaying\":$playing,\"playWhenReady\":$playWhenReady," +
                "\"posMs\":$posMs,\"bufferedMs\":$bufferedMs,\"durationMs\":$durationMs,\"liveOffsetMs\":$liveOffsetMs"
        )
        // Set once per prepare because prepare zeroes firstReadyMs; later READY transitions leave
        // it alone.
        if (playbackState == Player.STATE_READY && metrics.firstReadyMs == 0L) {
            metrics.firstReadyMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "STATE_READY ttp=${metrics.timeToReadyMs}ms")
        }
        if (this.isLive && playbackState == Player.STATE_READY) {
            // Reaching READY clears the anchor, the re-prepare count and the remint flag, so the
            // next stall starts again at the re-prepare tier.
            resetLiveStallWatchdog(liveWatchdogReprepareCount > 0 || liveWatchdogRemintRequested)
        }
        // The recovery seek is taken and cleared first, then posted, so it runs after this
        // callback returns and fires only once.
        if (playbackState == Player.STATE_READY && pendingSeekAfterRecoveryMs > 0L) {
            val seekMs = pendingSeekAfterRecoveryMs
            pendingSeekAfterRecoveryMs = 0L
            mainHandler.post {
                if (!released) {
                    Log.i(TAG, "VOD seek recovery: seekTo ${seekMs}ms")
                    controlPlayer.seekTo(seekMs)
                }
            }
        }
        listeners.forEach { it.onPlaybackStateChanged(playbackState) }
        if (playbackState == Player.STATE_READY) {
            listeners.forEach { it.onReady() }
        }
    }

    /**
     * Refreshes the cache, logs, reports the failure text to CronetManager, then runs the recovery
     * chain for the current mode. Listeners see the error only if every attempt declines.
     */
    override fun onPlayerError(error: PlaybackException) {
        syncPlaybackSnapshot()
        val errorCode = error.errorCode
        Log.e(TAG, "onPlayerError: ${error.errorCodeName} (code=$errorCode)", error)
        val posMs = exoPlayer.currentPosition
        val bufferedMs = exoPlayer.bufferedPosition
        val liveOffsetMs = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
        agentLog(
            hypothesisId = "H5",
            location = "Fast247Player.kt:onPlayerError",
            message = "player error",
            data = "\"code\":$errorCode,\"codeName\":\"${error.errorCodeName}\",\"isLive\":$isLive,\"retried\":$retriedForError," +
                "\"posMs\":$posMs,\"bufferedMs\":$bufferedMs,\"liveOffsetMs\":$liveOffsetMs"
        )
        CronetManager.getInstance().notifyResolveFailure(
            "${error.errorCodeName} ${error.message} ${error.cause?.message}"
        )
        // Non-live order: diagnostics, seek recovery, the single legacy retry, then surfacing the
        // error. The summary is cleared first so a failed analysis does not leave the previous one
        // behind.
        if (!isLive) {
            lastVodFailureSummary = null
            val diagnostics = VodPlaybackFailureDiagnostics
            val result = diagnostics.analyze(
                context,
                error,
                lastUrl,
                exoPlayer.currentPosition,
                retriedForError,
                metrics.firstFrameMs > 0L,
                audioTracks
            )
            // An unparsable URL gives a null host instead of throwing.
            val host = lastUrl?.let { runCatching { URI(it).host }.getOrNull() }
            diagnostics.log(result, null, host)
            lastVodFailureSummary = VodPlaybackFailureDiagnostics.formatForAcs(result)
            if (attemptVodSeekRecovery(error, result)) return
            if (attemptLegacyLiveRetry(error, errorCode)) return
            _playbackError = error
            listeners.forEach { it.onPlayerError(error) }
            return
        }
        // Live order: recoverable HLS errors first, then a timeout on a catalogue channel reloads
        // the episode. Anything else is stored and passed to listeners.
        if (attemptRecoverableHlsLiveReprepare(error)) return
        if (is247CatalogueChannel &&
            errorCode == PlaybackException.ERROR_CODE_TIMEOUT &&
            attempt247EpisodeReload("ERROR_CODE_TIMEOUT")
        ) return
        _playbackError = error
        listeners.forEach { it.onPlayerError(error) }
    }

    /**
     * firstFrameMs is zeroed by prepare, so time to first frame is logged once per prepare, while
     * listeners hear every first-frame callback.
     */
    override fun onRenderedFirstFrame() {
        if (metrics.firstFrameMs == 0L) {
            metrics.firstFrameMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "first frame ttff=${metrics.timeToFirstFrameMs}ms")
            val ttffMs = metrics.timeToFirstFrameMs
            val state = exoPlayer.playbackState
            val posMs = exoPlayer.currentPosition
            val bufferedMs = exoPlayer.bufferedPosition
            agentLog(
                hypothesisId = "H4",
                location = "Fast247Player.kt:onRenderedFirstFrame",
                message = "first frame rendered",
                data = "\"ttffMs\":$ttffMs,\"state\":$state,\"posMs\":$posMs,\"bufferedMs\":$bufferedMs"
            )
        }
        listeners.forEach { it.onRenderedFirstFrame() }
    }

    override fun onTracksChanged(tracks: Tracks) {
        syncPlaybackSnapshot()
        listeners.forEach { it.onTracksChanged() }
    }

    /**
     * Aspect is width times pixel ratio over height. Example: 1440×1080 with ratio 1.333 gives
     * about 1.78. Zero sizes are skipped.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        syncPlaybackSnapshot()
        val width = videoSize.width
        val height = videoSize.height
        if (width > 0 && height > 0) {
            val aspect = width.toDouble() * videoSize.pixelWidthHeightRatio / height
            listeners.forEach { it.onVideoAspectChanged(aspect) }
        }
    }

    /**
     * Joins the trimmed, non-blank cue texts with newlines. When nothing is left it sends null, so
     * listeners clear the subtitle.
     */
    override fun onCues(cueGroup: CueGroup) {
        if (released) return
        val builder = StringBuilder()
        for (cue in cueGroup.cues) {
            val line = cue.text?.toString()?.trim()
            if (!line.isNullOrEmpty()) {
                if (builder.isNotEmpty()) builder.append('\n')
                builder.append(line)
            }
        }
        val text = builder.toString().ifEmpty { null }
        listeners.forEach { it.onSubtitleTextUpdated(text) }
    }

    /**
     * Only seek discontinuities while scrubbing advance the coalescing queue. With nothing queued,
     * the in-flight flag clears so the next scrub seeks at once.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        syncPlaybackSnapshot()
        if (scrubbing && reason == Player.DISCONTINUITY_REASON_SEEK) {
            // Chain the latest queued scrub target once the previous seek lands.
            val pending = pendingScrubTargetMs
            pendingScrubTargetMs = null
            if (pending != null) {
                controlPlayer.seekTo(pending)
            } else {
                scrubSeekInFlight = false
            }
        }
        listeners.forEach { it.onPositionDiscontinuity() }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) = Unit

    /**
     * Pulls every cached value from ExoPlayer in one pass; after release it leaves the last values
     * in place.
     */
    private fun syncPlaybackSnapshot() {
        if (released) return
        val state = exoPlayer.playbackState
        val duration = exoPlayer.duration
        _cachedPlaybackState = state
        _cachedIsPlaying = exoPlayer.isPlaying
        _cachedPlayWhenReady = exoPlayer.playWhenReady
        _cachedCurrentPosition = exoPlayer.currentPosition
        _cachedBufferedPosition = exoPlayer.bufferedPosition
        _cachedDuration = if (duration == C.TIME_UNSET) -1L else duration
        _cachedLiveOffsetMs = if (isLive && exoPlayer.currentLiveOffset != C.TIME_UNSET) {
            exoPlayer.currentLiveOffset
        } else {
            -1L
        }
        // Window duration comes from the last window in the current timeline; an empty timeline or
        // an unknown duration gives -1.
        if (isLive) {
            val tl = exoPlayer.currentTimeline
            _cachedWindowDurationMs = if (!tl.isEmpty) {
                val w = Timeline.Window()
                tl.getWindow(tl.windowCount - 1, w)
                w.durationMs.takeIf { it != C.TIME_UNSET } ?: -1L
            } else {
                -1L
            }
        } else {
            _cachedWindowDurationMs = -1L
        }
        _cachedBitrateBytesPerSec = byteMathBitrateBytesPerSec()
    }

    /** Bitrate used for buffer byte math: the selected video track's. */
    private fun byteMathBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()
    /**
     * Uses the first positive value among average, declared and peak bitrate of the first selected
     * video track found. Format.NO_VALUE is negative, so it is skipped. Example: 4,000,000 bit/s
     * gives 500,000 B/s. If that track has no usable bitrate, or no video track is selected, the
     * 312,500 default is used.
     */
    private fun selectedVideoBitrateBytesPerSec(): Long {
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type != C.TRACK_TYPE_VIDEO) return@forEach
            for (i in 0 until group.length) {
                if (!group.isTrackSelected(i)) continue
                val fmt = group.getTrackFormat(i)
                val bps = listOf(fmt.averageBitrate, fmt.bitrate, fmt.peakBitrate)
                    .firstOrNull { it > 0 }
                    ?: return 312_500L
                return (bps.toLong() / 8L).coerceAtLeast(1L)
            }
        }
        return 312_500L
    }

    /** True while playing and audio has started advancing since playback last started. */
    override fun hasActiveAudioOutput(): Boolean {
        // Any non-zero stamp counts as active while playing; no time window is applied to it.
        if (released || !exoPlayer.isPlaying) return false
        val lastAdvanceElapsedMs = lastAudioAdvanceElapsedMs
        // 0 means no audio advance has been seen since the last prepare or since playback stopped.
        if (lastAdvanceElapsedMs <= 0L) return false
        return true
    }

    fun vodDebugEstBitrateBytesPerSec(): Long = _cachedBitrateBytesPerSec
    /**
     * Converts the bits-per-second estimate to bytes per second; 0 means no estimate since the URL
     * last changed.
     */
    fun vodDebugMeasuredBitrateBytesPerSec(): Long =
        if (lastBandwidthEstimateBps > 0L) (lastBandwidthEstimateBps / 8L).coerceAtLeast(1L) else 0L
    fun vodDebugVideoTrackBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()
    fun vodDebugDroppedFrames(): Long = droppedVideoFrameCount
    fun vodDebugRecoveryAttempt(): Int = vodCacheSeekRetryCount
    fun vodDebugRecoveryMax(): Int = maxVodCacheSeekRetries
    fun vodDebugPlaybackSpeed(): Float = if (released) 1f else exoPlayer.playbackParameters.speed

    /**
     * Each tick: a paused player, or one that is READY or ENDED, resets or skips. In BUFFERING or
     * IDLE, the first tick anchors the position. Matching positions then accumulate stall time,
     * and once the threshold is reached the watchdog re-prepares up to three times and then
     * requests remints.
     */
    private fun maybeLiveStallWatchdog() {
        if (released || !isLive) return
        // With playWhenReady off a frozen playhead is expected, so the anchor and hold log are
        // reset.
        if (!exoPlayer.playWhenReady) {
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            live247SeamHoldLogged = false
            return
        }
        val state = exoPlayer.playbackState
        if (state != Player.STATE_BUFFERING && state != Player.STATE_IDLE) {
            live247SeamHoldLogged = false
            return
        }
        val playheadMs = exoPlayer.currentPosition
        val nowElapsed = SystemClock.elapsedRealtime()

        // Any movement, or no anchor yet, re-anchors and restarts the clock. Only an unchanged
        // position across ticks counts as a stall.
        if (liveStallAnchorPosMs == Long.MIN_VALUE || playheadMs != liveStallAnchorPosMs) {
            liveStallAnchorPosMs = playheadMs
            liveStallSinceElapsedMs = nowElapsed
            return
        }

        val stalledMs = nowElapsed - liveStallSinceElapsedMs
        val stateLabel = when (state) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            else -> state.toString()
        }
        // On catalogue channels the hold is logged once at 10 s of freeze, while action waits for
        // the 35 s threshold.
        if (is247CatalogueChannel && !live247SeamHoldLogged && stalledMs >= LIVE_WATCHDOG_STALL_MS) {
            live247SeamHoldLogged = true
            Log.i(
                TAG_SEAM_SUPPRESS,
                "stall_watchdog_hold freezeMs=$stalledMs thresholdMs=$LIVE_247_STALL_MS " +
                    "state=$stateLabel reason=247_catalogue_seam"
            )
        }
        if (stalledMs < liveStallThresholdMs()) return
        // Keeps at least 2 s between watchdog actions.
        if (liveWatchdogLastActionElapsedMs > 0 &&
            nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_INTERVAL_MS
        ) return

        // Example on a normal channel frozen from time 0: re-prepares near 10 s, 20 s and 30 s,
        // because each resets the stall clock, and the remint request comes near 40 s with attempt
        // 4.
        if (liveWatchdogReprepareCount < LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT) {
            liveWatchdogReprepareCount++
            liveWatchdogLastActionElapsedMs = nowElapsed
            liveStallSinceElapsedMs = nowElapsed
            Log.w(TAG, "live stall watchdog — seekToDefaultPosition + prepare ($stateLabel)")
            try {
                val url = lastUrl
                // From IDLE with a known URL a full prepare rebuilds the source. Otherwise the
                // player jumps to the live default position and prepares again.
                if (state == Player.STATE_IDLE && url != null) {
                    prepare(url, playWhenReady = true)
                } else {
                    exoPlayer.seekToDefaultPosition()
                    exoPlayer.prepare()
                }
            } catch (e: Exception) {
                Log.e(TAG, "live stall watchdog re-prepare failed", e)
            }
            return
        }

        // After the first remint request, further requests wait until 15 s have passed since the
        // last watchdog action and are reported with a rising attempt count.
        val remintCooldownActive = liveWatchdogRemintRequested &&
            nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
        if (remintCooldownActive) return

        liveWatchdogReprepareCount++
        liveWatchdogLastActionElapsedMs = nowElapsed
        liveStallSinceElapsedMs = nowElapsed
        liveWatchdogRemintRequested = true
        Log.w(
            TAG,
            "live stall watchdog — escalate remint (attempt=$liveWatchdogReprepareCount)"
        )
        listeners.forEach { it.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount) }
    }

    /**
     * Leaves the last-action time and the seam-hold flag untouched, so the 2 s action gap still
     * applies after recovery.
     */
    private fun resetLiveStallWatchdog(recovered: Boolean = false) {
        liveStallAnchorPosMs = Long.MIN_VALUE
        liveStallSinceElapsedMs = 0L
        liveWatchdogReprepareCount = 0
        liveWatchdogRemintRequested = false
    }

    /**
     * Checks the error code, then walks the cause chain and names the first recognized HLS
     * exception. null means the error is not one of these.
     */
    private fun recoverableHlsExceptionName(error: PlaybackException): String? {
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            return "BehindLiveWindowException"
        }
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

    /** Re-prepares at the live edge on recoverable HLS errors; 247 playlist resets reload the episode. */
    private fun attemptRecoverableHlsLiveReprepare(error: PlaybackException): Boolean {
        val exceptionName = recoverableHlsExceptionName(error) ?: return false
        if (is247CatalogueChannel && exceptionName == "PlaylistResetException") {
            return attempt247EpisodeReload(exceptionName)
        }
        return try {
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            live247SeamHoldLogged = false
            Log.w(TAG, "recoverable HLS $exceptionName — seekToDefaultPosition + prepare")
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "recoverable HLS re-prepare failed ($exceptionName)", e)
            false
        }
    }

    /** Single legacy retry for recoverable codes. */
    private fun attemptLegacyLiveRetry(error: PlaybackException, errorCode: Int): Boolean {
        val isBehindWindow = errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW
        val isRecoverableHttp = errorCode >= 2000 && errorCode < 3000
        if ((isBehindWindow || isRecoverableHttp) && !retriedForError && lastUrl != null) {
            retriedForError = true
            Log.w(TAG, "legacy recoverable error ${error.errorCodeName} — retrying once")
            return try {
                if (isBehindWindow) {
                    exoPlayer.seekToDefaultPosition()
                    exoPlayer.prepare()
                } else {
                    val url = lastUrl!!
                    val a = exoPlayer.currentPosition
                    val b = _cachedCurrentPosition
                    // Takes the larger of the live and cached positions, floored at 0. Example:
                    // live 0 and cached 42,000 restore to 42 s. HLS URLs skip the pending seek.
                    val restoreMs = maxOf(a, b, 0L)
                    if (!isHlsUrl(url) && restoreMs > 0L) {
                        pendingSeekAfterRecoveryMs = restoreMs
                    }
                    setSourceForUrl(url)
                    exoPlayer.prepare()
                }
                true
            } catch (e: Exception) {
                Log.e(TAG, "legacy retry failed", e)
                false
            }
        }
        return false
    }

    /**
     * Posted so listeners are called on the main looper after the current error handling returns.
     */
    private fun notifyVodSeekAbandoned(reason: String) {
        mainHandler.post {
            if (released) return@post
            listeners.forEach { it.onVodSeekAbandoned(reason) }
        }
    }

    /** Container parse failure past position 0: restart once from the beginning. */
    private fun attemptVodRestartFromZero(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?
    ): Boolean {
        // Only container-parse errors past position 0 qualify, and only once per prepare. The
        // source is rebuilt with no pending seek, so playback starts from the beginning.
        if (vodRestartFromZeroAttempted) return false
        val errorCode = error.errorCode
        val isContainerParse = errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val failedPosMs = maxOf(exoPlayer.currentPosition, _cachedCurrentPosition, 0L)
        if (!isContainerParse || failedPosMs <= 0L) return false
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
            setSourceForUrl(url)
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD restart from 0 failed", e)
            false
        }
    }

    /** One-shot re-prepare after cache seek retries run out; with [abandonSeek] it starts from 0. */
    private fun attemptVodCdnOnlyFallback(
        resumeMs: Long,
        failedPosMs: Long,
        error: PlaybackException,
        abandonSeek: Boolean
    ): Boolean {
        // Once the fallback has been used, an abandon request degrades to restart-from-zero, and a
        // normal request declines so the caller moves to the next recovery step.
        if (cdnRePrepareAttempted) {
            return if (abandonSeek) attemptVodRestartFromZero(error, null) else false
        }
        val url = lastUrl ?: return false
        cdnRePrepareAttempted = true
        // Abandoning resumes at 0 and also blocks a later restart-from-zero; otherwise playback
        // resumes at the failed position.
        val seekTo = if (abandonSeek) 0L else maxOf(resumeMs, 0L)
        pendingSeekAfterRecoveryMs = seekTo
        if (abandonSeek) {
            vodSessionStartPositionMs = 0L
            vodRestartFromZeroAttempted = true
            notifyVodSeekAbandoned(
                "cdn_only_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs"
            )
        }
        Log.w(
            TAG,
            "VOD CDN-only fallback: re-prepare seekMs=$seekTo (abandonSeek=$abandonSeek " +
                "failedPosMs=$failedPosMs) code=${error.errorCodeName}"
        )
        return try {
            setSourceForUrl(url)
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD CDN-only fallback failed", e)
            // A failed re-prepare clears the pending seek so a later READY does not jump.
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    /** Re-prepares VOD at the failed position, up to [maxVodCacheSeekRetries] times. */
    private fun attemptVodSeekRecovery(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?
    ): Boolean {
        // Handles container-parse, read-position-out-of-range and 2xxx IO errors. Example: an IO
        // error at 600,000 ms re-prepares with a 600 s resume three times; the fourth failure uses
        // the CDN-only fallback; the fifth falls through to the legacy retry.
        if (isLive || lastUrl == null) return false
        val url = lastUrl!!
        val resumeMs = maxOf(exoPlayer.currentPosition, _cachedCurrentPosition, 0L)
        val errorCode = error.errorCode
        val isContainerIndex = errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val shouldRetry = isContainerIndex ||
            errorCode == PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE ||
            (errorCode in 2000..2999)
        if (!shouldRetry) return false

        // A container-parse error with a real position skips the retries and goes straight to
        // restart-from-zero.
        if (isContainerIndex && resumeMs > 0L) {
            return attemptVodRestartFromZero(error, vodDiag)
        }

        if (vodCacheSeekRetryCount >= maxVodCacheSeekRetries) {
            return attemptVodCdnOnlyFallback(resumeMs, resumeMs, error, abandonSeek = false)
        }

        vodCacheSeekRetryCount++
        pendingSeekAfterRecoveryMs = resumeMs.coerceAtLeast(0L)
        Log.w(
            TAG,
            "VOD seek recovery attempt=$vodCacheSeekRetryCount/$maxVodCacheSeekRetries " +
                "seekMs=$resumeMs code=${error.errorCodeName}"
        )
        return try {
            setSourceForUrl(url)
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD seek recovery failed", e)
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    private fun agentLog(hypothesisId: String, location: String, message: String, data: String) {}

    /**
     * Negative positions are clamped to 0.
     */
    override fun setVodSessionStartPosition(positionMs: Long) {
        vodSessionStartPositionMs = maxOf(positionMs, 0L)
    }
}
