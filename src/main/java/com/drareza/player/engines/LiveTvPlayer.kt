/*
 * Wraps a supplied ExoPlayer as a live TV engine. prepare picks an HLS source from the injected
 * factory, a Cronet progressive source for raw TS URLs, or a plain media item, and it resets the
 * recovery state for each session. Player and analytics callbacks, plus a 250 ms ticker on the
 * main looper, copy player state into volatile cached fields that the public getters read; the
 * same callbacks forward events to registered IPlayerListener instances. A 2 s stall watchdog
 * re-prepares a frozen live stream up to three times and then asks listeners for a remint, while
 * onPlayerError routes HLS and timeout errors to re-prepares or episode reloads before reporting
 * them. release must be the last call: it stops the runnables, detaches the listeners and releases
 * the player, after which every method returns early or gives a fixed default.
 */
package com.drareza.player.engines

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Surface

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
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
import com.drareza.player.MintPathCode
import com.drareza.player.PathPlayerEngine
import com.drareza.player.PlaybackMetrics
import com.drareza.player.PlayerType
import com.drareza.player.SubtitleTrackInfo
import com.drareza.player.VodPlaybackFailureDiagnostics
import com.drareza.player.liveness.LiveHttpAbort
import com.drareza.player.liveness.LiveLoadPolicies
import com.drareza.player.liveness.TrackingDataSourceFactory

import java.net.URI

/**
 * LiveTv Engine — HLS and raw TS live streams.
 *
 * Handles HLS (.m3u8) via HlsMediaSource and raw TS via ProgressiveMediaSource.
 */
