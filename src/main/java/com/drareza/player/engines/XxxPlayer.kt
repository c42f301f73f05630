/*
 * Adapts a Media3 ExoPlayer to the PathPlayerEngine interface. prepare picks a media source for
 * the URL, and the class registers itself as the player's Player.Listener and as an
 * AnalyticsListener, then forwards events to its own IPlayerListener list. syncPlaybackSnapshot
 * copies player state into @Volatile cached fields; it runs from each player callback and from a
 * 250 ms main-thread ticker, and the public getters read those fields. Playback errors go through
 * a recovery chain that re-prepares the last URL, seeks back or restarts from zero before the
 * error is surfaced. Only prepare clears the retry counters. A live stall watchdog and a
 * live-offset logger are self-rescheduling main-handler runnables, and release must be the last
 * call, since most control methods return early once released is set.
 */
package com.drareza.player.engines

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
import com.drareza.player.liveness.VodHttpAbort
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
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import java.net.URI

/**
 * ExoPlayer engine backing [PathPlayerEngine].
 *
 * Live HLS uses [liveHlsMediaSourceFactory]; raw `.ts` URLs on live streams use a
 * Cronet-backed progressive factory ([tsProgressiveFactory]).
 */
class XxxPlayer(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val trackSelector: DefaultTrackSelector,
    private val cronet: CronetManager,
    private val liveHlsMediaSourceFactory: HlsMediaSource.Factory? = null,
) : PathPlayerEngine, Player.Listener {

    /**
     * fromDigit returns a nullable value, and the !! makes construction throw a
     * NullPointerException if it yields null for this digit.
     */
    override val pathCode: MintPathCode = MintPathCode.fromDigit(5)!!
    override fun getPlayerType(): PlayerType = pathCode.playerType
    override val metrics = PlaybackMetrics()

    /**
     * The ticker, watchdog, logger, deferred recovery seeks and abandon notifications are posted
     * to the main looper through this handler. Each posted block checks released before it touches
     * the player or listeners.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A plain list, iterated for every forwarded event. release clears it so no listener is called
     * after teardown.
     */
    private val listeners = mutableListOf<IPlayerListener>()

    /** Shared CronetDataSource for raw `.ts` progressive playback (live TS). */
    private val tsProgressiveFactory: ProgressiveMediaSource.Factory by lazy {
        // Built lazily on first use, so the Cronet engine and executor are requested only once a
        // raw .ts live URL is prepared. Both timeouts are 65,000 ms, and the playback headers are
        // sent as default properties on every request.
        val httpFactory = CronetDataSource.Factory(cronet.getEngine(), cronet.getExecutor())
            .setDefaultRequestProperties(cronet.getPlaybackHttpHeaders())
            .setConnectionTimeoutMs(65_000)
            .setReadTimeoutMs(65_000)
        ProgressiveMediaSource.Factory(httpFactory)
    }

    /**
     * Holds the last error that was surfaced to listeners. prepare clears it, and a recovery path
     * that returns true leaves it unset.
     */
    @Volatile private var _playbackError: Exception? = null
    /**
     * These snapshot fields are written by syncPlaybackSnapshot and reset by prepare. A value of
     * -1 marks an unknown duration, live offset or window, because C.TIME_UNSET is translated to
     * -1.
     */
    @Volatile private var _cachedPlaybackState = Player.STATE_IDLE
    @Volatile private var _cachedIsPlaying = false
    @Volatile private var _cachedPlayWhenReady = false
    @Volatile private var _cachedCurrentPosition = 0L
    @Volatile private var _cachedDuration = -1L
    @Volatile private var _cachedBufferedPosition = 0L
    @Volatile private var _cachedLiveOffsetMs = -1L
    @Volatile private var _cachedWindowDurationMs = -1L
    /** Bytes per second from the selected video rendition; updated on each snapshot sync. */
    @Volatile private var _cachedBitrateBytesPerSec: Long = 312_500L
    /**
     * When true, pause and seeks are ignored, the live offset and window are cached, the watchdog
     * and logger keep rescheduling, and errors take the HLS re-prepare path instead of VOD
     * recovery.
     */
    private var isLive = false
    /** True while user drag-seek is active (CLOSEST_SYNC fast seeks). */
    private var scrubbing: Boolean = false
    /** Latest scrub seek target waiting for commit (throttled single-flight). */
    private var pendingScrubTargetMs: Long? = null
    /** True while one fast seek is in flight. */
    private var scrubSeekInFlight: Boolean = false
    /** When set, [prepare] rewrites URLs to their `.ts` form. */
    @Volatile private var prefer247Ts: Boolean = false
    /**
     * This is the URL actually prepared, after any .ts rewrite, and every recovery path
     * re-prepares this value.
     */
    @Volatile private var lastUrl: String? = null
    /**
     * Limits attemptLegacyLiveRetry to a single retry per prepare call.
     */
    @Volatile private var retriedForError = false
    /**
     * Cleared at the start of each VOD error and then replaced with the formatted diagnostics, so
     * it always describes the latest VOD failure.
     */
    override var lastVodFailureSummary: String? = null
    /**
     * Set once by release and never cleared. Every runnable and most public methods check it
     * first.
     */
    @Volatile private var released = false

    /** VOD seek/cache error recovery state. */
    @Volatile private var vodCacheSeekRetryCount: Int = 0
    /**
     * With 3 retries, a run of IO errors with no new prepare is handled like this: errors 1 to 3
     * re-prepare and seek back, error 4 takes the one-shot fallback, error 5 takes the legacy
     * retry, and error 6 is surfaced to listeners.
     */
    private val maxVodCacheSeekRetries: Int = 3
    /**
     * Lets attemptVodCdnOnlyFallback re-prepare only once per prepare call.
     */
    @Volatile private var cdnRePrepareAttempted: Boolean = false
    /**
     * The seek target applied when the player next reaches READY. A value of 0 means no seek, so a
     * recovery that restarts from zero leaves it at 0.
     */
    @Volatile private var pendingSeekAfterRecoveryMs: Long = 0L
    /**
     * Set once a restart from position 0 has been tried, so a second mid-stream parse error is not
     * restarted again.
     */
    @Volatile private var vodRestartFromZeroAttempted: Boolean = false

    /** Last time [onAudioPositionAdvancing] fired (real audio clock advance). */
    @Volatile private var lastAudioAdvanceElapsedMs: Long = 0L

    /** Last throughput estimate from ExoPlayer (bits/sec). */
    @Volatile private var lastBandwidthEstimateBps: Long = 0L

    /** Cumulative dropped video frames for the current URL. */
    @Volatile private var droppedVideoFrameCount: Long = 0L

    /** Position (ms) where the current VOD session started. */
    @Volatile private var vodSessionStartPositionMs: Long = 0L

    // Live stall watchdog — polls every 2 s. When playback is wanted but the player sits in
    // IDLE/BUFFERING at the same position for 10 s, it re-prepares up to 3 times and then
    // asks listeners for a remint.
    private val liveStallWatchdog = object : Runnable {
        // Stops rescheduling itself once released or no longer live, so it has to be posted again
        // to restart.
        override fun run() {
            if (released || !isLive) return
            maybeLiveStallWatchdog()
            mainHandler.postDelayed(this, LIVE_WATCHDOG_INTERVAL_MS)
        }
    }
    /**
     * Long.MIN_VALUE means no anchor yet. The first stalled tick only records the position and the
     * time, and dwell is measured on the ticks after it.
     */
    private var liveStallAnchorPosMs = Long.MIN_VALUE
    private var liveStallSinceElapsedMs = 0L
    /**
     * Counts watchdog actions since the last live READY. It keeps rising past 3 while remints are
     * requested and is passed to listeners as the attempt number.
     */
    private var liveWatchdogReprepareCount = 0
    private var liveWatchdogRemintRequested = false
    /**
     * Elapsed-realtime of the last re-prepare or remint request, used by the action spacing and
     * remint cooldown checks.
     */
    private var liveWatchdogLastActionElapsedMs = 0L

    // Periodic position snapshot — refreshes the @Volatile cached values every 250 ms;
    // the public getters read only these cached values.
    private val positionTicker: Runnable = object : Runnable {
        override fun run() {
            if (released) return
            val previousPosition = _cachedCurrentPosition
            // The previous position is read before the sync, so the comparison below is between
            // this tick and the one before it.
            syncPlaybackSnapshot()
            // Audio-advance time is refreshed only if onAudioPositionAdvancing has set it since
            // the last prepare and the cached position moved while playing, for example from 5,000
            // to 5,250 ms.
            if (lastAudioAdvanceElapsedMs > 0L && _cachedIsPlaying && _cachedCurrentPosition != previousPosition) {
                lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
            }
            // Reposts itself every 250 ms until release. release also removes any run already
            // queued.
            mainHandler.postDelayed(this, 250L)
        }
    }

    /** Diagnostic — logs currentLiveOffset/target/position/buffered every 5 s for live streams. */
    private var lastLiveOffsetProofMs = 0L
    private val liveOffsetProofLogger = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            val now = SystemClock.elapsedRealtime()
            // Logs at most once per 5,000 ms, even if this runnable ends up posted more than once.
            if (now - lastLiveOffsetProofMs >= LIVE_OFFSET_PROOF_INTERVAL_MS) {
                lastLiveOffsetProofMs = now
                // C.TIME_UNSET is logged as -1, so the line never prints the raw sentinel.
                val currentOffset = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) {
                    -1L
                } else {
                    exoPlayer.currentLiveOffset
                }
                val liveConfiguration = exoPlayer.currentMediaItem?.liveConfiguration
                // The target offset comes from the media item's live configuration. A missing item
                // or an UNSET configuration logs -1.
                val targetOffset = if (
                    liveConfiguration != null && liveConfiguration != MediaItem.LiveConfiguration.UNSET
                ) {
                    liveConfiguration.targetOffsetMs
                } else {
                    -1L
                }
                // A negative position or buffered position is flagged as a corrupt timeline on the
                // same log line.
                val timelineStatus = if (
                    exoPlayer.currentPosition < 0L || exoPlayer.bufferedPosition < 0L
                ) {
                    " | timeline=CORRUPT"
                } else ""
                Log.i(
                    LIVE_OFFSET_PROOF_TAG,
                    "currentLiveOffsetMs=$currentOffset" +
                        " | targetLiveOffsetMs=$targetOffset" +
                        " | currentPositionMs=${exoPlayer.currentPosition}" +
                        " | bufferedPositionMs=${exoPlayer.bufferedPosition}$timelineStatus",
                )
            }
            mainHandler.postDelayed(this, LIVE_OFFSET_PROOF_INTERVAL_MS)
        }
    }

    override val playbackError: Exception? get() = _playbackError

    /**
     * After release, each getter returns a fixed idle value (STATE_IDLE, false, 0 or -1) instead
     * of the last cached one.
     */
    override val playbackState: Int get() = if (released) Player.STATE_IDLE else _cachedPlaybackState

    override val isPlaying: Boolean get() = if (released) false else _cachedIsPlaying

    override val isReady: Boolean get() = !released && _cachedPlaybackState == Player.STATE_READY

    override val currentPosition: Long get() = if (released) 0L else _cachedCurrentPosition

    override val duration: Long get() = if (released) -1L else _cachedDuration

    override val bufferedPosition: Long get() = if (released) 0L else _cachedBufferedPosition

    private val analyticsListener = object : AnalyticsListener {
        // hasActiveAudioOutput compares this timestamp against a 3,000 ms window, so the field
        // only needs the time of the latest advance.
        override fun onAudioPositionAdvancing(eventTime: AnalyticsListener.EventTime, playoutStartSystemTimeMs: Long) {
            lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
        }

        override fun onBandwidthEstimate(
            eventTime: AnalyticsListener.EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long,
        ) {
            // Non-positive estimates are ignored, so a missing sample does not wipe out the last
            // known throughput.
            if (bitrateEstimate > 0L) {
                lastBandwidthEstimateBps = bitrateEstimate
            }
        }

        override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
            if (droppedFrames > 0) {
                // Accumulates across reports. prepare resets it only when the URL changes, so
                // re-preparing the same URL keeps the running total.
                droppedVideoFrameCount += droppedFrames.toLong()
            }
        }
    }

    init {
        exoPlayer.addListener(this)
        exoPlayer.addAnalyticsListener(analyticsListener)
        // Takes an initial snapshot so the getters reflect the player's state before the first
        // tick, then starts the 250 ms ticker.
        syncPlaybackSnapshot()
        mainHandler.post(positionTicker)
        // The watchdog is posted here only if isLive already holds at construction.
        if (isLive) {
            mainHandler.post(liveStallWatchdog)
        }
    }

    private fun byteMathBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    override fun getCacheInfo(): CacheInfo? {
        if (released) return null
        val position = _cachedCurrentPosition
        val buffered = _cachedBufferedPosition
        // Only positions and buffered positions between 0 and 86,400,000 ms are used. Anything
        // else reports -1.0 seconds ahead.
        if (position >= 0L && buffered >= 0L && position <= 86_400_000L && buffered <= 86_400_000L) {
            // Example: position 10,000 ms and buffered 25,000 ms give 15,000 ms, reported as 15.0
            // seconds. A buffered value behind the position is clamped to 0.
            val aheadMs = (buffered - position).coerceAtLeast(0L)
            return CacheInfo(aheadMs / 1000.0, null)
        }
        return CacheInfo(-1.0, null)
    }

    // ── Playback controls ──────────────────────────────────────

    override fun prepare(requestedUrl: String, playWhenReady: Boolean) {
        if (released) return
        // The rewrite happens before anything else, so the logs, lastUrl and the source choice all
        // see the .ts form.
        val url = if (prefer247Ts) {
            to247TsUrl(requestedUrl).also { rewritten ->
                if (rewritten != requestedUrl) {
                    Log.w(TAG, "247_ts rewrite ${requestedUrl} -> $rewritten")
                }
            }
        } else {
            requestedUrl
        }
        val trace = StringBuilder(256).apply {
            append("prepare url=").append(url)
            append(" isLive=").append(isLive)
            append(" playWhenReady=").append(playWhenReady)
        }.toString()
        Log.i(TAG, trace)
        run {
            run {
                agentLog(
                    hypothesisId = "H3",
                    location = "XxxPlayer.kt:prepare",
                    message = "prepare called",
                    data = StringBuilder(256).apply {
                        append("\"isLive\":").append(isLive)
                        append(",\"scheme\":\"").append(url.substringBefore(":", "")).append("\"")
                        append(",\"playbackState\":").append(exoPlayer.playbackState)
                        append(",\"playWhenReady\":").append(exoPlayer.playWhenReady)
                        append(",\"currentPosMs\":").append(exoPlayer.currentPosition)
                        append(",\"bufferedMs\":").append(exoPlayer.bufferedPosition)
                    }.toString(),
                )
            }
        }
        // Timing metrics restart at each prepare. The READY and first-frame callbacks fill in
        // firstReadyMs and firstFrameMs once each.
        metrics.prepareStartedMs = SystemClock.elapsedRealtime()
        metrics.firstReadyMs = 0L
        metrics.firstFrameMs = 0L
        // Zero keeps hasActiveAudioOutput false until the new source's audio clock advances.
        lastAudioAdvanceElapsedMs = 0L
        val previousUrl = lastUrl
        lastUrl = url
        // The retry and recovery budgets are reset only here. Recovery paths re-prepare through
        // exoPlayer directly, so their counters survive the re-prepares they trigger.
        retriedForError = false
        vodCacheSeekRetryCount = 0
        cdnRePrepareAttempted = false
        vodRestartFromZeroAttempted = false
        pendingSeekAfterRecoveryMs = 0L
        lastVodFailureSummary = null
        // Throughput and dropped-frame totals carry over when the same URL is prepared again, for
        // example by the watchdog's hard prepare.
        if (previousUrl == null || previousUrl != url) {
            lastBandwidthEstimateBps = 0L
            droppedVideoFrameCount = 0L
        }
        _playbackError = null
        // The cache is set to a fresh BUFFERING state so the getters do not report the previous
        // item's position or duration before the next snapshot.
        _cachedPlaybackState = Player.STATE_BUFFERING
        _cachedIsPlaying = false
        _cachedCurrentPosition = 0L
        _cachedDuration = -1L
        _cachedBufferedPosition = 0L
        _cachedLiveOffsetMs = -1L
        _cachedWindowDurationMs = -1L
        _cachedPlayWhenReady = playWhenReady

        // The open request of the old source is aborted before the media source is replaced.
        abortActiveHttpConnection(reason = "prepare")

        val item = buildMediaItem(url)
        // The HLS test comes first, so a URL that matches both tests never reaches the .ts branch.
        // The HLS branch dereferences the optional factory with !!. Every remaining URL, VOD
        // included, goes through setMediaItem and the player's own source factory.
        when {
            isNetworkLiveHls(url) -> {
                Log.i(TAG, "hls source url=$url")
                exoPlayer.setMediaSource(liveHlsMediaSourceFactory!!.createMediaSource(item))
            }
            // Raw `.ts` live streams: Cronet-backed progressive factory.
            isLive && isRawTsUrl(url) -> {
                Log.i(TAG, "live_ts source url=$url")
                exoPlayer.setMediaSource(tsProgressiveFactory.createMediaSource(item))
            }
            else -> {
                exoPlayer.setMediaItem(item)
            }
        }
        // playWhenReady is set before prepare so playback can start as soon as the player is
        // ready. The final snapshot replaces the reset values with the player's actual state.
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
        syncPlaybackSnapshot()
    }

    override fun play() {
        if (released) return
        exoPlayer.play()
    }

    override fun pause() {
        // pause is ignored for live streams. setPlayWhenReady(false) still pauses a live player.
        if (released || isLive) return
        exoPlayer.pause()
    }

    override fun stop() {
        if (released) return
        // Only aborts the current HTTP request and refreshes the snapshot. The player's own stop
        // is not called, so the media item stays set.
        abortActiveHttpConnection(reason = "stop")
        syncPlaybackSnapshot()
    }

    override fun stopImmediately() {
        if (released) return
        // Does the same abort and snapshot as stop, and differs only in the logged reason.
        abortActiveHttpConnection(reason = "stopImmediately")
        syncPlaybackSnapshot()
    }

    override fun release() {
        if (released) return
        // The abort runs before released is set, because abortActiveHttpConnection returns early
        // once released is true.
        abortActiveHttpConnection(reason = "release")
        released = true
        Log.i(TAG, "release")
        // Queued ticker, logger and watchdog runs are removed. Other posted blocks, such as
        // deferred seeks, check released themselves.
        mainHandler.removeCallbacks(positionTicker)
        mainHandler.removeCallbacks(liveOffsetProofLogger)
        mainHandler.removeCallbacks(liveStallWatchdog)
        // Both listeners are detached before the player is released, so no player callback reaches
        // this object afterwards.
        exoPlayer.removeListener(this)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        exoPlayer.release()
        listeners.clear()
    }

    /**
     * True while playing and the audio clock advanced within [ACTIVE_AUDIO_OUTPUT_WINDOW_MS].
     */
    override fun hasActiveAudioOutput(): Boolean {
        // Example: last advance at 100,000 ms and now 102,500 ms gives 2,500 ≤ 3,000, so true. At
        // 103,500 ms it is false. isPlaying is read from the player here, not from the cache.
        if (released || !exoPlayer.isPlaying) return false
        val lastAdvanceMs = lastAudioAdvanceElapsedMs
        if (lastAdvanceMs <= 0L) return false
        return SystemClock.elapsedRealtime() - lastAdvanceMs <= ACTIVE_AUDIO_OUTPUT_WINDOW_MS
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (released) return
        exoPlayer.playWhenReady = playWhenReady
        // Besides setting the flag, play or pause is called explicitly. The snapshot then records
        // the new playWhenReady.
        if (playWhenReady) {
            exoPlayer.play()
        } else {
            exoPlayer.pause()
        }
        syncPlaybackSnapshot()
    }

    override fun seekTo(positionMs: Long) {
        // Seeks are dropped for live streams and after release.
        if (released || isLive) return
        exoPlayer.seekTo(positionMs)
    }

    override fun setScrubbingMode(enabled: Boolean) {
        // Returns when the mode is unchanged, so repeated calls neither reset the seek parameters
        // nor drop a queued target.
        if (released || isLive || scrubbing == enabled) return
        scrubbing = enabled
        if (enabled) {
            // CLOSEST_SYNC lets each drag seek land on a nearby sync sample instead of an exact
            // frame.
            exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC)
            exoPlayer.setScrubbingModeEnabled(true)
            Log.i(TAG, "scrubbing mode ON (CLOSEST_SYNC)")
        } else {
            // Leaving scrub mode first issues the latest queued target, if any, while CLOSEST_SYNC
            // is still set, and then restores the default seek parameters. This way the last
            // dragged position is still sought even if a seek was in flight.
            val pending = pendingScrubTargetMs
            pendingScrubTargetMs = null
            scrubSeekInFlight = false
            if (pending != null) exoPlayer.seekTo(pending)
            exoPlayer.setScrubbingModeEnabled(false)
            exoPlayer.setSeekParameters(SeekParameters.DEFAULT)
            Log.i(TAG, "scrubbing mode OFF")
        }
    }

    override fun scrubSeekTo(positionMs: Long) {
        if (released || isLive) return
        // Outside scrub mode this is a plain seek with no throttling.
        if (!scrubbing) {
            exoPlayer.seekTo(positionMs)
            return
        }
        // Single-flight throttle: while a seek is in flight, only the newest target is kept.
        // Example: drags to 10 s, 12 s and 15 s in quick succession seek to 10 s, store 12 s and
        // then overwrite it with 15 s. onPositionDiscontinuity then issues 15 s, so 12 s is never
        // sought.
        if (scrubSeekInFlight) {
            pendingScrubTargetMs = positionMs
            return
        }
        scrubSeekInFlight = true
        exoPlayer.seekTo(positionMs)
    }

    override fun seekToLiveEdge() {}

    /**
     * Returns -1 unless the stream is live and the player knew the offset at the last snapshot.
     */
    override fun currentLiveOffsetMs(): Long = _cachedLiveOffsetMs

    override fun setVolume(volume: Float) {
        if (released) return
        exoPlayer.volume = volume
    }

    override fun setPlaybackSpeed(speed: Float) {
        if (released) return
        exoPlayer.setPlaybackSpeed(speed)
    }

    override fun setPrefer247Ts(enabled: Boolean) {
        // Takes effect on the next prepare. The source already playing is not rewritten.
        prefer247Ts = enabled
    }

    override fun setVodSessionStartPosition(positionMs: Long) {
        // Negative positions are clamped to 0.
        vodSessionStartPositionMs = positionMs.coerceAtLeast(0L)
    }

    // ── Track management ───────────────────────────────────────

    override val audioTracks: List<AudioTrackInfo> get() {
        if (released) return emptyList()
        val result = mutableListOf<AudioTrackInfo>()
        // Tracks are listed in group order. A track's position in this list is the index that
        // setAudioTrack and cycleAudioTrack use.
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            for (i in 0 until group.length) {
                val fmt = group.getTrackFormat(i)
                // The fallback label is numbered by position in the list. For example, the third
                // track with neither a label nor a language becomes "Audio 3".
                result.add(AudioTrackInfo(
                    id = "${group.type}:$i",
                    language = fmt.language ?: "und",
                    label = fmt.label ?: fmt.language ?: "Audio ${result.size + 1}",
                    isSelected = group.isTrackSelected(i),
                ))
            }
        }
        return result
    }

    override fun hasMultipleAudioTracks(): Boolean {
        if (released) return false
        var count = 0
        for (group in exoPlayer.currentTracks.groups) {
            // Counts tracks, not groups, so a single group holding two tracks already returns
            // true.
            if (group.type == C.TRACK_TYPE_AUDIO) count += group.length
        }
        return count > 1
    }

    override fun cycleAudioTrack(): String? {
        if (released) return null
        val tracks = audioTracks
        // With zero or one track nothing changes, and the current track name is returned.
        if (tracks.size <= 1) return selectedAudioTrackName
        val currentIdx = tracks.indexOfFirst { it.isSelected }
        // Example: three tracks with index 2 selected gives (2 + 1) % 3 = 0. With no track
        // selected, indexOfFirst gives -1 and the first track is chosen.
        val nextIdx = (currentIdx + 1) % tracks.size
        setAudioTrack(nextIdx)
        // Returns the label from the list captured before the switch.
        return tracks[nextIdx].label
    }

    override fun setAudioTrack(trackId: Int) {
        if (released) return
        // trackId is a flat index over all audio tracks in group order, matching audioTracks.
        // Example: with groups of 2 and 3 tracks, trackId 3 selects the second track of the second
        // group. An index past the end changes nothing.
        var idx = 0
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            for (i in 0 until group.length) {
                if (idx == trackId) {
                    // setOverrideForType replaces any earlier audio override rather than adding
                    // another one.
                    trackSelector.parameters = trackSelector.parameters.buildUpon()
                        .setOverrideForType(
                            TrackSelectionOverride(group.mediaTrackGroup, i)
                        )
                        .build()
                    return
                }
                idx++
            }
        }
    }

    override val subtitleTracks: List<SubtitleTrackInfo> get() {
        if (released) return emptyList()
        val result = mutableListOf<SubtitleTrackInfo>()
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_TEXT) continue
            for (i in 0 until group.length) {
                val fmt = group.getTrackFormat(i)
                // isForced is read from the forced bit of the format's selection flags. The
                // fallback label numbering matches audioTracks.
                result.add(SubtitleTrackInfo(
                    id = "${group.type}:$i",
                    language = fmt.language ?: "und",
                    label = fmt.label ?: fmt.language ?: "Track ${result.size + 1}",
                    isSelected = group.isTrackSelected(i),
                    isForced = (fmt.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
                ))
            }
        }
        return result
    }

    override fun setSubtitleTrack(index: Int) {
        if (released) return
        // A negative index disables the whole text track type and returns without choosing a
        // track.
        if (index < 0) {
            trackSelector.parameters = trackSelector.parameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            return
        }
        // A non-negative index first re-enables text and then selects by flat index, as in
        // setAudioTrack. An index past the end leaves text enabled with no new override.
        trackSelector.parameters = trackSelector.parameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build()
        var idx = 0
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_TEXT) continue
            for (i in 0 until group.length) {
                if (idx == index) {
                    trackSelector.parameters = trackSelector.parameters.buildUpon()
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                        .build()
                    return
                }
                idx++
            }
        }
    }

    override fun toggleSubtitles() {
        if (released) return
        // Enabling picks the first text track in flat order, not the one that was last selected.
        if (isSubtitleEnabled) setSubtitleTrack(-1) else setSubtitleTrack(0)
    }

    override val selectedAudioTrackName: String? get() {
        if (released) return null
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) {
                    val fmt = group.getTrackFormat(i)
                    // The fallback number here is the position inside the track's own group, so
                    // the first track of any group is "Audio 1".
                    return fmt.label ?: fmt.language ?: "Audio ${i + 1}"
                }
            }
        }
        return null
    }

    override fun hasSubtitles(): Boolean {
        if (released) return false
        // Text groups of zero length do not count as subtitles.
        return exoPlayer.currentTracks.groups.any {
            it.type == C.TRACK_TYPE_TEXT && it.length > 0
        }
    }

    override val isSubtitleEnabled: Boolean get() {
        if (released) return false
        return exoPlayer.currentTracks.groups.any { group ->
            group.type == C.TRACK_TYPE_TEXT &&
                (0 until group.length).any { group.isTrackSelected(it) }
        }
    }

    // ── HLS debug snapshot ─────────────────────────────────────

    override fun hlsDebugSnapshot(bufferForPlaybackMs: Int): HlsDebugSnapshot {
        // Outside live playback, or after release, a fixed idle snapshot with a 60,000 ms window
        // is returned.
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
                waitingForStartGate = false,
            )
        }

        // Uses the same 0 to 86,400,000 ms validity check as getCacheInfo, but yields -1 when the
        // check fails.
        val buffered = _cachedBufferedPosition.let { b ->
            val p = _cachedCurrentPosition
            if (p >= 0L && b >= 0L && p <= 86_400_000L && b <= 86_400_000L) (b - p).coerceAtLeast(0L)
            else -1L
        }
        // An unknown window falls back to 60,000 ms.
        val window = if (_cachedWindowDurationMs > 0L) _cachedWindowDurationMs else 60_000L
        // Example: play wanted, not playing and 800 ms buffered against a bufferForPlaybackMs of
        // 2,500 counts as waiting. An invalid buffer (-1) always counts as waiting when play is
        // wanted and the player is not playing.
        val starved =
            _cachedPlayWhenReady && !_cachedIsPlaying && (buffered < 0L || buffered < bufferForPlaybackMs)

        // targetOffsetMs is always reported as -1 from this path.
        return HlsDebugSnapshot(
            liveOffsetMs = _cachedLiveOffsetMs,
            targetOffsetMs = -1L,
            bufferAheadMs = buffered,
            windowDurationMs = window,
            playWhenReady = _cachedPlayWhenReady,
            isPlaying = _cachedIsPlaying,
            playbackState = _cachedPlaybackState,
            bufferForPlaybackMs = bufferForPlaybackMs,
            waitingForStartGate = starved,
        )
    }

    override fun refreshPlaybackCache() {
        // Forces a snapshot outside the 250 ms ticker, so the getters return fresh values right
        // away.
        syncPlaybackSnapshot()
    }

    /** Attaches the surface, or clears the video surface when null. */
    override fun setVideoSurface(surface: Surface?) {
        if (released) return
        if (surface != null) {
            exoPlayer.setVideoSurface(surface)
        } else {
            exoPlayer.clearVideoSurface()
        }
    }

    override fun setVideoSurfaceSize(width: Int, height: Int) {}

    // ── Listener management ────────────────────────────────────

    override fun addListener(listener: IPlayerListener) { listeners.add(listener) }
    override fun removeListener(listener: IPlayerListener) { listeners.remove(listener) }

    /**
     * Callers that drive the returned player directly are reflected in the getters only after the
     * next tick or callback.
     */
    override fun getUnderlyingPlayer(): Any = exoPlayer

    // ── Player.Listener ────────────────────────────────────────

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Each listener callback refreshes the snapshot before notifying, so listeners that read
        // the getters see values consistent with the event.
        syncPlaybackSnapshot()
        val state = exoPlayer.playbackState
        val pos = exoPlayer.currentPosition
        val buffered = exoPlayer.bufferedPosition
        val liveOffset = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
        agentLog(
            "H2",
            "XxxPlayer.kt:onIsPlayingChanged",
            "isPlaying changed",
            "\"isPlaying\":$isPlaying,\"state\":$state,\"posMs\":$pos,\"bufferedMs\":$buffered,\"liveOffsetMs\":$liveOffset",
        )
        listeners.forEach { it.onIsPlayingChanged(isPlaying) }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        syncPlaybackSnapshot()
        if (mediaItem != null) {
            // onFileLoaded is forwarded only when there is a new item, not when the transition
            // reports no item.
            listeners.forEach { it.onFileLoaded() }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        syncPlaybackSnapshot()
        val playing = exoPlayer.isPlaying
        val playWhenReady = exoPlayer.playWhenReady
        val pos = exoPlayer.currentPosition
        val buffered = exoPlayer.bufferedPosition
        val durationMs = if (exoPlayer.duration == C.TIME_UNSET) -1L else exoPlayer.duration
        val liveOffset = if (exoPlayer.currentLiveOffset != C.TIME_UNSET) exoPlayer.currentLiveOffset else -1L
        agentLog(
            "H3",
            "XxxPlayer.kt:onPlaybackStateChanged",
            "playback state changed",
            "\"state\":$playbackState,\"isLive\":$isLive,\"isPlaying\":$playing" +
                ",\"playWhenReady\":$playWhenReady,\"posMs\":$pos,\"bufferedMs\":$buffered" +
                ",\"durationMs\":$durationMs,\"liveOffsetMs\":$liveOffset",
        )
        // firstReadyMs is recorded only for the first READY after a prepare, because prepare
        // resets it to 0.
        if (playbackState == Player.STATE_READY && metrics.firstReadyMs == 0L) {
            metrics.firstReadyMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "STATE_READY ttp=${metrics.timeToReadyMs}ms")
        }
        if (isLive && playbackState == Player.STATE_READY) {
            // Reaching READY while live clears the stall anchor and both watchdog budgets, so the
            // next stall starts over with three re-prepares.
            resetLiveStallWatchdog(recovered = liveWatchdogReprepareCount > 0 || liveWatchdogRemintRequested)
        }
        // A recovery seek is consumed once, at READY, and posted. It runs after this callback and
        // the listener notifications below have returned.
        if (playbackState == Player.STATE_READY && pendingSeekAfterRecoveryMs > 0L) {
            val seekMs = pendingSeekAfterRecoveryMs
            pendingSeekAfterRecoveryMs = 0L
            mainHandler.post {
                if (!released) {
                    Log.i(TAG, "VOD seek recovery: seekTo ${seekMs}ms")
                    exoPlayer.seekTo(seekMs)
                }
            }
        }
        // Listeners get the generic state change first, then onReady when the state is READY.
        listeners.forEach { it.onPlaybackStateChanged(playbackState) }
        if (playbackState == Player.STATE_READY) {
            listeners.forEach { it.onReady() }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        syncPlaybackSnapshot()
        val errorCode = error.errorCode
        Log.e(TAG, "onPlayerError: ${error.errorCodeName} (code=$errorCode)", error)
        val pos = exoPlayer.currentPosition
        val buffered = exoPlayer.bufferedPosition
        val liveOffset = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
        agentLog(
            "H5",
            "XxxPlayer.kt:onPlayerError",
            "player error",
            "\"code\":$errorCode,\"codeName\":\"${error.errorCodeName}\",\"isLive\":$isLive" +
                ",\"retried\":$retriedForError,\"posMs\":$pos,\"bufferedMs\":$buffered,\"liveOffsetMs\":$liveOffset",
        )
        // Every error, live or VOD, is reported to the Cronet manager singleton with its code name
        // and messages before any recovery is tried.
        CronetManager.getInstance().notifyResolveFailure(
            "${error.errorCodeName} ${error.message} ${error.cause?.message}"
        )
        // VOD errors try seek recovery first, then the legacy single retry. The error is stored
        // and forwarded only when both decline. Live errors try only the HLS re-prepare.
        if (!isLive) {
            lastVodFailureSummary = null
            // The diagnostics receive the last URL, the player position, the retry flag, whether a
            // frame has rendered, and the current audio tracks.
            val vodDiag = VodPlaybackFailureDiagnostics.analyze(
                context,
                error,
                lastUrl,
                exoPlayer.currentPosition,
                retriedForError,
                metrics.firstFrameMs > 0L,
                audioTracks,
            )
            // A URL that URI cannot parse gives a null host instead of throwing.
            val urlHost = lastUrl?.let { runCatching { URI(it).host }.getOrNull() }
            VodPlaybackFailureDiagnostics.log(vodDiag, null, urlHost)
            lastVodFailureSummary = VodPlaybackFailureDiagnostics.formatForAcs(vodDiag)
            // A true return means a re-prepare is under way, so neither the error field nor the
            // listeners are touched.
            if (attemptVodSeekRecovery(error, vodDiag)) return
            if (attemptLegacyLiveRetry(error, errorCode)) return
            _playbackError = error
            listeners.forEach { it.onPlayerError(error) }
            return
        }
        if (attemptRecoverableHlsLiveReprepare(error)) return
        _playbackError = error
        listeners.forEach { it.onPlayerError(error) }
    }

    override fun onRenderedFirstFrame() {
        // Timing is recorded only for the first frame after a prepare. Later frames, for example
        // after a recovery, still reach listeners.
        if (metrics.firstFrameMs == 0L) {
            metrics.firstFrameMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "first frame ttff=${metrics.timeToFirstFrameMs}ms")
            agentLog(
                "H4",
                "XxxPlayer.kt:onRenderedFirstFrame",
                "first frame rendered",
                "\"ttffMs\":${metrics.timeToFirstFrameMs},\"state\":${exoPlayer.playbackState}" +
                    ",\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition}",
            )
        }
        listeners.forEach { it.onRenderedFirstFrame() }
    }

    override fun onTracksChanged(tracks: Tracks) {
        syncPlaybackSnapshot()
        listeners.forEach { it.onTracksChanged() }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        syncPlaybackSnapshot()
        if (videoSize.width > 0 && videoSize.height > 0) {
            // The aspect ratio includes the pixel ratio: 1440 × 1080 with a ratio of 4/3 gives
            // 1920 / 1080 ≈ 1.78. Sizes with a zero dimension are not forwarded.
            val aspect = videoSize.width.toDouble() * videoSize.pixelWidthHeightRatio / videoSize.height
            listeners.forEach { it.onVideoAspectChanged(aspect) }
        }
    }

    override fun onCues(cueGroup: CueGroup) {
        if (released) return
        val text = StringBuilder()
        // Cues are trimmed and empty ones skipped. Example: " Hello ", "" and "World" become Hello
        // and World on two lines. When there is no text at all, null is sent so listeners can
        // clear the display.
        for (cue in cueGroup.cues) {
            val line = cue.text?.toString()?.trim()
            if (!line.isNullOrEmpty()) {
                if (text.isNotEmpty()) text.append('\n')
                text.append(line)
            }
        }
        val joined = text.toString().ifEmpty { null }
        listeners.forEach { it.onSubtitleTextUpdated(joined) }
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        syncPlaybackSnapshot()
        // Only seek discontinuities advance the scrub queue. A queued target is sought next and
        // the in-flight flag stays set. With nothing queued, the flag is cleared and the next
        // scrubSeekTo seeks at once.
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

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    // ── URL helpers ────────────────────────────────────────────

    private fun isHlsM3u8Url(url: String): Boolean {
        // Look only at the path portion of the URL, ignoring query and fragment.
        return urlPathNoQuery(url).endsWith(".m3u8")
    }

    private fun isRawTsUrl(url: String): Boolean {
        val lower = url.lowercase()
        // m3u8 paths and /play/hls or /hls/ URLs are excluded first, so "/hls/a.ts" is not raw TS
        // while "/play/ts/1" is. The .ts suffix test runs on the full URL, so "x.ts?t=1" matches
        // only through a "/ts/" or "/play/ts" part.
        if (isHlsM3u8Url(url)) return false
        if (lower.contains("/play/hls") || lower.contains("/hls/")) return false
        return lower.contains("/play/ts") || lower.contains("/ts/") || lower.endsWith(".ts")
    }

    /** Live HLS routing is disabled; every URL takes the non-HLS path. */
    private fun isNetworkLiveHls(url: String): Boolean = false

    private fun urlPathNoQuery(url: String): String {
        // Lowercasing makes the .m3u8 test case-insensitive, and the query is cut before the
        // fragment. Example: "A/B.M3U8?x#y" gives "a/b.m3u8".
        val lower = url.lowercase()
        return lower.substringBefore('?').substringBefore('#')
    }

    private fun to247TsUrl(url: String): String {
        // Only the part before "?" is rewritten, and the query is reattached unchanged. Examples:
        // "/a/b.m3u8?x=1" becomes "/a/b.ts?x=1", and "/live/7" becomes "/live/7.ts". "/a/b.ts"
        // stays as it is, so rewriting twice changes nothing.
        val q = url.indexOf('?')
        val head = if (q >= 0) url.substring(0, q) else url
        val query = if (q >= 0) url.substring(q) else ""
        val rewritten = when {
            head.endsWith(".ts", ignoreCase = true) -> head
            head.endsWith(".m3u8", ignoreCase = true) -> head.dropLast(".m3u8".length) + ".ts"
            else -> "$head.ts"
        }
        return "$rewritten$query"
    }

    private fun buildMediaItem(url: String): MediaItem {
        agentLog(
            "H1",
            "XxxPlayer.kt:buildMediaItem",
            "media item fromUri",
            "\"isLive\":$isLive,\"scheme\":\"${url.substringBefore(":", "")}\"",
        )
        return MediaItem.fromUri(url)
    }

    // ── Internal helpers ───────────────────────────────────────

    /** No-op debug hook. */
    private fun agentLog(hypothesisId: String, location: String, message: String, data: String) {}

    /** Aborts the in-flight HTTP request of the current source. */
    private fun abortActiveHttpConnection(reason: String) {
        if (released) return
        // Delegates to VodHttpAbort, passing the reason and tag for its logs. Nothing happens
        // after release.
        VodHttpAbort.abort(exoPlayer, reason, TAG)
    }

    private fun notifyVodSeekAbandoned(reason: String) {
        // Posted, so listeners hear of the abandoned seek after the current error callback, and
        // not at all once released.
        mainHandler.post {
            if (released) return@post
            listeners.forEach { it.onVodSeekAbandoned(reason) }
        }
    }

    /** Name of the recoverable HLS failure behind [error], or null when it isn't one. */
    private fun recoverableHlsExceptionName(error: PlaybackException): String? {
        // 1002 = ERROR_CODE_BEHIND_LIVE_WINDOW
        if (error.errorCode == 1002) return "BehindLiveWindowException"
        // Walks the whole cause chain, so a wrapped BehindLiveWindowException or playlist error is
        // found at any depth. The first match wins.
        var cause = error.cause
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

    private fun attemptRecoverableHlsLiveReprepare(error: PlaybackException): Boolean {
        // For a recognized failure the player jumps to its default position and prepares again.
        // Any other error returns false and is surfaced to listeners.
        val type = recoverableHlsExceptionName(error) ?: return false
        return try {
            Log.w(TAG, "recoverable HLS $type — seekToDefaultPosition + prepare")
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "recoverable HLS re-prepare failed ($type)", e)
            false
        }
    }

    /** One retry for behind-live-window (1002) and IO (2xxx) errors. */
    private fun attemptLegacyLiveRetry(error: PlaybackException, code: Int): Boolean {
        // Applies only to code 1002 or codes 2000 to 2999, only once per prepare, and only when a
        // URL is known.
        val behindLiveWindow = code == 1002
        val ioError = code in 2000 until 3000
        if ((!behindLiveWindow && !ioError) || retriedForError || lastUrl == null) return false
        retriedForError = true
        Log.w(TAG, "legacy recoverable error ${error.errorCodeName} — retrying once")
        return try {
            // Behind-live-window errors jump to the default position. IO errors reload the URL
            // and, unless it is live HLS, queue a seek back for the next READY.
            if (behindLiveWindow) {
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
            } else {
                val url = lastUrl!!
                // Takes the larger of the player and cached positions. Example: player at 0 after
                // the failure with 42,000 ms cached resumes at 42,000 ms. A resume position of 0
                // schedules no seek.
                val resumeMs = exoPlayer.currentPosition
                    .coerceAtLeast(_cachedCurrentPosition)
                    .coerceAtLeast(0L)
                if (!isNetworkLiveHls(url) && resumeMs > 0L) {
                    pendingSeekAfterRecoveryMs = resumeMs
                }
                val item = buildMediaItem(url)
                if (isNetworkLiveHls(url)) {
                    exoPlayer.setMediaSource(liveHlsMediaSourceFactory!!.createMediaSource(item))
                } else {
                    exoPlayer.setMediaItem(item)
                }
                exoPlayer.prepare()
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "legacy retry failed", e)
            false
        }
    }

    /**
     * VOD recovery for parse (3001/3003) and IO (2xxx) errors: restart from 0 after a parse
     * failure mid-stream, otherwise re-prepare and seek back, falling back to a CDN-only
     * re-prepare once the retries are used up.
     */
    private fun attemptVodSeekRecovery(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        if (isLive || lastUrl == null) return false
        val url = lastUrl!!
        // Takes the larger of the player and cached positions, clamped at 0. For example, a player
        // at 0 with 42,000 cached gives 42,000.
        val failedPosMs = exoPlayer.currentPosition
            .coerceAtLeast(_cachedCurrentPosition)
            .coerceAtLeast(0L)
        val code = error.errorCode
        val parseError = code == 3001 || code == 3003
        val ioError = code == 2008 || code in 2000 until 3000
        if (!parseError && !ioError) return false
        // A parse error at a non-zero position goes straight to the one-time restart from zero. A
        // parse error at 0 uses the retry path below, the same as an IO error.
        if (parseError && failedPosMs > 0L) {
            return attemptVodRestartFromZero(error, vodDiag)
        }
        // Once three retries are used, the one-shot fallback is tried with the same position as
        // both the resume point and the failure point.
        if (vodCacheSeekRetryCount >= maxVodCacheSeekRetries) {
            return attemptVodCdnOnlyFallback(failedPosMs, failedPosMs, error, abandonSeek = false)
        }
        // Each retry reloads the same URL and seeks back at READY. If the player throws, the
        // queued seek is cleared so a later READY does not jump.
        vodCacheSeekRetryCount++
        pendingSeekAfterRecoveryMs = failedPosMs.coerceAtLeast(0L)
        Log.w(
            TAG,
            "VOD seek recovery attempt=$vodCacheSeekRetryCount/$maxVodCacheSeekRetries" +
                " seekMs=$failedPosMs code=${error.errorCodeName}",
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

    private fun attemptVodRestartFromZero(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        // Runs at most once per prepare. The code and position checks repeat the caller's, because
        // this method can also be reached from the fallback path.
        if (vodRestartFromZeroAttempted) return false
        val parseError = error.errorCode == 3001 || error.errorCode == 3003
        val failedPosMs = exoPlayer.currentPosition
            .coerceAtLeast(_cachedCurrentPosition)
            .coerceAtLeast(0L)
        if (!parseError || failedPosMs <= 0L) return false
        val url = lastUrl ?: return false
        vodRestartFromZeroAttempted = true
        // No seek is queued and the session start is reset to 0, so playback begins again from the
        // start, and listeners are told the seek was abandoned.
        pendingSeekAfterRecoveryMs = 0L
        vodSessionStartPositionMs = 0L
        notifyVodSeekAbandoned(
            "restart_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs reason=${vodDiag?.reason}"
        )
        Log.w(
            TAG,
            "VOD restart from 0 after seek parse failure code=${error.errorCodeName} failedPosMs=$failedPosMs",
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

    private fun attemptVodCdnOnlyFallback(
        resumeMs: Long,
        failedPosMs: Long,
        error: PlaybackException,
        abandonSeek: Boolean,
    ): Boolean {
        // Once the fallback has been used, it declines, unless abandonSeek is set. In that case it
        // defers to the restart from zero, which is itself one-shot.
        if (cdnRePrepareAttempted) {
            return if (abandonSeek) attemptVodRestartFromZero(error, null) else false
        }
        val url = lastUrl ?: return false
        cdnRePrepareAttempted = true
        // With abandonSeek, the item reloads from 0 and the restart is marked as used. Otherwise
        // it seeks back to resumeMs.
        val seekMs = if (abandonSeek) 0L else resumeMs.coerceAtLeast(0L)
        pendingSeekAfterRecoveryMs = seekMs
        if (abandonSeek) {
            vodSessionStartPositionMs = 0L
            vodRestartFromZeroAttempted = true
            notifyVodSeekAbandoned("cdn_only_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs")
        }
        Log.w(
            TAG,
            "VOD CDN-only fallback: re-prepare seekMs=$seekMs (abandonSeek=$abandonSeek" +
                " failedPosMs=$failedPosMs) code=${error.errorCodeName}",
        )
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD CDN-only fallback failed", e)
            // On a throw the queued seek is cleared. cdnRePrepareAttempted stays set, so the
            // fallback is not tried again.
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    /** Called every 2 s from [liveStallWatchdog] while live. */
    private fun maybeLiveStallWatchdog() {
        if (released || !isLive) return
        // When play is not wanted the anchor is cleared, so a pause never counts toward a stall.
        if (!exoPlayer.playWhenReady) {
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            return
        }
        val state = exoPlayer.playbackState
        // READY and ENDED return without touching the anchor. The READY callback resets it for
        // live streams.
        if (state != Player.STATE_BUFFERING && state != Player.STATE_IDLE) return
        val pos = exoPlayer.currentPosition
        val now = SystemClock.elapsedRealtime()
        // Same position as the anchor: stalled since liveStallSinceElapsedMs.
        if (liveStallAnchorPosMs != Long.MIN_VALUE && pos == liveStallAnchorPosMs) {
            // Example with 2 s ticks: anchored at t = 0, the ticks at 2 to 8 s return and the tick
            // at 10 s acts. Each action resets the start time, so the next action needs another 10
            // s at the same position.
            val dwell = now - liveStallSinceElapsedMs
            if (dwell < LIVE_WATCHDOG_STALL_MS) return
            if (liveWatchdogLastActionElapsedMs > 0L &&
                now - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_INTERVAL_MS
            ) return

            val stateName = when (state) {
                Player.STATE_BUFFERING -> "BUFFERING"
                Player.STATE_IDLE -> "IDLE"
                else -> state.toString()
            }
            // The first three stalls re-prepare. The fourth and later stalls ask listeners for a
            // remint.
            if (liveWatchdogReprepareCount < LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT) {
                liveWatchdogReprepareCount++
                liveWatchdogLastActionElapsedMs = now
                liveStallSinceElapsedMs = now
                Log.w(TAG, "live stall watchdog — seekToDefaultPosition + prepare ($stateName)")
                try {
                    val resumeUrl = lastUrl
                    // In IDLE, re-open the last URL; otherwise jump to the live edge and re-prepare.
                    val hardPrepare = state == Player.STATE_IDLE && resumeUrl != null
                    // The hard path goes through prepare, which resets the retry budgets. With
                    // prefer247Ts set, prepare rewrites an already .ts URL to itself.
                    if (hardPrepare) prepare(resumeUrl!!, playWhenReady = true)
                    else {
                        exoPlayer.seekToDefaultPosition()
                        exoPlayer.prepare()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "live stall watchdog re-prepare failed", e)
                }
                return
            }

            // While a remint is pending, further requests come at least 15,000 ms after the last
            // action.
            if (liveWatchdogRemintRequested &&
                now - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
            ) return

            liveWatchdogReprepareCount++
            liveWatchdogLastActionElapsedMs = now
            // Restart the stall timer while the remint is pending.
            liveStallSinceElapsedMs = now
            liveWatchdogRemintRequested = true
            Log.w(TAG, "live stall watchdog — escalate remint (attempt=$liveWatchdogReprepareCount)")
            // The attempt numbers passed to listeners start at 4, because the counter already
            // includes the three re-prepares.
            listeners.forEach { it.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount) }
            return
        }
        // Any other position, or no anchor at all, becomes the new anchor and restarts the stall
        // timer, so playback that keeps moving never triggers the watchdog.
        liveStallAnchorPosMs = pos
        liveStallSinceElapsedMs = now
    }

    private fun resetLiveStallWatchdog(recovered: Boolean = false) {
        // Clears the anchor and both budgets. liveWatchdogLastActionElapsedMs is kept, so spacing
        // from the last action still applies.
        liveStallAnchorPosMs = Long.MIN_VALUE
        liveStallSinceElapsedMs = 0L
        liveWatchdogReprepareCount = 0
        liveWatchdogRemintRequested = false
    }

    private fun syncPlaybackSnapshot() {
        if (released) return
        // Reads the player on the calling thread and copies every value into the volatile fields
        // in one pass. C.TIME_UNSET becomes -1.
        val state = exoPlayer.playbackState
        val duration = exoPlayer.duration
        _cachedPlaybackState = state
        _cachedIsPlaying = exoPlayer.isPlaying
        _cachedPlayWhenReady = exoPlayer.playWhenReady
        _cachedCurrentPosition = exoPlayer.currentPosition
        _cachedBufferedPosition = exoPlayer.bufferedPosition
        _cachedDuration = if (duration == C.TIME_UNSET) -1L else duration
        _cachedLiveOffsetMs = if (isLive) {
            val off = exoPlayer.currentLiveOffset
            if (off != C.TIME_UNSET) off else -1L
        } else {
            -1L
        }
        // Duration of the last timeline window (live only).
        _cachedWindowDurationMs = if (isLive) {
            // Only the timeline's final window is measured, so with several windows the earlier
            // ones are ignored. An empty timeline gives -1.
            val tl = exoPlayer.currentTimeline
            if (!tl.isEmpty) {
                val win = Timeline.Window()
                tl.getWindow(tl.windowCount - 1, win)
                if (win.durationMs != C.TIME_UNSET) win.durationMs else -1L
            } else {
                -1L
            }
        } else {
            -1L
        }
        // The bitrate is recomputed on every snapshot, which means every 250 ms and on each player
        // callback.
        _cachedBitrateBytesPerSec = byteMathBitrateBytesPerSec()
    }

    /** Bytes/sec from the selected video track when known; otherwise default (~2.5 Mbps). */
    private fun selectedVideoBitrateBytesPerSec(): Long {
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until group.length) {
                if (!group.isTrackSelected(i)) continue
                val f = group.getTrackFormat(i)
                // Tries average, then declared, then peak bitrate, and the first positive value
                // wins, since unknown Format values are not positive. Example: with only a bitrate
                // of 4,000,000 bits/s the result is 500,000 bytes/s. A selected track with none of
                // the three known returns the default at once, without checking other tracks.
                val bitsPerSec =
                    listOf(f.averageBitrate, f.bitrate, f.peakBitrate)
                        .firstOrNull { it > 0 }
                        ?: return 312_500L
                return (bitsPerSec / 8L).coerceAtLeast(1L)
            }
        }
        // Also returned when no video track is selected, for example for audio-only media.
        return 312_500L
    }

    /** Approx measured throughput bytes/sec; 0 if no ABR sample yet. */
    fun vodDebugMeasuredBitrateBytesPerSec(): Long =
        if (lastBandwidthEstimateBps > 0L) {
            (lastBandwidthEstimateBps / 8L).coerceAtLeast(1L)
        } else {
            // Zero until the first positive estimate arrives. After that an estimate of 4,000,000
            // bits/s gives 500,000 bytes/s, and a tiny positive estimate is clamped to 1.
            0L
        }

    /** Selected rendition nominal (or peak) bitrate → bytes/sec. */
    fun vodDebugVideoTrackBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    /** Cached selected-track bitrate in bytes/sec. */
    fun vodDebugEstBitrateBytesPerSec(): Long = _cachedBitrateBytesPerSec

    /**
     * Reports normal speed 1 after release instead of reading the released player.
     */
    fun vodDebugPlaybackSpeed(): Float =
        if (released) 1f else exoPlayer.playbackParameters.speed

    fun vodDebugDroppedFrames(): Long = droppedVideoFrameCount

    /**
     * The seek-recovery attempt count: 0 after each prepare and at most 3, the value of
     * vodDebugRecoveryMax.
     */
    fun vodDebugRecoveryAttempt(): Int = vodCacheSeekRetryCount

    fun vodDebugRecoveryMax(): Int = maxVodCacheSeekRetries

    companion object {
        private const val TAG = "XxxPlayer"
        /** Audio clock must have advanced within this window to count as active output. */
        private const val ACTIVE_AUDIO_OUTPUT_WINDOW_MS = 3_000L
        private const val LIVE_OFFSET_PROOF_INTERVAL_MS  = 5_000L
        /**
         * With a 2,000 ms poll and a 10,000 ms stall threshold, detection comes about five ticks
         * after the anchor is set. Three re-prepares come before the first remint, and later
         * remints are at least 15,000 ms apart.
         */
        private const val LIVE_WATCHDOG_INTERVAL_MS      = 2_000L
        private const val LIVE_WATCHDOG_STALL_MS         = 10_000L
        private const val LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT = 3
        private const val LIVE_WATCHDOG_REMINT_COOLDOWN_MS = 15_000L
        private const val LIVE_OFFSET_PROOF_TAG           = "LiveOffsetProof"
        private const val LIVE_DIAG_TAG = "LiveDiag"
    }
}