@OptIn(UnstableApi::class)
class LiveTvPlayer(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val trackSelector: DefaultTrackSelector,
    private val cronet: CronetManager,
    /** When non-null, network live HLS is built with this factory. */
    private val liveHlsMediaSourceFactory: HlsMediaSource.Factory? = null,
    /** Passed to [LiveHttpAbort] when aborting active connections. */
    private val httpTracker: TrackingDataSourceFactory? = null,
) : PathPlayerEngine, Player.Listener {

    companion object {
        private const val TAG = "LiveTvPlayer"
        private const val LIVE_DIAG_TAG = "LiveDiag"
        private const val LIVE_OFFSET_PROOF_TAG = "LiveOffsetProof"
        private const val LIVE_OFFSET_PROOF_INTERVAL_MS = 5000L
        private const val TAG_SEAM_SUPPRESS = "BP_SEAM_SUPPRESS"
        /** Stall threshold for 24/7 catalogue channels. */
        private const val LIVE_247_STALL_MS = 35_000L
        /**
         * Default freeze threshold. The watchdog checks every 2 s, so a frozen stream is first
         * acted on between 10 and 12 s after the first tick that sees the frozen position while
         * buffering or idle.
         */
        private const val LIVE_WATCHDOG_STALL_MS = 10_000L
        private const val LIVE_WATCHDOG_INTERVAL_MS = 2_000L
        /**
         * Minimum gap between successive remint requests once the re-prepare budget is spent.
         */
        private const val LIVE_WATCHDOG_REMINT_COOLDOWN_MS = 15_000L
        /** In-place re-prepares before escalating to a remint. */
        private const val LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT = 3
        /** Audio position advanced within this window counts as active audio output. */
        private const val ACTIVE_AUDIO_OUTPUT_WINDOW_MS = 3_000L
    }

    /**
     * Path code reported by getPlayerType and printed in the 24/7 log lines.
     */
    override val pathCode: MintPathCode = MintPathCode.fromDigit(1)!!
    override fun getPlayerType(): PlayerType = pathCode.playerType
    /**
     * Timing fields are set by prepare, onPlaybackStateChanged and onRenderedFirstFrame; zero
     * means that milestone has not been reached since the last prepare.
     */
    override val metrics = PlaybackMetrics()

    /**
     * Registered IPlayerListener instances. Every forwarded callback iterates this list, and
     * release clears it.
     */
    private val listeners = mutableListOf<IPlayerListener>()
    /**
     * All runnables and deferred seeks are posted here, so the ticker, the watchdog, the offset
     * logger and recovery seeks run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Fixed to true, so every isLive test in this class takes its live branch.
     */
    private val isLive = true

    /**
     * Set once by release and never cleared. Public methods, runnables and the snapshot check it
     * first so that nothing touches the released ExoPlayer.
     */
    @Volatile private var released = false

    /** Stops HTTP requests without releasing the player. */
    private fun abortActiveHttpConnection(reason: String) {
        // Returns early once released, which is why release calls this before it sets the flag.
        if (released) return
        LiveHttpAbort.abort(exoPlayer, reason, TAG, httpTracker, null, null, false)
    }

    /** When set, prepare rewrites URLs to their .ts form. */
    @Volatile private var prefer247Ts = false

    /** True for 24/7 catalogue channels; enables the longer stall threshold and episode reloads. */
    @Volatile private var is247CatalogueChannel = false

    /** One CDN-only re-prepare per session for VOD. */
    @Volatile private var cdnRePrepareAttempted = false

    /** After a seek-parse failure: one cold prepare at 0. */
    @Volatile private var vodRestartFromZeroAttempted = false

    /** Media position when the current VOD session started. */
    @Volatile private var vodSessionStartPositionMs = 0L

    /** One-shot seek applied once playback is READY after a recovery re-prepare. */
    @Volatile private var pendingSeekAfterRecoveryMs = 0L

    /**
     * URL actually handed to the player by the last prepare, after any .ts rewrite. Recovery paths
     * and episode reloads re-prepare from it, and prepare compares against it to decide whether to
     * keep the bandwidth and dropped-frame stats.
     */
    @Volatile private var lastUrl: String? = null

    /** Last bandwidth estimate from the analytics listener (bits per second). */
    @Volatile private var lastBandwidthEstimateBps = 0L

    /**
     * Running total of dropped frames from the analytics listener; it is cleared only when prepare
     * switches to a different URL.
     */
    @Volatile private var droppedVideoFrameCount = 0L

    /** Elapsed time at which the audio position last advanced. */
    @Volatile private var lastAudioAdvanceElapsedMs = 0L

    /**
     * Elapsed time of the last LiveOffsetProof log line; the logger prints only when 5 s have
     * passed since then.
     */
    private var lastLiveOffsetProofMs = 0L

    /**
     * Makes sure the 24/7 seam-hold line is written once per freeze. The watchdog clears it when
     * playback leaves buffering or idle and when play-when-ready drops; an episode reload also
     * clears it.
     */
    private var live247SeamHoldLogged = false

    /**
     * Set from VodPlaybackFailureDiagnostics when a non-live error is analysed; cleared by
     * prepare.
     */
    override var lastVodFailureSummary: String? = null

    /**
     * Position copied from the player by syncPlaybackSnapshot. positionTicker compares it before
     * and after a sync to detect advancing playback.
     */
    @Volatile private var _cachedCurrentPosition = 0L

    /**
     * Feeds the bandwidth, dropped-frame and audio-advance fields. It is attached in init and
     * removed in release.
     */
    private val analyticsListener = object : AnalyticsListener {
        override fun onBandwidthEstimate(
            eventTime: AnalyticsListener.EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long,
        ) {
            // Non-positive estimates are ignored, so the last real estimate survives until prepare
            // resets it for a new URL.
            if (bitrateEstimate > 0L) lastBandwidthEstimateBps = bitrateEstimate
        }

        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrames: Int,
            elapsedMs: Long,
        ) {
            // Adds to the total rather than replacing it: reports of 3 and then 5 dropped frames
            // leave the count at 8.
            if (droppedFrames > 0) droppedVideoFrameCount += droppedFrames
        }

        override fun onAudioPositionAdvancing(
            eventTime: AnalyticsListener.EventTime,
            playoutStartSystemTimeMs: Long,
        ) {
            // Records when audio output last advanced; hasActiveAudioOutput treats anything within
            // 3 s of this as active audio.
            lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
        }
    }

    // ── Snapshot cache ──

    @Volatile private var _cachedIsPlaying = false
    /**
     * Starts at STATE_IDLE. prepare sets it to BUFFERING ahead of the player, so isReady and
     * playbackState stop reporting the previous stream at once.
     */
    @Volatile private var _cachedPlaybackState = Player.STATE_IDLE
    @Volatile private var _cachedBufferedPosition = 0L
    /**
     * -1 means unknown. syncPlaybackSnapshot maps C.TIME_UNSET to -1 for this field and for the
     * live offset below.
     */
    @Volatile private var _cachedDuration = -1L
    @Volatile private var _cachedLiveOffsetMs = -1L
    /** Duration of the last timeline window (ms); `-1` when unknown. */
    @Volatile private var _cachedWindowDurationMs = -1L
    /** Selected video bitrate in bytes per second, or a fallback when unknown. */
    @Volatile private var _cachedBitrateBytesPerSec = 312_500L
    /**
     * Mirrors ExoPlayer.playWhenReady; hlsDebugSnapshot uses it to tell a starved buffer from a
     * deliberate pause.
     */
    @Volatile private var _cachedPlayWhenReady = false
    /**
     * Set only when an error is handed to listeners after recovery declines; prepare clears it.
     */
    @Volatile private var _playbackError: Exception? = null
    /** One legacy retry per session. */
    @Volatile private var retriedForError = false
    /** Seek recovery attempts before the CDN-only re-prepare. */
    @Volatile private var vodCacheSeekRetryCount = 0
    /**
     * Together with vodCacheSeekRetryCount this allows three re-prepare-and-seek attempts before
     * attemptVodSeekRecovery moves to the CDN-only fallback.
     */
    private val maxVodCacheSeekRetries = 3

    /**
     * Runs every 250 ms from init until release and keeps the cached snapshot fresh between player
     * callbacks.
     */
    private val positionTicker = object : Runnable {
        override fun run() {
            if (released) return
            val previousPosition = _cachedCurrentPosition
            syncPlaybackSnapshot()
            // While the cached position moves during playback, the audio-advance time is refreshed
            // too. This happens only once an audio advance has been seen since the last prepare
            // (value above 0), so hasActiveAudioOutput stays true through long playback without
            // fresh analytics events.
            if (lastAudioAdvanceElapsedMs > 0L && _cachedIsPlaying && _cachedCurrentPosition != previousPosition) {
                lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
            }
            // Re-posts itself. release removes it, and the released check above stops a run that
            // was already queued.
            mainHandler.postDelayed(this, 250L)
        }
    }

    /**
     * Watchdog state, touched only from the main looper: re-prepare count since the last READY,
     * whether a remint was requested, when the last action ran, and the frozen position with the
     * time it was first seen.
     */
    private var liveWatchdogReprepareCount = 0
    private var liveWatchdogRemintRequested = false
    private var liveWatchdogLastActionElapsedMs = 0L
    /**
     * Long.MIN_VALUE marks no anchor, so the next watchdog tick records the current position
     * instead of measuring a stall.
     */
    private var liveStallAnchorPosMs = Long.MIN_VALUE
    private var liveStallSinceElapsedMs = 0L

    /**
     * Built on first use by a raw TS prepare. It uses a Cronet data source with the playback
     * headers, 65 s connection and read timeouts, and LiveLoadPolicies.NO_SILENT_RETRY as its load
     * error policy.
     */
    private val tsProgressiveFactory: ProgressiveMediaSource.Factory by lazy {
        ProgressiveMediaSource.Factory(
            CronetDataSource.Factory(cronet.engine, cronet.executor)
                .setDefaultRequestProperties(cronet.getPlaybackHttpHeaders())
                .setConnectionTimeoutMs(65_000)
                .setReadTimeoutMs(65_000),
        ).setLoadErrorHandlingPolicy(LiveLoadPolicies.NO_SILENT_RETRY)
    }

    /**
     * Logs the live offset, its target and the positions. The elapsed check keeps it to one line
     * per 5 s, and the first run from init logs at once because the stored time starts at 0.
     */
    private val liveOffsetProofLogger = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            val now = SystemClock.elapsedRealtime()
            if (now - lastLiveOffsetProofMs >= LIVE_OFFSET_PROOF_INTERVAL_MS) {
                lastLiveOffsetProofMs = now
                // C.TIME_UNSET and an unset live configuration both print as -1.
                val offset = exoPlayer.currentLiveOffset.takeIf { it != C.TIME_UNSET } ?: -1L
                val targetOffset = exoPlayer.currentMediaItem?.liveConfiguration
                    ?.takeIf { it != MediaItem.LiveConfiguration.UNSET }
                    ?.targetOffsetMs
                    ?: -1L
                val position = exoPlayer.currentPosition
                val buffered = exoPlayer.bufferedPosition
                // A negative position or buffered position is flagged as timeline=CORRUPT in the
                // log line.
                val timelineSuspicious =
                    position < 0 || buffered < 0
                val suspiciousTag = if (timelineSuspicious) " | timeline=CORRUPT" else ""
                Log.i(
                    LIVE_OFFSET_PROOF_TAG,
                    "currentLiveOffsetMs=$offset | targetLiveOffsetMs=$targetOffset" +
                        " | currentPositionMs=$position | bufferedPositionMs=$buffered$suspiciousTag",
                )
            }
            mainHandler.postDelayed(this, LIVE_OFFSET_PROOF_INTERVAL_MS)
        }
    }

    /**
     * Runs maybeLiveStallWatchdog every 2 s from init until release.
     */
    private val liveStallWatchdog = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            maybeLiveStallWatchdog()
            mainHandler.postDelayed(this, LIVE_WATCHDOG_INTERVAL_MS)
        }
    }

    /**
     * Registers for events and takes a first snapshot, so the getters hold real values before the
     * first 250 ms tick. The ticker, the watchdog and the live offset logger then repeat on the main
     * looper until release.
     */
    init {
        exoPlayer.addListener(this)
        exoPlayer.addAnalyticsListener(analyticsListener)
        syncPlaybackSnapshot()
        mainHandler.post(positionTicker)
        mainHandler.post(liveStallWatchdog)
        mainHandler.post(liveOffsetProofLogger)
    }

    // ── PathPlayerEngine: Properties ──

    override val isPlaying: Boolean get() = !released && _cachedIsPlaying
    /**
     * After release every getter returns a fixed value: idle state, not ready, position 0,
     * duration -1.
     */
    override val playbackState: Int get() = if (released) Player.STATE_IDLE else _cachedPlaybackState
    override val isReady: Boolean get() = !released && _cachedPlaybackState == Player.STATE_READY
    /**
     * True when ExoPlayer is advancing playback AND the audio position advanced recently.
     */
    override fun hasActiveAudioOutput(): Boolean {
        if (released) return false
        // Reads ExoPlayer directly rather than the cache, so a pause shows here before the next
        // ticker run.
        if (!exoPlayer.isPlaying) return false
        val lastAdv = lastAudioAdvanceElapsedMs
        // Zero means no audio advance since the last prepare, so a fresh stream does not count as
        // active until audio advances.
        if (lastAdv <= 0L) return false
        val ageMs = SystemClock.elapsedRealtime() - lastAdv
        // For example, an advance 2_500 ms ago gives true and one 3_200 ms ago gives false.
        return ageMs <= ACTIVE_AUDIO_OUTPUT_WINDOW_MS
    }

    override val currentPosition: Long get() = if (released) 0L else _cachedCurrentPosition
    override val bufferedPosition: Long get() = if (released) 0L else _cachedBufferedPosition
    override val duration: Long get() = if (released) -1L else _cachedDuration

    /**
     * Unlike the getters above, this is not masked after release; it returns the last cached
     * value, or -1 when unknown.
     */
    override fun currentLiveOffsetMs(): Long = _cachedLiveOffsetMs
    override val playbackError: Exception? get() = _playbackError

    // ── PathPlayerEngine: Lifecycle ──

    override fun prepare(requestedUrl: String, playWhenReady: Boolean) {
        // Ignored after release. With prefer247Ts set, the URL is rewritten through to247TsUrl
        // before anything else, and every later step uses the rewritten form.
        if (released) return
        val effectiveUrl = if (prefer247Ts) to247TsUrl(requestedUrl) else requestedUrl
        if (effectiveUrl != requestedUrl) {
            Log.i(TAG, "247_ts rewrite $requestedUrl -> $effectiveUrl")
        }
        Log.i(TAG, "prepare url=$effectiveUrl isLive=$isLive playWhenReady=$playWhenReady")
        agentLog(
            "H3",
            "LiveTvPlayer.kt:prepare",
            "prepare called",
            "\"isLive\":$isLive,\"scheme\":\"${
                effectiveUrl.substringBefore(":", "")
            }\",\"playbackState\":${exoPlayer.playbackState},\"playWhenReady\":${exoPlayer.playWhenReady},\"currentPosMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition}",
        )
        // Timing restarts here. firstReadyMs and firstFrameMs are zeroed so the next READY and
        // first frame are measured from this prepare.
        metrics.prepareStartedMs = SystemClock.elapsedRealtime()
        metrics.firstReadyMs = 0L
        metrics.firstFrameMs = 0L
        // Cleared so that hasActiveAudioOutput reports false until the new stream's audio actually
        // advances.
        lastAudioAdvanceElapsedMs = 0L
        val previousUrl = lastUrl
        // Each recovery budget and one-shot flag restarts on every prepare, including prepares
        // issued by the watchdog and by episode reloads.
        retriedForError = false
        vodCacheSeekRetryCount = 0
        cdnRePrepareAttempted = false
        vodRestartFromZeroAttempted = false
        pendingSeekAfterRecoveryMs = 0L
        lastVodFailureSummary = null
        // Bandwidth and dropped-frame stats carry over when the same URL is prepared again, such
        // as a watchdog or episode re-prepare. They reset only on a new URL or on the first
        // prepare.
        if (previousUrl == null || previousUrl != effectiveUrl) {
            lastBandwidthEstimateBps = 0L
            droppedVideoFrameCount = 0L
        }
        // The cache is reset before the player is touched, so the getters report a buffering,
        // position-0 state for the new stream until the sync at the end replaces it with real
        // values.
        _playbackError = null
        _cachedPlaybackState = Player.STATE_BUFFERING
        _cachedIsPlaying = false
        _cachedCurrentPosition = 0L
        _cachedDuration = -1L
        _cachedBufferedPosition = 0L
        _cachedLiveOffsetMs = -1L
        _cachedWindowDurationMs = -1L
        _cachedPlayWhenReady = playWhenReady

        // Open connections of the previous stream are aborted before lastUrl and the source
        // change.
        abortActiveHttpConnection("prepare")
        lastUrl = effectiveUrl
        val mediaItem = buildMediaItem(effectiveUrl)
        // Network HLS uses the injected factory, raw TS uses the Cronet progressive factory, and
        // anything else falls back to setMediaItem. isNetworkLiveHls is true only when
        // liveHlsMediaSourceFactory is non-null, so the !! cannot fail here.
        if (isNetworkLiveHls(effectiveUrl)) {
            Log.i(TAG, "hls source url=$effectiveUrl")
            exoPlayer.setMediaSource(liveHlsMediaSourceFactory!!.createMediaSource(mediaItem))
        } else if (isLive && isRawTsUrl(effectiveUrl)) {
            Log.i(TAG, "live_ts source url=$effectiveUrl")
            exoPlayer.setMediaSource(tsProgressiveFactory.createMediaSource(mediaItem))
        } else {
            exoPlayer.setMediaItem(mediaItem)
        }
        // playWhenReady is set before prepare so playback can start as soon as the player reaches
        // READY.
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
        syncPlaybackSnapshot()
    }

    override fun play() {
        if (released) return
        exoPlayer.play()
    }

    /**
     * Also calls play or pause explicitly, then refreshes the snapshot so isPlaying and the cached
     * play-when-ready show the change at once.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (released) return
        exoPlayer.playWhenReady = playWhenReady
        if (playWhenReady) exoPlayer.play() else exoPlayer.pause()
        syncPlaybackSnapshot()
    }

    override fun pause() {
        // Does nothing while isLive is true; setPlayWhenReady(false) still pauses a live stream.
        if (released || isLive) return
        exoPlayer.pause()
    }

    override fun stop() {
        if (released) return
        // stop and stopImmediately both only abort HTTP loading and refresh the snapshot; the
        // player keeps its media and is neither stopped nor released.
        abortActiveHttpConnection("stop")
        syncPlaybackSnapshot()
    }

    override fun stopImmediately() {
        if (released) return
        abortActiveHttpConnection("stopImmediately")
        syncPlaybackSnapshot()
    }

    /**
     * Second and later calls do nothing.
     */
    override fun release() {
        if (released) return
        // The abort must run before released is set, because abortActiveHttpConnection returns
        // early once released.
        abortActiveHttpConnection("release")
        released = true
        Log.i(TAG, "release")
        // Removing the callbacks cancels the runnables' next posts; a run already in progress
        // exits on its released check.
        mainHandler.removeCallbacks(positionTicker)
        mainHandler.removeCallbacks(liveOffsetProofLogger)
        mainHandler.removeCallbacks(liveStallWatchdog)
        exoPlayer.removeListener(this)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        // The ExoPlayer passed into the constructor is released here, so the caller must not reuse
        // it after this call.
        exoPlayer.release()
        listeners.clear()
    }

    /**
     * At most one scrub seek is in flight. Later targets overwrite pendingScrubTargetMs and are
     * issued when the in-flight seek's discontinuity arrives.
     */
    private var scrubbing = false
    private var scrubSeekInFlight = false
    private var pendingScrubTargetMs: Long? = null

    /**
     * Ignored for live streams.
     */
    override fun seekTo(positionMs: Long) {
        if (released || isLive) return
        exoPlayer.seekTo(positionMs)
    }

    override fun setVodSessionStartPosition(positionMs: Long) {
        // Negative positions are stored as 0.
        vodSessionStartPositionMs = positionMs.coerceAtLeast(0L)
    }

    /**
     * Entering scrub mode switches to CLOSEST_SYNC seeks and ExoPlayer scrubbing mode; repeated
     * calls with the same value are ignored.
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
            // On exit the last pending target is issued before the seek parameters return to
            // DEFAULT, so the final scrub position still lands; in-flight tracking is cleared.
            val pending = pendingScrubTargetMs
            pendingScrubTargetMs = null
            scrubSeekInFlight = false
            if (pending != null) exoPlayer.seekTo(pending)
            exoPlayer.setScrubbingModeEnabled(false)
            exoPlayer.setSeekParameters(SeekParameters.DEFAULT)
            Log.i(TAG, "scrubbing mode OFF")
        }
    }

    /**
     * Outside scrub mode this is a plain seek. Inside it, suppose targets 10_000, 12_000 and
     * 15_000 arrive while the 10_000 seek is in flight: 12_000 is replaced by 15_000, so only two
     * seeks reach the player.
     */
    override fun scrubSeekTo(positionMs: Long) {
        if (released || isLive) return
        if (!scrubbing) {
            exoPlayer.seekTo(positionMs)
            return
        }
        if (scrubSeekInFlight) {
            pendingScrubTargetMs = positionMs
            return
        }
        scrubSeekInFlight = true
        exoPlayer.seekTo(positionMs)
    }

    /**
     * Switches liveStallThresholdMs to the 35 s limit, and lets timeout and playlist-reset errors
     * trigger an episode reload.
     */
    override fun set247CatalogueChannel(enabled: Boolean) {
        is247CatalogueChannel = enabled
        Log.i(TAG, "set247CatalogueChannel=$enabled path=/${pathCode.digit}/")
    }

    /**
     * Read only by the next prepare; the current stream is not reloaded.
     */
    override fun setPrefer247Ts(enabled: Boolean) {
        prefer247Ts = enabled
    }

    // ── PathPlayerEngine: Audio ──

    override fun setVolume(volume: Float) {
        if (released) return
        exoPlayer.volume = volume
    }

    override fun setPlaybackSpeed(speed: Float) {
        if (released) return
        exoPlayer.setPlaybackSpeed(speed)
    }

    /**
     * A null surface clears the video surface instead of passing null.
     */
    override fun setVideoSurface(surface: Surface?) {
        if (released) return
        if (surface != null) exoPlayer.setVideoSurface(surface) else exoPlayer.clearVideoSurface()
    }

    /**
     * Counts tracks across every audio group, so one group with two tracks and two groups with one
     * track each both give true.
     */
    override fun hasMultipleAudioTracks(): Boolean {
        if (released) return false
        return exoPlayer.currentTracks.groups.sumOf { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) group.length else 0
        } > 1
    }

    /**
     * Ids are "group:track" indexes into currentTracks.groups. Language falls back to und, and the
     * label falls back to the language and then to "Audio n", where n is the track's position in
     * this list.
     */
    override val audioTracks: List<AudioTrackInfo>
        get() {
            if (released) return emptyList()
            val result = mutableListOf<AudioTrackInfo>()
            val mappedTracks = exoPlayer.currentTracks
            for (groupIndex in mappedTracks.groups.indices) {
                val group = mappedTracks.groups[groupIndex]
                if (group.type != C.TRACK_TYPE_AUDIO) continue
                for (trackIndex in 0 until group.length) {
                    val format = group.getTrackFormat(trackIndex)
                    result.add(
                        AudioTrackInfo(
                            id = "$groupIndex:$trackIndex",
                            language = format.language ?: "und",
                            label = format.label
                                ?: format.language
                                ?: "Audio ${result.size + 1}",
                            isSelected = group.isTrackSelected(trackIndex),
                        ),
                    )
                }
            }
            return result
        }

    /**
     * Name of the first selected audio track in group order. Its last fallback is "Audio n", with
     * n the track index within its group plus one.
     */
    override val selectedAudioTrackName: String?
        get() {
            if (released) return null
            val mappedTracks = exoPlayer.currentTracks
            for (group in mappedTracks.groups) {
                if (group.type != C.TRACK_TYPE_AUDIO) continue
                for (trackIndex in 0 until group.length) {
                    if (group.isTrackSelected(trackIndex)) {
                        val format = group.getTrackFormat(trackIndex)
                        return format.label
                            ?: format.language
                            ?: "Audio ${trackIndex + 1}"
                    }
                }
            }
            return null
        }

    /**
     * With zero or one audio track nothing changes and the current name is returned.
     */
    override fun cycleAudioTrack(): String? {
        if (released) return null
        val tracks = audioTracks
        if (tracks.size <= 1) return selectedAudioTrackName

        val currentIndex = tracks.indexOfFirst { it.isSelected }
        // Wraps round: with 3 tracks and index 2 selected, the next is 0. If none is marked
        // selected, indexOfFirst gives -1 and track 0 is chosen.
        val nextIndex = (currentIndex + 1) % tracks.size
        // setAudioTrack counts audio tracks in the same group order as audioTracks, so a list
        // index is a valid trackId.
        setAudioTrack(nextIndex)
        return tracks[nextIndex].label
    }

    override fun setAudioTrack(trackId: Int) {
        if (released) return
        val mappedTracks = exoPlayer.currentTracks
        // trackId is a flat index over all audio tracks. With groups of 2 and 1 tracks, ids 0 and
        // 1 are in the first group and id 2 is track 0 of the second; an id past the end changes
        // nothing.
        var currentIndex = 0
        for (groupIndex in mappedTracks.groups.indices) {
            val group = mappedTracks.groups[groupIndex]
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            for (trackIndex in 0 until group.length) {
                if (currentIndex == trackId) {
                    // Overrides the audio selection with this single track, replacing any earlier
                    // audio override.
                    trackSelector.setParameters(
                        trackSelector.parameters
                            .buildUpon()
                            .setOverrideForType(
                                TrackSelectionOverride(group.mediaTrackGroup, trackIndex),
                            )
                            .build(),
                    )
                    return
                }
                currentIndex++
            }
        }
    }

    // ── PathPlayerEngine: Subtitles ──

    override fun hasSubtitles(): Boolean {
        if (released) return false
        return exoPlayer.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.length > 0 }
    }

    /**
     * Same id and label scheme as audioTracks, with "Track n" as the last label fallback; isForced
     * reads SELECTION_FLAG_FORCED from the format's selection flags.
     */
    override val subtitleTracks: List<SubtitleTrackInfo>
        get() {
            if (released) return emptyList()
            val result = mutableListOf<SubtitleTrackInfo>()
            val mappedTracks = exoPlayer.currentTracks
            for (groupIndex in mappedTracks.groups.indices) {
                val group = mappedTracks.groups[groupIndex]
                if (group.type != C.TRACK_TYPE_TEXT) continue
                for (trackIndex in 0 until group.length) {
                    val format = group.getTrackFormat(trackIndex)
                    result.add(
                        SubtitleTrackInfo(
                            id = "$groupIndex:$trackIndex",
                            language = format.language ?: "und",
                            label = format.label
                                ?: format.language
                                ?: "Track ${result.size + 1}",
                            isSelected = group.isTrackSelected(trackIndex),
                            isForced = (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
                        ),
                    )
                }
            }
            return result
        }

    /**
     * True when any text track in any group is selected.
     */
    override val isSubtitleEnabled: Boolean get() {
        if (released) return false
        return exoPlayer.currentTracks.groups.any { group ->
            group.type == C.TRACK_TYPE_TEXT && (0 until group.length).any { group.isTrackSelected(it) }
        }
    }

    override fun toggleSubtitles() {
        if (released) return
        // Enabling always picks subtitle index 0, the first text track in group order.
        if (isSubtitleEnabled) setSubtitleTrack(-1) else setSubtitleTrack(0)
    }

    override fun setSubtitleTrack(index: Int) {
        if (released) return
        // A negative index disables the whole text track type.
        if (index < 0) {
            trackSelector.setParameters(
                trackSelector.parameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build(),
            )
            return
        }
        // Text is re-enabled first, then the track at the flat text index is forced with an
        // override. An index past the last text track leaves text enabled with no new override.
        trackSelector.setParameters(
            trackSelector.parameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build(),
        )
        val mappedTracks = exoPlayer.currentTracks
        var currentIndex = 0
        for (groupIndex in mappedTracks.groups.indices) {
            val group = mappedTracks.groups[groupIndex]
            if (group.type != C.TRACK_TYPE_TEXT) continue
            for (trackIndex in 0 until group.length) {
                if (currentIndex == index) {
                    trackSelector.setParameters(
                        trackSelector.parameters
                            .buildUpon()
                            .setOverrideForType(
                                TrackSelectionOverride(group.mediaTrackGroup, trackIndex),
                            )
                            .build(),
                    )
                    return
                }
                currentIndex++
            }
        }
    }

    // ── PathPlayerEngine: Cache ──

    override fun getCacheInfo(): CacheInfo?
        {
            if (released) return null
            // Reports only the buffered-ahead span from the current position.
            val pos = _cachedCurrentPosition
            val buf = _cachedBufferedPosition
            // Positions outside 0 to 86_400_000 ms (24 h) are treated as unreliable and reported
            // as -1.0 seconds.
            if (pos < 0 || buf < 0 || pos > 86_400_000L || buf > 86_400_000L) {
                return CacheInfo(-1.0, null)
            }
            // Position 10_000 and buffered 14_500 give 4.5 s; a buffered position behind the
            // playback position gives 0.
            val aheadMs = (buf - pos).coerceAtLeast(0L)
            return CacheInfo(aheadMs / 1000.0, null)
        }

    override fun hlsDebugSnapshot(bufferForPlaybackMs: Int): HlsDebugSnapshot {
        // After release the snapshot is fixed: unknown offset and ahead span, a 60 s window, idle,
        // and not starved.
        if (released || !isLive) {
            return HlsDebugSnapshot(-1L, -1L, 0L, 60_000L, false, false, Player.STATE_IDLE, bufferForPlaybackMs, false)
        }
        val pos = _cachedCurrentPosition
        val buf = _cachedBufferedPosition
        // Buffered-ahead span, or -1 when the positions are out of range.
        val aheadMs = if (pos >= 0 && buf >= 0 && pos <= 86_400_000L && buf <= 86_400_000L) {
            (buf - pos).coerceAtLeast(0L)
        } else {
            -1L
        }
        // Falls back to 60_000 ms while the timeline window duration is unknown.
        val windowMs = if (_cachedWindowDurationMs > 0L) _cachedWindowDurationMs else 60_000L
        // Starved means playback is wanted but not happening, with the ahead span unknown or below
        // bufferForPlaybackMs. For example, ahead 1_500 ms with bufferForPlaybackMs 2_500 while
        // not playing gives true.
        val starved = _cachedPlayWhenReady && !_cachedIsPlaying &&
            (aheadMs < 0L || aheadMs < bufferForPlaybackMs)
        return HlsDebugSnapshot(
            _cachedLiveOffsetMs,
            -1L,
            aheadMs,
            windowMs,
            _cachedPlayWhenReady,
            _cachedIsPlaying,
            _cachedPlaybackState,
            bufferForPlaybackMs,
            starved,
        )
    }

    /**
     * Lets callers force a snapshot sync outside the ticker and the player callbacks.
     */
    override fun refreshPlaybackCache() {
        syncPlaybackSnapshot()
    }

    // ── PathPlayerEngine: Listeners ──

    override fun addListener(listener: IPlayerListener) {
        // Duplicates are not checked, so a listener added twice receives each event twice.
        listeners.add(listener)
    }

    override fun removeListener(listener: IPlayerListener) {
        listeners.remove(listener)
    }

    // ── Debug ──

    override fun getUnderlyingPlayer(): Any = exoPlayer

    /**
     * The recovery count is the VOD seek retry count since the last prepare; the maximum is the
     * fixed budget of three.
     */
    fun vodDebugRecoveryAttempt(): Int = vodCacheSeekRetryCount
    fun vodDebugRecoveryMax(): Int = maxVodCacheSeekRetries
    fun vodDebugDroppedFrames(): Long = droppedVideoFrameCount

    fun vodDebugEstBitrateBytesPerSec(): Long = _cachedBitrateBytesPerSec

    /** Measured bandwidth in bytes per second; 0 when no estimate is known. */
    fun vodDebugMeasuredBitrateBytesPerSec(): Long {
        // Converts bits to bytes: 4_000_000 bit/s gives 500_000 B/s. coerceAtLeast stops tiny
        // estimates from rounding to 0.
        return if (lastBandwidthEstimateBps > 0L) (lastBandwidthEstimateBps / 8L).coerceAtLeast(1L) else 0L
    }

    /**
     * Reports 1x after release instead of reading the released player.
     */
    fun vodDebugPlaybackSpeed(): Float = if (released) 1f else exoPlayer.playbackParameters.speed

    /** Selected video track bitrate only. */
    fun vodDebugVideoTrackBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    /**
     * Uses the first selected track in the first video group that has one, preferring average,
     * then nominal, then peak bitrate; non-positive values such as Format.NO_VALUE are skipped. A
     * bitrate of 5_000_000 bit/s gives 625_000 B/s. With no selected video track or no known
     * bitrate it returns 312_500 B/s, which is 2.5 Mbit/s.
     */
    private fun selectedVideoBitrateBytesPerSec(): Long {
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (index in 0 until group.length) {
                if (!group.isTrackSelected(index)) continue
                val format = group.getTrackFormat(index)
                val videoBps = format.averageBitrate.takeIf { it > 0 }
                    ?: format.bitrate.takeIf { it > 0 }
                    ?: format.peakBitrate.takeIf { it > 0 }
                if (videoBps != null) return (videoBps / 8L).coerceAtLeast(1L)
                return 312_500L
            }
        }
        return 312_500L
    }

    // ── Player.Listener callbacks ──

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Each Player.Listener callback syncs the snapshot before forwarding, so listeners that
        // read the getters see the new state.
        syncPlaybackSnapshot()
        agentLog(
            "H2",
            "LiveTvPlayer.kt:onIsPlayingChanged",
            "isPlaying changed",
            "\"isPlaying\":$isPlaying,\"state\":${exoPlayer.playbackState},\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"liveOffsetMs\":${if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset}",
        )
        listeners.forEach { it.onIsPlayingChanged(isPlaying) }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        syncPlaybackSnapshot()
        agentLog(
            "H3",
            "LiveTvPlayer.kt:onPlaybackStateChanged",
            "playback state changed",
            "\"state\":$playbackState,\"isLive\":$isLive,\"isPlaying\":${exoPlayer.isPlaying},\"playWhenReady\":${exoPlayer.playWhenReady},\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"durationMs\":${if (exoPlayer.duration == C.TIME_UNSET) -1L else exoPlayer.duration},\"liveOffsetMs\":${if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset}",
        )
        // firstReadyMs is recorded only for the first READY after each prepare, since prepare
        // zeroes it.
        if (playbackState == Player.STATE_READY && metrics.firstReadyMs == 0L) {
            metrics.firstReadyMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "STATE_READY ttp=${metrics.timeToReadyMs}ms")
        }
        // Any READY on a live stream clears the watchdog anchor, re-prepare count and remint flag,
        // so the re-prepare budget starts over after each recovery.
        if (isLive && playbackState == Player.STATE_READY) {
            val hadStallRecovery =
                liveWatchdogReprepareCount > 0 || liveWatchdogRemintRequested
            resetLiveStallWatchdog(recovered = hadStallRecovery)
        }
        // After a recovery re-prepare, seek once the player is READY.
        if (playbackState == Player.STATE_READY && pendingSeekAfterRecoveryMs > 0L) {
            // The target is cleared before the post so a second READY does not seek again. The
            // seek is posted rather than run inside the callback, and it is skipped if release
            // happens first.
            val seekTo = pendingSeekAfterRecoveryMs
            pendingSeekAfterRecoveryMs = 0L
            mainHandler.post {
                if (!released) {
                    Log.i(TAG, "VOD seek recovery: seekTo ${seekTo}ms")
                    exoPlayer.seekTo(seekTo)
                }
            }
        }
        // Listeners get the state change first, then onReady for READY.
        listeners.forEach { it.onPlaybackStateChanged(playbackState) }
        if (playbackState == Player.STATE_READY) listeners.forEach { it.onReady() }
    }

    override fun onRenderedFirstFrame() {
        // Only the first rendered frame after prepare sets the time-to-first-frame metric; later
        // frames are just forwarded.
        if (metrics.firstFrameMs == 0L) {
            metrics.firstFrameMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "first frame ttff=${metrics.timeToFirstFrameMs}ms")
            agentLog(
                "H4",
                "LiveTvPlayer.kt:onRenderedFirstFrame",
                "first frame rendered",
                "\"ttffMs\":${metrics.timeToFirstFrameMs},\"state\":${exoPlayer.playbackState},\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition}",
            )
        }
        listeners.forEach { it.onRenderedFirstFrame() }
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        syncPlaybackSnapshot()
        // A seek discontinuity in scrub mode completes the in-flight seek. A queued target is
        // issued next and stays in flight; otherwise the in-flight flag clears.
        if (scrubbing && reason == Player.DISCONTINUITY_REASON_SEEK) {
            val pending = pendingScrubTargetMs
            pendingScrubTargetMs = null
            if (pending != null) {
                exoPlayer.seekTo(pending)
            } else {
                scrubSeekInFlight = false
            }
        }
        listeners.forEach { it.onPositionDiscontinuity() }
    }

    override fun onTracksChanged(tracks: Tracks) {
        syncPlaybackSnapshot()
        listeners.forEach { it.onTracksChanged() }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // Timeline data is picked up by the periodic snapshot.
    }

    override fun seekToLiveEdge() {}

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        syncPlaybackSnapshot()
        // onFileLoaded fires only for a non-null item.
        if (mediaItem != null) listeners.forEach { it.onFileLoaded() }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        syncPlaybackSnapshot()
        if (videoSize.width > 0 && videoSize.height > 0) {
            // Display aspect uses the pixel ratio: 1920x1080 with ratio 1.0 gives about 1.778.
            // Zero sizes are not forwarded.
            val aspect = videoSize.width.toDouble() * videoSize.pixelWidthHeightRatio / videoSize.height
            listeners.forEach { it.onVideoAspectChanged(aspect) }
        }
    }

    override fun setVideoSurfaceSize(width: Int, height: Int) {
    }

    override fun onCues(cueGroup: CueGroup) {
        if (released) return
        // Non-empty cue texts are trimmed and joined with newlines; listeners receive null when no
        // cue has text.
        val text = buildString {
            cueGroup.cues.forEach { cue ->
                val line = cue.text?.toString()?.trim()
                if (!line.isNullOrEmpty()) {
                    if (isNotEmpty()) append('\n')
                    append(line)
                }
            }
        }.takeIf { it.isNotEmpty() }
        listeners.forEach { it.onSubtitleTextUpdated(text) }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Order: sync, log, pass CronetManager a string built from the error code name and the
        // error and cause messages, then try recovery. playbackError and the listeners see the
        // error only when every recovery step declines.
        syncPlaybackSnapshot()
        val code: Int = error.errorCode
        Log.e(TAG, "onPlayerError: ${error.errorCodeName} (code=$code)", error)
        agentLog(
            "H5",
            "LiveTvPlayer.kt:onPlayerError",
            "player error",
            "\"code\":${error.errorCode},\"codeName\":\"${error.errorCodeName}\",\"isLive\":$isLive,\"retried\":$retriedForError,\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"liveOffsetMs\":${if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset}",
        )
        CronetManager.instance.notifyResolveFailure(
            "${error.errorCodeName} ${error.message} ${error.cause?.message}",
        )
        // The non-live branch analyses the failure and stores its summary in
        // lastVodFailureSummary. It then tries seek recovery before the single legacy retry.
        if (!isLive) {
            lastVodFailureSummary = null
            val vodDiagnostics = VodPlaybackFailureDiagnostics.analyze(
                context,
                error,
                lastUrl,
                exoPlayer.currentPosition,
                retriedForError,
                metrics.firstFrameMs > 0L,
                audioTracks,
            )
            val host = lastUrl?.let { runCatching { URI(it).host }.getOrNull() }
            VodPlaybackFailureDiagnostics.log(vodDiagnostics, null, host)
            lastVodFailureSummary = VodPlaybackFailureDiagnostics.formatForAcs(vodDiagnostics)
            if (attemptVodSeekRecovery(error, vodDiagnostics)) return
            if (attemptLegacyLiveRetry(error, code)) return
            _playbackError = error
            listeners.forEach { it.onPlayerError(error) }
            return
        }
        // Live branch: recoverable HLS errors re-prepare first, and a timeout on a 24/7 channel
        // reloads the episode. Anything else goes to the listeners.
        if (attemptRecoverableHlsLiveReprepare(error)) return
        if (is247CatalogueChannel && code == PlaybackException.ERROR_CODE_TIMEOUT &&
            attempt247EpisodeReload(reason = "ERROR_CODE_TIMEOUT")
        ) {
            return
        }
        _playbackError = error
        listeners.forEach { it.onPlayerError(error) }
    }

    // ── Private helpers ──

    private fun isNetworkLiveHls(url: String): Boolean =
        (isLive || urlPathNoQuery(url).contains("/1/")) &&
            (url.startsWith("http://") || url.startsWith("https://")) &&
            liveHlsMediaSourceFactory != null &&
            isHlsM3u8Url(url)

    /** True for .m3u8 paths and path-1 URLs. */
    private fun isHlsM3u8Url(url: String): Boolean {
        // Paths are lowercased by urlPathNoQuery, so .M3U8 matches too; the query and fragment are
        // ignored.
        val path = urlPathNoQuery(url)
        return path.endsWith(".m3u8") || path.contains("/1/")
    }

    /**
     * Swaps or appends the .ts extension on the path and keeps the query: a.m3u8?t=1 becomes
     * a.ts?t=1, a.ts stays as it is, and a becomes a.ts.
     */
    private fun to247TsUrl(url: String): String {
        val q = url.indexOf('?')
        val path = if (q >= 0) url.substring(0, q) else url
        val query = if (q >= 0) url.substring(q) else ""
        val tsPath = when {
            path.endsWith(".ts", ignoreCase = true) -> path
            path.endsWith(".m3u8", ignoreCase = true) -> path.dropLast(5) + ".ts"
            else -> "$path.ts"
        }
        return "$tsPath$query"
    }

    /**
     * Cuts at the first ? or #, whichever comes first, and returns the lowercased remainder.
     */
    private fun urlPathNoQuery(url: String): String {
        val lower = url.lowercase()
        val q = lower.indexOf('?')
        val h = lower.indexOf('#')
        var end = lower.length
        if (q >= 0) end = minOf(end, q)
        if (h >= 0) end = minOf(end, h)
        return lower.substring(0, end)
    }

    /**
     * HLS markers win over TS markers. A URL matching isHlsM3u8Url, or containing /play/hls or
     * /hls/, is never raw TS, even if it ends in .ts.
     */
    private fun isRawTsUrl(url: String): Boolean {
        val lower = url.lowercase()
        if (isHlsM3u8Url(url)) return false
        if (lower.contains("/play/hls") || lower.contains("/hls/")) return false
        return lower.contains("/play/ts") ||
            lower.contains("/ts/") ||
            lower.endsWith(".ts")
    }

    /** Freeze duration after which the stall watchdog acts. */
    private fun liveStallThresholdMs(): Long =
        if (is247CatalogueChannel) LIVE_247_STALL_MS else LIVE_WATCHDOG_STALL_MS

    /**
     * Acts only while play-when-ready is on and the state is BUFFERING or IDLE, and measures how
     * long the position has stayed at the anchor.
     */
    private fun maybeLiveStallWatchdog() {
        if (released || !isLive) return
        // Not wanting playback clears the anchor, so a paused stream never counts as stalled.
        if (!exoPlayer.playWhenReady) {
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            live247SeamHoldLogged = false
            return
        }
        val playbackState = exoPlayer.playbackState
        // READY and ENDED return without touching the anchor; onPlaybackStateChanged resets the
        // watchdog on READY.
        if (playbackState != Player.STATE_BUFFERING &&
            playbackState != Player.STATE_IDLE
        ) {
            live247SeamHoldLogged = false
            return
        }
        val posMs = exoPlayer.currentPosition
        val nowElapsed = SystemClock.elapsedRealtime()
        val anchorPos = liveStallAnchorPosMs
        // A new or moved position re-anchors and restarts the clock, so only a position that stays
        // unchanged across ticks counts as a stall.
        if (anchorPos == Long.MIN_VALUE || posMs != anchorPos) {
            liveStallAnchorPosMs = posMs
            liveStallSinceElapsedMs = nowElapsed
            return
        }
        val stallMs = nowElapsed - liveStallSinceElapsedMs
        val stateLabel = when (playbackState) {
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_IDLE -> "IDLE"
            else -> playbackState.toString()
        }
        // 24/7 channels log a single hold line once the freeze passes the normal 10 s threshold,
        // because their own threshold is 35 s.
        if (is247CatalogueChannel && !live247SeamHoldLogged && stallMs >= LIVE_WATCHDOG_STALL_MS) {
            live247SeamHoldLogged = true
            Log.i(
                TAG_SEAM_SUPPRESS,
                "stall_watchdog_hold freezeMs=$stallMs thresholdMs=$LIVE_247_STALL_MS state=$stateLabel" +
                    " reason=247_catalogue_seam",
            )
        }
        // Below the threshold nothing happens. The next check keeps actions at least 2 s apart.
        if (stallMs < liveStallThresholdMs()) return
        if (liveWatchdogLastActionElapsedMs > 0L &&
            nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_INTERVAL_MS
        ) return
        // On a normal channel, re-prepares happen at about 10, 20 and 30 s of freeze, because each
        // action restarts the freeze clock. The fourth action, about 40 s in, asks listeners for a
        // remint with attempt 4.
        if (liveWatchdogReprepareCount < LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT) {
            liveWatchdogReprepareCount++
            liveWatchdogLastActionElapsedMs = nowElapsed
            liveStallSinceElapsedMs = nowElapsed
            Log.w(TAG, "live stall watchdog — seekToDefaultPosition + prepare ($stateLabel)")
            try {
                val url = lastUrl
                // From IDLE with a known URL it runs a full prepare, which also resets the cache
                // and the recovery flags. Otherwise it jumps to the default live position and
                // prepares in place.
                if (playbackState == Player.STATE_IDLE && url != null) {
                    prepare(url, playWhenReady = true)
                } else {
                    exoPlayer.seekToDefaultPosition()
                    exoPlayer.prepare()
                }
            } catch (error: Exception) {
                Log.e(TAG, "live stall watchdog re-prepare failed", error)
            }
            return
        }
        // Each later remint waits for a full threshold of freeze and 15 s since the last action,
        // so the next one comes near 55 s.
        if (liveWatchdogRemintRequested &&
            nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
        ) return
        liveWatchdogReprepareCount++
        liveWatchdogLastActionElapsedMs = nowElapsed
        liveStallSinceElapsedMs = nowElapsed
        liveWatchdogRemintRequested = true
        Log.w(
            TAG,
            "live stall watchdog — escalate remint (attempt=$liveWatchdogReprepareCount)",
        )
        // Listeners receive the running count, which starts at 4 for the first remint because
        // three re-prepares come before it.
        listeners.forEach { it.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount) }
    }

    /**
     * Called on READY. A fresh anchor and a zero count give the next freeze the full re-prepare
     * budget.
     */
    private fun resetLiveStallWatchdog(recovered: Boolean = false) {
        liveStallAnchorPosMs = Long.MIN_VALUE
        liveStallSinceElapsedMs = 0L
        liveWatchdogReprepareCount = 0
        liveWatchdogRemintRequested = false
    }

    /**
     * Re-anchors to the default position on recoverable HLS live errors.
     * A playlist reset on a 24/7 catalogue channel reloads the episode instead.
     */
    private fun attemptRecoverableHlsLiveReprepare(error: PlaybackException): Boolean {
        // Errors whose code or cause chain holds none of the three recognised HLS exceptions are
        // left to the caller.
        val name = recoverableHlsExceptionName(error) ?: return false
        // On 24/7 channels a playlist reset reloads the whole URL instead of re-anchoring.
        if (is247CatalogueChannel && name == "PlaylistResetException") {
            return attempt247EpisodeReload(name)
        }
        return try {
            Log.w(
                TAG,
                "recoverable HLS $name — seekToDefaultPosition + prepare",
            )
            // Seeking to the default position before prepare puts a live stream back at its
            // default live position instead of the failed one.
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            true
        } catch (error: Exception) {
            Log.e(TAG, "recoverable HLS re-prepare failed ($name)", error)
            false
        }
    }

    /** Reloads the last URL from scratch with a fresh stall watchdog anchor. */
    private fun attempt247EpisodeReload(reason: String): Boolean {
        // Without a previous URL there is nothing to reload, and the error is passed on.
        val url = lastUrl ?: return false
        return try {
            Log.i(
                TAG_SEAM_SUPPRESS,
                "episode_reload reason=$reason path=/${pathCode.digit}/",
            )
            // Clearing the anchor and the seam-log flag before prepare makes the watchdog measure
            // the reloaded stream from scratch.
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            live247SeamHoldLogged = false
            prepare(url, playWhenReady = true)
            true
        } catch (error: Exception) {
            Log.e(TAG, "247 episode reload failed ($reason)", error)
            false
        }
    }

    private fun recoverableHlsExceptionName(error: PlaybackException): String? {
        // Checks the error code first, then walks the cause chain until it finds a known exception
        // or reaches the end; the first match wins.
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

    /** Retries once on behind-live-window or I/O errors. */
    private fun attemptLegacyLiveRetry(error: PlaybackException, code: Int): Boolean {
        // Codes 2000 to 2999 are the PlaybackException I/O range. Only one retry is allowed per
        // prepare, because retriedForError is set before the attempt, even if the attempt throws.
        val recoverable = code == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW ||
            code in 2000..2999
        if (!recoverable || retriedForError || lastUrl == null) return false
        retriedForError = true
        Log.w(TAG, "legacy recoverable error ${error.errorCodeName} — retrying once")
        return try {
            // A behind-live-window error re-anchors in place. Other errors rebuild the source from
            // lastUrl, using the HLS factory when the URL qualifies.
            if (code == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
            } else {
                val url = checkNotNull(lastUrl)
                // The resume position is the larger of the cached and live positions. It is queued
                // as a post-READY seek only for non-HLS sources with a positive position.
                val resumePosition = _cachedCurrentPosition.coerceAtLeast(exoPlayer.currentPosition).coerceAtLeast(0L)
                if (!isNetworkLiveHls(url) && resumePosition > 0L) pendingSeekAfterRecoveryMs = resumePosition
                val mediaItem = buildMediaItem(url)
                if (isNetworkLiveHls(url)) {
                    exoPlayer.setMediaSource(checkNotNull(liveHlsMediaSourceFactory).createMediaSource(mediaItem))
                } else {
                    exoPlayer.setMediaItem(mediaItem)
                }
                exoPlayer.prepare()
            }
            true
        } catch (error: Exception) {
            Log.e(TAG, "legacy retry failed", error)
            false
        }
    }

    /**
     * VOD recovery: restart from 0 on parse failures past position 0; otherwise re-prepare and
     * seek back, then fall back to a CDN-only re-prepare once the retries are used up.
     */
    private fun attemptVodSeekRecovery(
        error: PlaybackException,
        vodDiagnostics: VodPlaybackFailureDiagnostics.Result,
    ): Boolean {
        // Returns false without a URL and for live streams.
        val url = lastUrl ?: return false
        if (isLive) return false
        val resumeMs = exoPlayer.currentPosition.coerceAtLeast(_cachedCurrentPosition).coerceAtLeast(0L)
        val code = error.errorCode
        // Only container parse errors and I/O errors, including read-position-out-of-range, are
        // handled.
        val isSeekParseFailure =
            code == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            code == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val isNetworkForcedSeekError =
            code == PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE ||
            code in 2000..2999

        if (!isSeekParseFailure && !isNetworkForcedSeekError) return false

        // A parse failure past position 0 goes to the cold restart at 0 instead of a seek retry.
        if (isSeekParseFailure && resumeMs > 0L) {
            return attemptVodRestartFromZero(error, vodDiagnostics)
        }

        // After three seek retries, the CDN-only fallback runs with the same resume position.
        if (vodCacheSeekRetryCount >= maxVodCacheSeekRetries) {
            return attemptVodCdnOnlyFallback(resumeMs, resumeMs, error, abandonSeek = false)
        }

        // Each retry re-prepares the URL and queues a seek back to resumeMs for the next READY: a
        // failure at 600_000 ms resumes at 600_000 ms after the reload.
        vodCacheSeekRetryCount++
        pendingSeekAfterRecoveryMs = resumeMs.coerceAtLeast(0L)
        Log.w(
            TAG,
            "VOD seek recovery attempt=$vodCacheSeekRetryCount/$maxVodCacheSeekRetries seekMs=$resumeMs " +
                "code=${error.errorCodeName}",
        )
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (error: Exception) {
            Log.e(TAG, "VOD seek recovery failed", error)
            // A failed prepare drops the queued seek so that a later READY does not jump.
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    /**
     * After the seek recoveries are used up: one CDN-only re-prepare of the last URL.
     */
    private fun attemptVodCdnOnlyFallback(
        resumeMs: Long,
        failedPosMs: Long,
        error: PlaybackException,
        abandonSeek: Boolean,
    ): Boolean {
        // Only one CDN-only attempt is made per prepare. After it, an abandoned seek falls through
        // to the restart-from-zero path; otherwise recovery ends.
        if (cdnRePrepareAttempted) return if (abandonSeek) attemptVodRestartFromZero(error, null) else false
        val url = lastUrl ?: return false
        cdnRePrepareAttempted = true
        // With abandonSeek the target is 0, the session start is reset and listeners are told the
        // seek was abandoned. Otherwise resumeMs is restored after READY.
        val seekTarget = if (abandonSeek) 0L else resumeMs.coerceAtLeast(0L)
        pendingSeekAfterRecoveryMs = seekTarget
        if (abandonSeek) {
            vodSessionStartPositionMs = 0L
            vodRestartFromZeroAttempted = true
            notifyVodSeekAbandoned(
                "cdn_only_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs",
            )
        }
        Log.w(
            TAG,
            "VOD CDN-only fallback: re-prepare seekMs=$seekTarget (abandonSeek=$abandonSeek) " +
                "failedPosMs=$failedPosMs code=${error.errorCodeName}",
        )
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (error: Exception) {
            Log.e(TAG, "VOD CDN-only fallback failed", error)
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    /**
     * Cold prepare at 0 after a seek parse failure past position 0.
     */
    private fun attemptVodRestartFromZero(
        error: PlaybackException,
        vodDiagnostics: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        // Runs at most once per prepare, and only for container parse errors at a positive
        // position.
        if (vodRestartFromZeroAttempted) return false
        val code = error.errorCode
        val isSeekParseFailure =
            code == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            code == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val failedPosMs = exoPlayer.currentPosition.coerceAtLeast(_cachedCurrentPosition).coerceAtLeast(0L)
        if (!isSeekParseFailure || failedPosMs <= 0L) return false
        val url = lastUrl ?: return false
        vodRestartFromZeroAttempted = true
        // No seek is queued, so playback restarts at 0 after the cold prepare.
        pendingSeekAfterRecoveryMs = 0L
        vodSessionStartPositionMs = 0L
        notifyVodSeekAbandoned(
            "restart_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs" +
                " reason=${vodDiagnostics?.reason}",
        )
        Log.w(
            TAG,
            "VOD restart from 0 after seek parse failure code=${error.errorCodeName} failedPosMs=$failedPosMs",
        )
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (error: Exception) {
            Log.e(TAG, "VOD restart from 0 failed", error)
            false
        }
    }

    private fun notifyVodSeekAbandoned(reason: String) {
        // Posted to the main looper and dropped if release happens before it runs.
        mainHandler.post {
            if (released) return@post
            listeners.forEach { it.onVodSeekAbandoned(reason) }
        }
    }

    private fun buildMediaItem(url: String): MediaItem {
        agentLog("H1", "LiveTvPlayer.kt:buildMediaItem", "media item fromUri", "\"isLive\":$isLive,\"scheme\":\"${url.substringBefore(":", "")}\"")
        return MediaItem.fromUri(url)
    }

    private fun byteMathBitrateBytesPerSec(): Long =
        selectedVideoBitrateBytesPerSec()

    /**
     * Copies the state, positions, duration and live offset from the player, mapping C.TIME_UNSET
     * to -1, then refreshes the bitrate from the selected video track.
     */
    private fun syncPlaybackSnapshot() {
        if (released) return
        val state = exoPlayer.playbackState
        val rawDuration = exoPlayer.duration
        _cachedPlaybackState = state
        _cachedIsPlaying = exoPlayer.isPlaying
        _cachedPlayWhenReady = exoPlayer.playWhenReady
        _cachedCurrentPosition = exoPlayer.currentPosition
        _cachedBufferedPosition = exoPlayer.bufferedPosition
        _cachedDuration = if (rawDuration == C.TIME_UNSET) -1L else rawDuration
        _cachedLiveOffsetMs = if (!isLive) -1L else {
            val off = exoPlayer.currentLiveOffset
            if (off == C.TIME_UNSET) -1L else off
        }
        if (!isLive) {
            _cachedWindowDurationMs = -1L
        } else {
            // The window length comes from the last window of the timeline. An empty timeline or
            // unknown duration gives -1, which hlsDebugSnapshot replaces with 60 s.
            val timeline = exoPlayer.currentTimeline
            if (timeline.isEmpty) {
                _cachedWindowDurationMs = -1L
            } else {
                val window = Timeline.Window()
                timeline.getWindow(timeline.windowCount - 1, window)
                _cachedWindowDurationMs = when {
                    window.durationMs == C.TIME_UNSET -> -1L
                    else -> window.durationMs
                }
            }
        }
        _cachedBitrateBytesPerSec = byteMathBitrateBytesPerSec()
    }

    private fun agentLog(
        hypothesisId: String,
        location: String,
        message: String,
        data: String,
    ) {
    }
}
