/*
 * Wraps an ExoPlayer behind the PathPlayerEngine interface and forwards its events to registered
 * IPlayerListener objects. prepare() rewrites the URL if asked, resets metrics, recovery flags and
 * cached state, then installs a media item or source and starts loading. Player.Listener
 * overrides, an AnalyticsListener and a 250 ms main-thread ticker keep a volatile snapshot up to
 * date, and the getters read that snapshot instead of the player. A player error first goes
 * through a chain of re-prepare attempts, and listeners only hear of it when none of them takes
 * over. After release() most calls return early or give neutral values.
 */
package com.drareza.player.engines

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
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
import com.drareza.player.MintPathCode
import com.drareza.player.PathPlayerEngine
import com.drareza.player.PlaybackMetrics
import com.drareza.player.PlayerType
import com.drareza.player.SubtitleTrackInfo
import com.drareza.player.VodPlaybackFailureDiagnostics
import com.drareza.player.liveness.VodHttpAbort

/**
 * The player passed in is owned from construction on: it gets this object as listener in init and
 * is released by release(). The audio and subtitle methods change parameters on trackSelector, so
 * it has to be the selector this exoPlayer was built with for them to have any effect.
 */
class SeriesPlayer(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val trackSelector: DefaultTrackSelector,
    private val cronet: CronetManager,
    /** Only used for network live HLS sources. */
    private val liveHlsMediaSourceFactory: HlsMediaSource.Factory? = null,
) : PathPlayerEngine, Player.Listener {

    /**
     * prepare() stamps prepareStartedMs and clears firstReadyMs and firstFrameMs.
     * onPlaybackStateChanged and onRenderedFirstFrame then fill those two in once per prepare.
     */
    override val metrics = PlaybackMetrics()
    /**
     * The !! throws during construction if fromDigit returns null for this digit. getPlayerType()
     * reports this code's playerType.
     */
    override val pathCode: MintPathCode = MintPathCode.fromDigit(3)!!

    /**
     * Runs the position ticker, the live logger and the live watchdog loops, the deferred recovery
     * seeks and the seek-abandon notifications, all on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A plain list with no locking. Callbacks iterate over it, and release() clears it.
     */
    private val listeners = mutableListOf<IPlayerListener>()
    @Volatile
    private var lastUrl: String? = null
    @Volatile
    private var retriedForError = false
    @Volatile
    private var _cachedPlaybackState: Int = Player.STATE_IDLE
    @Volatile
    private var _cachedIsPlaying = false
    @Volatile
    private var _cachedPlayWhenReady = false
    @Volatile
    private var _cachedCurrentPosition: Long = 0L
    @Volatile
    private var _cachedDuration: Long = -1L
    @Volatile
    private var _cachedBufferedPosition: Long = 0L
    @Volatile
    private var _cachedLiveOffsetMs: Long = -1L
    /**
     * Chooses between the live and VOD branches in prepare, onPlayerError, pause, seeking,
     * scrubbing, the snapshot and the watchdog loops.
     */
    private var isLive = false
    @Volatile
    private var _cachedWindowDurationMs: Long = -1L
    /** Selected video track estimate, bytes/sec (~2.5 Mbps fallback when Tracks empty). */
    @Volatile
    private var _cachedBitrateBytesPerSec: Long = 2_500_000L / 8L
    /** Throughput from ExoPlayer bandwidth meter (onBandwidthEstimate). */
    @Volatile
    private var lastBandwidthEstimateBps: Long = 0L
    /** Dropped video frames accumulated from onDroppedVideoFrames (not per-event overwrite). */
    @Volatile
    private var droppedVideoFrameCount: Long = 0L
    @Volatile
    private var lastAudioAdvanceElapsedMs: Long = 0L

    /**
     * VOD seek recovery: on parse (3001/3003) or I/O (2xxx) errors, re-prepare the same URL
     * and seek back to the failed position, up to [maxVodCacheSeekRetries] times.
     */
    @Volatile private var pendingSeekAfterRecoveryMs: Long = 0L
    /**
     * Counts the seek-back re-prepares made since the last prepare(). Once it reaches
     * maxVodCacheSeekRetries, the next I/O failure goes to attemptVodCdnOnlyFallback instead.
     */
    @Volatile private var vodCacheSeekRetryCount: Int = 0
    private val maxVodCacheSeekRetries: Int = 3
    /**
     * Allows the CDN-only re-prepare once per prepare(). A later call only goes on when it asks to
     * abandon the seek.
     */
    @Volatile
    private var cdnRePrepareAttempted = false
    /**
     * Allows the restart from position 0 once per prepare(). It is set either by
     * attemptVodRestartFromZero or by an abandoning CDN-only fallback.
     */
    @Volatile
    private var vodRestartFromZeroAttempted = false

    /** Summary of the last VOD failure diagnosis (formatForAcs). */
    override var lastVodFailureSummary: String? = null

    /** Start position of the current VOD session; reset to 0 when recovery restarts from the beginning. */
    @Volatile
    private var vodSessionStartPositionMs = 0L

    /**
     * Keeps the audio-advance timestamp, the bandwidth estimate and the dropped-frame total up to
     * date. These feed hasActiveAudioOutput and the vodDebug readouts.
     */
    private val analyticsListener = object : AnalyticsListener {
        override fun onAudioPositionAdvancing(
            eventTime: AnalyticsListener.EventTime,
            playoutStartSystemTimeMs: Long,
        ) {
            lastAudioAdvanceElapsedMs = android.os.SystemClock.elapsedRealtime()
        }

        override fun onBandwidthEstimate(
            eventTime: AnalyticsListener.EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long,
        ) {
            // Estimates of zero or below are ignored, so the last good value stays readable.
            if (bitrateEstimate > 0L) {
                lastBandwidthEstimateBps = bitrateEstimate
            }
        }

        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrames: Int,
            elapsedMs: Long,
        ) {
            if (droppedFrames > 0) {
                // The total is reset only in prepare(), and only when the URL changes. A
                // re-prepare of the same URL keeps counting.
                droppedVideoFrameCount += droppedFrames.toLong()
            }
        }
    }

    /**
     * Calls syncPlaybackSnapshot every 250 ms, so the cached getters are never more than about a
     * quarter second out of date. init starts it, and release() removes it.
     */
    private val positionTicker = object : Runnable {
        override fun run() {
            // Stops the loop for good once released, even when a run was already queued before
            // removeCallbacks.
            if (released) return
            syncPlaybackSnapshot()
            // Audio advancing is reported once per start, so the timestamp is kept current while playing.
            if (_cachedIsPlaying && lastAudioAdvanceElapsedMs > 0L) {
                lastAudioAdvanceElapsedMs = android.os.SystemClock.elapsedRealtime()
            }
            // Re-posts itself, which is what keeps the loop going. Returning before this line ends
            // the loop.
            mainHandler.postDelayed(this, 250L)
        }
    }

    /**
     * Holds the elapsed time of the last log line. Runs that come sooner than the interval skip
     * logging but still re-post.
     */
    private var lastLiveOffsetProofMs: Long = 0L

    /**
     * While live, logs the current and target live offsets with the position and buffered
     * position. The loop ends on release or as soon as isLive is false.
     */
    private val liveOffsetProofLogger = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            val nowElapsed = android.os.SystemClock.elapsedRealtime()
            // The throttle keeps logging to one line per interval even if the runnable is posted
            // more than once. For example, with the last log at 10 000 ms, a run at 12 000 skips
            // and a run at 15 000 logs.
            if (nowElapsed - lastLiveOffsetProofMs >= LIVE_OFFSET_PROOF_INTERVAL_MS) {
                lastLiveOffsetProofMs = nowElapsed

                // C.TIME_UNSET becomes -1, and so does a missing or UNSET live configuration for
                // the target.
                val liveOffset = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
                val targetOffset = exoPlayer.currentMediaItem?.liveConfiguration
                    ?.takeIf { it != MediaItem.LiveConfiguration.UNSET }?.targetOffsetMs ?: -1L
                val curPos = exoPlayer.currentPosition
                val bufPos = exoPlayer.bufferedPosition
                // A negative position or buffered position adds a timeline=CORRUPT marker to the
                // line.
                val tlValid = exoPlayer.currentPosition >= 0 && exoPlayer.bufferedPosition >= 0
                val tlSuffix = if (!tlValid) " | timeline=CORRUPT" else ""
                Log.i(LIVE_OFFSET_PROOF_TAG,
                    "currentLiveOffsetMs=$liveOffset | targetLiveOffsetMs=$targetOffset" +
                    " | currentPositionMs=$curPos | bufferedPositionMs=$bufPos$tlSuffix")
            }
            mainHandler.postDelayed(this, LIVE_OFFSET_PROOF_INTERVAL_MS)
        }
    }

    /**
     * This field and the ones after it are the live watchdog state. They hold the time of the last
     * action, whether a remint was asked for, how many actions were taken, and the frozen-position
     * anchor with its start time. All of them are cleared by resetLiveStallWatchdog.
     */
    private var liveWatchdogLastActionElapsedMs: Long = 0L
    private var liveWatchdogRemintRequested = false
    /** Live watchdog re-prepares before asking listeners to remint. */
    private var liveWatchdogReprepareCount = 0
    /** Position snapshot for frozen-playhead detection. */
    private var liveStallAnchorPosMs: Long = Long.MIN_VALUE
    private var liveStallSinceElapsedMs = 0L
    /**
     * Runs every LIVE_WATCHDOG_INTERVAL_MS while live and not released. Returning early ends the
     * loop.
     */
    private val liveStallWatchdog = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            maybeLiveStallWatchdog()
            mainHandler.postDelayed(this, LIVE_WATCHDOG_INTERVAL_MS)
        }
    }

    /**
     * The listeners are registered before the first snapshot, so no callback can be missed after
     * it. The watchdog starts here only when isLive is already true at construction.
     */
    init {
        exoPlayer.addListener(this)
        exoPlayer.addAnalyticsListener(analyticsListener)
        syncPlaybackSnapshot()
        mainHandler.post(positionTicker)
        if (isLive) {
            mainHandler.post(liveStallWatchdog)
        }
    }

    /**
     * Skipped after release, so release() calls it before setting the flag.
     */
    private fun abortActiveHttpConnection(reason: String) {
        if (released) return
        VodHttpAbort.abort(exoPlayer, reason, TAG)
    }

    /** Diagnostic hook; currently a no-op. */
    private fun agentLog(
        @Suppress("UNUSED_PARAMETER") hypothesisId: String,
        @Suppress("UNUSED_PARAMETER") location: String,
        @Suppress("UNUSED_PARAMETER") message: String,
        @Suppress("UNUSED_PARAMETER") dataJson: String,
    ) {
    }

    /**
     * For example, "/live/a.M3U8?t=1" becomes "/live/a.m3u8": the text is lower-cased and cut at
     * the first '?' and then at the first '#'.
     */
    private fun urlPathNoQuery(url: String): String =
        url.lowercase().substringBefore('?').substringBefore('#')

    /**
     * Compares only the path, so a query string after .m3u8 does not hide it.
     */
    private fun isHlsM3u8Url(url: String): Boolean =
        urlPathNoQuery(url).endsWith(".m3u8")

    /** Always false, so the live HLS source factory path is not taken. */
    private fun isNetworkLiveHls(url: String): Boolean = false

    /** Raw CDN live transport-stream pulls (no .m3u8). */
    private fun isRawTsUrl(url: String): Boolean {
        // For example, "/play/ts/1" counts as raw TS, but "/hls/x.ts" does not, because any /hls/
        // or /play/hls path, or a .m3u8 path, rules it out first.
        val u = url.lowercase()
        return !isHlsM3u8Url(url) &&
            !u.contains("/play/hls") && !u.contains("/hls/") &&
            (u.contains("/play/ts") || u.contains("/ts/") || u.endsWith(".ts"))
    }

    /**
     * Makes the URL path end in .ts (a trailing .m3u8 is replaced, otherwise .ts is appended),
     * keeping the query string. Idempotent.
     */
    private fun to247TsUrl(url: String): String {
        // Splits the URL at the first '?', so a query survives. For example, "/v/a.m3u8?k=1"
        // becomes "/v/a.ts?k=1" and "/v/a" becomes "/v/a.ts". dropLast(5) removes exactly ".m3u8".
        val qIx = url.indexOf('?')
        val path = if (qIx >= 0) url.substring(0, qIx) else url
        val query = if (qIx >= 0) url.substring(qIx) else ""
        val replaced = when {
            path.endsWith(".ts", ignoreCase = true) -> path
            path.endsWith(".m3u8", ignoreCase = true) -> path.dropLast(5) + ".ts"
            else -> "$path.ts"
        }
        return replaced + query
    }

    /**
     * Every prepare and re-prepare path builds its item here, with no extra configuration beyond
     * the URI.
     */
    private fun buildMediaItem(url: String): MediaItem {
        agentLog(
            "H1",
            "SeriesPlayer.kt:buildMediaItem",
            "media item fromUri",
            "\"isLive\":$isLive,\"scheme\":\"${url.substringBefore(":", "")}\"",
        )
        return MediaItem.fromUri(url)
    }

    /** Name of the HLS failure that a seek-to-default re-prepare can recover, or null. */
    private fun recoverableHlsExceptionName(error: PlaybackException): String? {
        // The error code is checked first. Otherwise the whole cause chain is walked, so the HLS
        // exceptions are found even when they are wrapped more than one level deep.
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

    /**
     * Returns true when the error was handled, and onPlayerError then stops. There is no attempt
     * counter here, so this runs again every time a matching error arrives. An exception thrown
     * while re-preparing is logged and returns false, and the error is then reported.
     */
    private fun attemptRecoverableHlsLiveReprepare(error: PlaybackException): Boolean {
        val exType = recoverableHlsExceptionName(error) ?: return false
        return try {
            Log.w(TAG, "recoverable HLS $exType — seekToDefaultPosition + prepare")
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "recoverable HLS re-prepare failed ($exType)", e)
            false
        }
    }

    /**
     * Codes 2000 to 2999 and the behind-live-window code qualify, once per prepare(). For example,
     * a first 2001 error re-prepares, and a second one returns false. Behind-live-window seeks to
     * the default position, while the others rebuild the item and seek back on READY.
     */
    private fun attemptLegacyLiveRetry(error: PlaybackException, code: Int): Boolean {
        val isBehindLiveWindow = code == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW
        val isLegacyRecoverable = code >= 2000 && code < 3000

        if (!(isBehindLiveWindow || isLegacyRecoverable) || retriedForError) return false
        val url = lastUrl ?: return false
        retriedForError = true
        Log.w(TAG, "legacy recoverable error ${error.errorCodeName} — retrying once")
        return try {
            if (isBehindLiveWindow) {
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
            } else {
                // Takes the larger of the live and cached positions, and never less than 0. For
                // example, if the player reports 0 after the error but the cache held 42 000,
                // recovery resumes at 42 000.
                val current = exoPlayer.currentPosition.coerceAtLeast(_cachedCurrentPosition)
                    .coerceAtLeast(0L)
                // The seek-back is stored only for a positive position. onPlaybackStateChanged
                // applies it at the next READY.
                if (!isNetworkLiveHls(url) && current > 0L) {
                    pendingSeekAfterRecoveryMs = current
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
     * Re-prepares lastUrl once per prepare(). abandonSeek chooses whether to resume at 0 or at
     * seekMs. On a repeat call only an abandoning request continues, into
     * attemptVodRestartFromZero. attemptVodSeekRecovery, the one caller shown, passes
     * abandonSeek=false, so its repeat returns false and the error reaches listeners.
     */
    private fun attemptVodCdnOnlyFallback(
        seekMs: Long,
        failedPosMs: Long,
        error: PlaybackException,
        abandonSeek: Boolean,
    ): Boolean {
        if (cdnRePrepareAttempted) {
            if (abandonSeek) return attemptVodRestartFromZero(error, null)
            return false
        }
        val url = lastUrl ?: return false
        cdnRePrepareAttempted = true
        // A negative seekMs is clamped to 0. A pending value of 0 means no seek is made at READY.
        val liveSeek = if (abandonSeek) 0L else seekMs.coerceAtLeast(0L)
        pendingSeekAfterRecoveryMs = liveSeek
        if (abandonSeek) vodSessionStartPositionMs = 0L
        if (abandonSeek) {
            vodRestartFromZeroAttempted = true
            notifyVodSeekAbandoned("cdn_only_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs")
        }
        Log.w(
            TAG,
            "VOD CDN-only fallback: re-prepare seekMs=$liveSeek (abandonSeek=$abandonSeek failedPosMs=$failedPosMs) code=${error.errorCodeName}",
        )
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD CDN-only fallback failed", e)
            // The pending seek is cleared on failure, so a later READY from some other prepare
            // does not jump to a stale position.
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    /** Re-prepares from position 0, once, after a container parse failure past the start. */
    private fun attemptVodRestartFromZero(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        // This guard, together with the position check below, means it runs at most once per
        // prepare().
        if (vodRestartFromZeroAttempted) return false
        val seekParse = error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val failedPosMs = maxOf(
            exoPlayer.currentPosition,
            _cachedCurrentPosition,
            0L,
        )
        // Only a malformed or unsupported container error past the start qualifies. For example, a
        // failure at 0 ms returns false, because restarting there would change nothing.
        if (!seekParse || failedPosMs <= 0L) return false
        val url = lastUrl ?: return false
        vodRestartFromZeroAttempted = true
        // With the pending seek cleared, the next READY stays at 0 instead of seeking back into
        // the part that failed to parse.
        pendingSeekAfterRecoveryMs = 0L
        vodSessionStartPositionMs = 0L
        // Listeners are told through a main-thread post that the resume position was dropped.
        notifyVodSeekAbandoned(
            "restart_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs reason=${vodDiag?.reason}",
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

    /**
     * Works only for VOD errors in the parse or 2xxx I/O range. For example, with an I/O error at
     * 120 000 ms, the first three occurrences each re-prepare and seek back to 120 000. The fourth
     * goes to the CDN-only fallback, and a fifth returns false so the error is reported.
     */
    private fun attemptVodSeekRecovery(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        // Live sessions never use seek recovery. Their errors go to the HLS and legacy paths
        // instead.
        if (isLive || lastUrl == null) return false
        val url = lastUrl!!
        val posMs = maxOf(
            exoPlayer.currentPosition,
            _cachedCurrentPosition,
            0L,
        )
        val parseGone = error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val seekParse = parseGone
        val io2008 = error.errorCode == 2008 || error.errorCode in 2000 until 3000
        if (!seekParse && !io2008) return false
        // A parse error past the start goes straight to the restart from zero. A parse error at
        // position 0 falls through to the counted retries below.
        if (seekParse && posMs > 0L) {
            return attemptVodRestartFromZero(error, vodDiag)
        }
        // When the retries are used up, the failed position is passed as both the seek target and
        // the logged failure point.
        if (vodCacheSeekRetryCount >= maxVodCacheSeekRetries) {
            return attemptVodCdnOnlyFallback(posMs, posMs, error, abandonSeek = false)
        }

        vodCacheSeekRetryCount++
        pendingSeekAfterRecoveryMs = posMs.coerceAtLeast(0L)
        Log.w(
            TAG,
            "VOD seek recovery attempt=$vodCacheSeekRetryCount/$maxVodCacheSeekRetries seekMs=$posMs code=${error.errorCodeName}",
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

    /**
     * Treats a live stall as the position staying unchanged between 2 s ticks while playback wants
     * to run and the state is IDLE or BUFFERING. After 10 s frozen it re-prepares, up to 3 times.
     * From the fourth action on it asks listeners to remint, at most once every 15 s. The counter
     * keeps rising, so the remint attempts report 4, 5 and so on.
     */
    private fun maybeLiveStallWatchdog() {
        if (released || !isLive) return
        // A paused player is not stalled, so the anchor is cleared and timing starts over once
        // play resumes.
        if (!exoPlayer.playWhenReady) {
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            return
        }

        val state = exoPlayer.playbackState
        // READY and ENDED never count as stalls.
        if (state != Player.STATE_IDLE && state != Player.STATE_BUFFERING) return

        val posMs = exoPlayer.currentPosition
        val nowElapsed = android.os.SystemClock.elapsedRealtime()
        val anchor = liveStallAnchorPosMs
        // Any movement of the position re-anchors the timer. For example, 5000 then 5000 starts
        // the clock, while 5000 then 5400 restarts it.
        if (anchor == Long.MIN_VALUE || posMs != anchor) {
            liveStallAnchorPosMs = posMs
            liveStallSinceElapsedMs = nowElapsed
            return
        }
        if (nowElapsed - liveStallSinceElapsedMs < LIVE_WATCHDOG_STALL_MS) return
        // Keeps at least one watchdog interval between actions.
        if (liveWatchdogLastActionElapsedMs > 0L &&
            nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_INTERVAL_MS
        ) {
            return
        }

        val stateLabel = when (state) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            else -> state.toString()
        }

        if (liveWatchdogReprepareCount < LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT) {
            liveWatchdogReprepareCount++
            liveWatchdogLastActionElapsedMs = nowElapsed
            // Resetting the stall start means the next action needs another full 10 s of frozen
            // position.
            liveStallSinceElapsedMs = nowElapsed
            Log.w(TAG, "live stall watchdog — seekToDefaultPosition + prepare ($stateLabel)")
            try {
                val url = lastUrl
                // An IDLE player is rebuilt through prepare(), which resets the recovery flags but
                // leaves the watchdog counters alone. A buffering player only seeks to the default
                // position and prepares again.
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

        // After a remint has been asked for, new remints wait for the cooldown, measured from the
        // last action.
        if (liveWatchdogRemintRequested &&
            nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
        ) {
            return
        }
        liveWatchdogReprepareCount++
        liveWatchdogLastActionElapsedMs = nowElapsed
        liveStallSinceElapsedMs = nowElapsed
        liveWatchdogRemintRequested = true
        Log.w(TAG, "live stall watchdog — escalate remint (attempt=$liveWatchdogReprepareCount)")
        // The listeners receive the running action count, which starts at
        // LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT + 1.
        listeners.forEach { it.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount) }
    }

    /**
     * Called when a live stream reaches READY, so a stream that recovers gets a full set of
     * re-prepare attempts for its next stall.
     */
    private fun resetLiveStallWatchdog(@Suppress("UNUSED_PARAMETER") recovered: Boolean = false) {
        liveStallAnchorPosMs = Long.MIN_VALUE
        liveStallSinceElapsedMs = 0L
        liveWatchdogReprepareCount = 0
        liveWatchdogRemintRequested = false
    }

    /** Bytes/sec from selected video format bitrate. */
    private fun byteMathBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    /**
     * This is the only place, apart from prepare's optimistic reset, where the cached fields are
     * written. It is called by the ticker, by most listener callbacks, by prepare, by
     * setPlayWhenReady, by stop and by refreshPlaybackCache.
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
        _cachedLiveOffsetMs = if (isLive && exoPlayer.currentLiveOffset != C.TIME_UNSET) exoPlayer.currentLiveOffset else -1L
        if (isLive) {
            val timeline = exoPlayer.currentTimeline
            if (!timeline.isEmpty) {
                val window = Timeline.Window()
                // The live window length is taken from the timeline's last window.
                timeline.getWindow(timeline.windowCount - 1, window)
                _cachedWindowDurationMs = if (window.durationMs != C.TIME_UNSET) window.durationMs else -1L
            } else {
                _cachedWindowDurationMs = -1L
            }
        } else {
            _cachedWindowDurationMs = -1L
        }
        _cachedBitrateBytesPerSec = byteMathBitrateBytesPerSec()
    }

    /** Bytes/sec from the selected video track's reported bitrate. Falls back to 2.5 Mbps. */
    private fun selectedVideoBitrateBytesPerSec(): Long {
        // Only the first selected video track is used, with its bitrate fields tried in the order
        // average, plain, peak. For example, averageBitrate -1 and bitrate 4 000 000 give 500 000
        // bytes/s. If none of them is positive, it returns the 312 500 fallback at once.
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until group.length) {
                if (!group.isTrackSelected(i)) continue
                val fmt = group.getTrackFormat(i)
                val bps = listOf(fmt.averageBitrate, fmt.bitrate, fmt.peakBitrate)
                    .firstOrNull { it > 0 } ?: return 2_500_000L / 8L
                return (bps / 8L).coerceAtLeast(1L)
            }
        }
        return 2_500_000L / 8L
    }

    /**
     * Works in a fixed order: optional .ts rewrite, metrics reset, recovery flags cleared,
     * optimistic cached state, HTTP abort, source chosen, playWhenReady set, prepare, then a fresh
     * snapshot. For example, with prefer247Ts on, "/v/a.m3u8?k=1" is prepared as "/v/a.ts?k=1".
     */
    override fun prepare(requestedUrl: String, playWhenReady: Boolean) {
        if (released) return
        val url = if (prefer247Ts) {
            to247TsUrl(requestedUrl).also { rewritten ->
                if (rewritten != requestedUrl) {
                    Log.i(TAG, "247_ts rewrite $requestedUrl -> $rewritten")
                }
            }
        } else {
            requestedUrl
        }
        Log.i(TAG, "prepare url=$url isLive=$isLive playWhenReady=$playWhenReady")
        agentLog(
            "H3",
            "SeriesPlayer.kt:prepare",
            "prepare called",
            "\"isLive\":$isLive,\"scheme\":\"${url.substringBefore(":", "")}\",\"playbackState\":${exoPlayer.playbackState},\"playWhenReady\":${exoPlayer.playWhenReady},\"currentPosMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition}",
        )
        metrics.prepareStartedMs = android.os.SystemClock.elapsedRealtime()
        metrics.firstReadyMs = 0L
        metrics.firstFrameMs = 0L
        lastAudioAdvanceElapsedMs = 0L
        val previousUrl = lastUrl
        lastUrl = url
        retriedForError = false
        vodCacheSeekRetryCount = 0
        cdnRePrepareAttempted = false
        vodRestartFromZeroAttempted = false
        pendingSeekAfterRecoveryMs = 0L
        lastVodFailureSummary = null
        // A re-prepare of the same URL, such as from the watchdog, keeps the bandwidth estimate
        // and the dropped-frame total.
        if (previousUrl == null || previousUrl != url) {
            lastBandwidthEstimateBps = 0L
            droppedVideoFrameCount = 0L
        }
        _playbackError = null
        _cachedPlaybackState = Player.STATE_BUFFERING // Assume buffering until the player reports
        _cachedIsPlaying = false
        _cachedCurrentPosition = 0L
        _cachedDuration = -1L
        _cachedBufferedPosition = 0L
        _cachedLiveOffsetMs = -1L
        _cachedWindowDurationMs = -1L
        _cachedPlayWhenReady = playWhenReady
        // The open HTTP connection is aborted before the media is replaced.
        abortActiveHttpConnection("prepare")
        val item = buildMediaItem(url)
        // Live raw TS URLs go through the Cronet-backed progressive factory. Everything else uses
        // setMediaItem and so the player's own source factory.
        if (isNetworkLiveHls(url)) {
            Log.i(TAG, "hls source url=$url")
            val mediaSource = liveHlsMediaSourceFactory!!.createMediaSource(item)
            exoPlayer.setMediaSource(mediaSource)
        } else if (isLive && isRawTsUrl(url)) {
            Log.i(TAG, "live_ts source url=$url")
            exoPlayer.setMediaSource(tsProgressiveFactory.createMediaSource(item))
        } else {
            exoPlayer.setMediaItem(item)
        }
        exoPlayer.setPlayWhenReady(playWhenReady)
        exoPlayer.prepare()
        // Replaces the optimistic values with whatever the player reports straight after prepare.
        syncPlaybackSnapshot()
    }

    /** Source factory for raw MPEG-TS live pulls; reused across prepares. */
    private val tsProgressiveFactory: ProgressiveMediaSource.Factory by lazy {
        // Built lazily on the first live raw TS prepare and reused after that. It sends the Cronet
        // playback headers, with 65 s connect and read timeouts.
        val dsFactory = CronetDataSource.Factory(cronet.engine, cronet.executor)
            .setDefaultRequestProperties(cronet.playbackHttpHeaders)
            .setConnectionTimeoutMs(65_000)
            .setReadTimeoutMs(65_000)
        ProgressiveMediaSource.Factory(dsFactory)
    }

    /**
     * Lets callers force a fresh snapshot between the 250 ms ticks.
     */
    override fun refreshPlaybackCache() {
        syncPlaybackSnapshot()
    }

    override fun play() {
        if (released) return
        exoPlayer.play()
    }

    override fun pause() {
        if (released) return
        // Pausing is ignored while live. play() is not gated this way.
        if (!isLive) exoPlayer.pause()
    }

    /**
     * Scrub seeks are merged: at most one seek is in flight, and only the newest waiting target is
     * kept.
     */
    private var scrubbing = false
    private var scrubSeekInFlight = false
    private var pendingScrubTargetMs: Long? = null

    /**
     * Turning scrubbing on switches to CLOSEST_SYNC seeking. Turning it off flushes the newest
     * waiting target, clears the in-flight flag and restores DEFAULT seek parameters. Live
     * sessions and repeated calls with the same value are ignored.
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

    override fun seekTo(positionMs: Long) {
        if (released || isLive) return
        exoPlayer.seekTo(positionMs)
    }

    /**
     * For example, targets of 10 s, 12 s and 15 s in quick succession seek to 10 s, keep 15 s
     * waiting (12 s is replaced), and then seek to 15 s when onPositionDiscontinuity reports the
     * first seek. Outside scrubbing mode every target seeks at once.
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
     * The snapshot is refreshed at once, so isPlaying and playbackState reflect the change without
     * waiting for the ticker.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (released) return
        exoPlayer.setPlayWhenReady(playWhenReady)
        if (playWhenReady) exoPlayer.play() else exoPlayer.pause()
        syncPlaybackSnapshot()
    }

    override fun setVolume(volume: Float) {
        if (released) return
        exoPlayer.setVolume(volume)
    }

    override fun setPlaybackSpeed(speed: Float) {
        if (released) return
        exoPlayer.setPlaybackSpeed(speed)
    }

    override fun setVodSessionStartPosition(positionMs: Long) {
        // Negative values are clamped to 0. The recovery paths set it back to 0 when they give up
        // the resume position.
        vodSessionStartPositionMs = positionMs.coerceAtLeast(0L)
    }

    /**
     * Only aborts the open HTTP connection and refreshes the snapshot. The player itself is not
     * stopped here.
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
     * The order matters. The abort has to come before released is set, because it checks that
     * flag. Setting the flag before removeCallbacks makes any run that is already queued exit.
     * Listeners are removed before the player is released.
     */
    override fun release() {
        if (released) return
        abortActiveHttpConnection("release")
        released = true
        Log.i(TAG, "release")
        mainHandler.removeCallbacks(positionTicker)
        mainHandler.removeCallbacks(liveOffsetProofLogger)
        mainHandler.removeCallbacks(liveStallWatchdog)
        exoPlayer.removeListener(this)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        exoPlayer.release()
        listeners.clear()
    }

    /**
     * A null surface clears the video output.
     */
    override fun setVideoSurface(surface: Surface?) {
        if (released) return
        if (surface != null) {
            exoPlayer.setVideoSurface(surface)
        } else {
            exoPlayer.clearVideoSurface()
        }
    }

    override fun setVideoSurfaceSize(width: Int, height: Int) {
        // No-op.
    }

    override fun seekToLiveEdge() {
        // No-op; live stalls are handled by liveStallWatchdog.
    }

    /**
     * When any text track is selected, text is disabled. Otherwise the first subtitle track in
     * flattened order is selected.
     */
    override fun toggleSubtitles() {
        if (released) return
        if (isSubtitleEnabled) setSubtitleTrack(-1) else setSubtitleTrack(0)
    }

    override fun addListener(listener: IPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: IPlayerListener) {
        listeners.remove(listener)
    }

    /**
     * After release these getters return idle, not playing, position 0, duration -1 and buffered
     * 0, without touching the player.
     */
    override val playbackState: Int
        get() = if (released) Player.STATE_IDLE else _cachedPlaybackState

    override val isPlaying: Boolean
        get() = if (released) false else _cachedIsPlaying

    override val isReady: Boolean
        get() = !released && _cachedPlaybackState == Player.STATE_READY

    override val currentPosition: Long
        get() = if (released) 0L else _cachedCurrentPosition

    override val duration: Long
        get() = if (released) -1L else _cachedDuration

    override val bufferedPosition: Long
        get() = if (released) 0L else _cachedBufferedPosition

    /**
     * Not gated on released. It returns whatever the last snapshot held.
     */
    override fun currentLiveOffsetMs(): Long = _cachedLiveOffsetMs

    /**
     * For example, position 30 000 and buffered 34 000 give 4000 ms ahead. With a 5000 ms playback
     * threshold, a player that wants to play but is not playing counts as starved. Positions above
     * 24 hours count as unreliable and give -1 ahead, which also counts as starved. An unknown
     * window length reports 60 000.
     */
    override fun hlsDebugSnapshot(bufferForPlaybackMs: Int): HlsDebugSnapshot {
        if (released || !isLive) {
            return HlsDebugSnapshot(-1L, -1L, 0L, 60_000L, false, false, Player.STATE_IDLE, bufferForPlaybackMs, false)
        }
        val pos = _cachedCurrentPosition
        val buf = _cachedBufferedPosition
        val aheadMs = if (pos >= 0 && buf >= 0 && pos <= 86_400_000L && buf <= 86_400_000L) {
            (buf - pos).coerceAtLeast(0L)
        } else {
            -1L
        }
        val windowMs = if (_cachedWindowDurationMs > 0L) _cachedWindowDurationMs else 60_000L
        val starved = _cachedPlayWhenReady && !_cachedIsPlaying && (aheadMs < 0L || aheadMs < bufferForPlaybackMs)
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
     * Returns the buffer ahead in seconds. For example, position 10 000 and buffered 14 500 give
     * 4.5. Out-of-range positions give -1.0, and null is returned after release.
     */
    override fun getCacheInfo(): CacheInfo?
        {
            if (released) return null
            val pos = _cachedCurrentPosition
            val buf = _cachedBufferedPosition
            if (pos < 0 || buf < 0 || pos > 86_400_000L || buf > 86_400_000L) {
                return CacheInfo(-1.0, null)
            }
            val aheadMs = (buf - pos).coerceAtLeast(0L)
            return CacheInfo(aheadMs / 1000.0, null)
        }

    /**
     * Uses the first selected audio track's label, then its language, then "Audio n", where n is
     * its index inside its group.
     */
    override val selectedAudioTrackName: String?
        get() {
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
     * Lists audio tracks in the same group-then-index order that setAudioTrack counts in. A track
     * with no name is labelled by its position in the whole list.
     */
    override val audioTracks: List<AudioTrackInfo>
        get() {
            if (released) return emptyList()
            val list = mutableListOf<AudioTrackInfo>()
            for (group in exoPlayer.currentTracks.groups) {
                if (group.type != C.TRACK_TYPE_AUDIO) continue
                for (i in 0 until group.length) {
                    val fmt = group.getTrackFormat(i)
                    list.add(
                        AudioTrackInfo(
                            "${group.type}:$i",
                            fmt.language ?: "und",
                            fmt.label ?: fmt.language ?: "Audio ${list.size + 1}",
                            group.isTrackSelected(i)
                        )
                    )
                }
            }
            return list
        }

    /**
     * Counts across audio groups in the order audioTracks lists them. The override replaces any
     * earlier audio override. An index past the end changes nothing.
     */
    override fun setAudioTrack(trackId: Int) {
        if (released) return
        // trackId is the flattened index across all audio track groups
        var currentIdx = 0
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            for (i in 0 until group.length) {
                if (currentIdx == trackId) {
                    val override = androidx.media3.common.TrackSelectionOverride(group.mediaTrackGroup, i)
                    trackSelector.setParameters(
                        trackSelector.parameters.buildUpon()
                            .setOverrideForType(override)
                            .build()
                    )
                    return
                }
                currentIdx++
            }
        }
    }

    /**
     * For example, with 3 tracks and index 1 selected it switches to 2. Index 2 wraps to 0, and no
     * selection (-1) also gives 0. The label returned comes from the list read before switching.
     */
    override fun cycleAudioTrack(): String? {
        if (released) return null
        val tracks = audioTracks
        if (tracks.size <= 1) return selectedAudioTrackName
        val currentIdx = tracks.indexOfFirst { it.isSelected }
        val nextIdx = (currentIdx + 1) % tracks.size
        setAudioTrack(nextIdx)
        return tracks[nextIdx].label
    }

    /**
     * Counts every audio track across all groups, not only the groups that have a selection.
     */
    override fun hasMultipleAudioTracks(): Boolean {
        if (released) return false
        var count = 0
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type == C.TRACK_TYPE_AUDIO) count += group.length
        }
        return count > 1
    }

    /**
     * Marks a track as forced when its selection flags include SELECTION_FLAG_FORCED.
     */
    override val subtitleTracks: List<SubtitleTrackInfo>
        get() {
            if (released) return emptyList()
            val list = mutableListOf<SubtitleTrackInfo>()
            for (group in exoPlayer.currentTracks.groups) {
                if (group.type != C.TRACK_TYPE_TEXT) continue
                for (i in 0 until group.length) {
                    val fmt = group.getTrackFormat(i)
                    list.add(
                        SubtitleTrackInfo(
                            "${group.type}:$i",
                            fmt.language ?: "und",
                            fmt.label ?: fmt.language ?: "Track ${list.size + 1}",
                            group.isTrackSelected(i),
                            (fmt.selectionFlags and C.SELECTION_FLAG_FORCED) != 0
                        )
                    )
                }
            }
            return list
        }

    /**
     * A negative index disables the text track type. Otherwise text is enabled first and then the
     * track at the flattened index is overridden. An out-of-range index leaves text enabled with
     * no override.
     */
    override fun setSubtitleTrack(index: Int) {
        if (released) return
        if (index < 0) {
            trackSelector.setParameters(
                trackSelector.parameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build()
            )
            return
        }

        trackSelector.setParameters(
            trackSelector.parameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .build()
        )

        var currentIdx = 0
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_TEXT) continue
            for (i in 0 until group.length) {
                if (currentIdx == index) {
                    val override = androidx.media3.common.TrackSelectionOverride(
                        group.mediaTrackGroup, i
                    )
                    trackSelector.setParameters(
                        trackSelector.parameters.buildUpon()
                            .setOverrideForType(override)
                            .build()
                    )
                    return
                }
                currentIdx++
            }
        }
    }

    /**
     * True as soon as any text group has at least one track. Empty tracks give false.
     */
    override fun hasSubtitles(): Boolean {
        if (released) return false
        val groups = exoPlayer.currentTracks.groups
        if (groups.isEmpty()) return false
        for (group in groups) {
            if (group.type == C.TRACK_TYPE_TEXT && group.length > 0) return true
        }
        return false
    }

    /**
     * True when any track in any text group is selected.
     */
    override val isSubtitleEnabled: Boolean
        get() {
            if (released) return false
            val groups = exoPlayer.currentTracks.groups
            if (groups.isEmpty()) return false
            return groups.any { group ->
                group.type == C.TRACK_TYPE_TEXT && (0 until group.length).any { group.isTrackSelected(it) }
            }
        }

    override fun getPlayerType(): PlayerType = pathCode.playerType

    /** True while audio output advanced within the last ACTIVE_AUDIO_OUTPUT_WINDOW_MS. */
    override fun hasActiveAudioOutput(): Boolean {
        // Reads the player's isPlaying directly rather than the cache. For example, a last advance
        // 2500 ms ago gives true and 3500 ms gives false. A timestamp of 0 gives false.
        if (released || !exoPlayer.isPlaying) return false
        val lastAdvance = lastAudioAdvanceElapsedMs
        if (lastAdvance <= 0L) return false
        val elapsed = android.os.SystemClock.elapsedRealtime() - lastAdvance
        return elapsed <= 3000L
    }

    /**
     * Returns the wrapped player itself, so calls made on it bypass this class's released checks
     * and cached state.
     */
    override fun getUnderlyingPlayer(): Any
        = exoPlayer

    /**
     * Takes effect at the next prepare(), where the requested URL is rewritten.
     */
    override fun setPrefer247Ts(enabled: Boolean) {
        prefer247Ts = enabled
    }

    @Volatile
    private var prefer247Ts = false

    /** Set once by release(); calls are ignored afterwards. */
    @Volatile
    private var released = false

    /**
     * The notification is posted to the main thread and dropped if release() has run by the time
     * it executes.
     */
    private fun notifyVodSeekAbandoned(reason: String) {
        mainHandler.post {
            if (released) return@post
            listeners.forEach { it.onVodSeekAbandoned(reason) }
        }
    }

    /**
     * The snapshot is taken first, then the first-ready metric, the live watchdog reset, and the
     * pending recovery seek. Listeners are called last: the state change, then onReady on READY.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        syncPlaybackSnapshot()
        val posMs = exoPlayer.currentPosition
        val bufMs = exoPlayer.bufferedPosition
        val durMs = if (exoPlayer.duration == C.TIME_UNSET) -1L else exoPlayer.duration
        val liveOff = if (exoPlayer.currentLiveOffset != C.TIME_UNSET) exoPlayer.currentLiveOffset else -1L
        agentLog(
            "H3",
            "SeriesPlayer.kt:onPlaybackStateChanged",
            "playback state changed",
            "\"state\":$playbackState,\"isLive\":$isLive,\"isPlaying\":${exoPlayer.isPlaying},\"playWhenReady\":${exoPlayer.playWhenReady},\"posMs\":$posMs,\"bufferedMs\":$bufMs,\"durationMs\":$durMs,\"liveOffsetMs\":$liveOff",
        )
        if (playbackState == Player.STATE_READY && metrics.firstReadyMs == 0L) {
            metrics.firstReadyMs = android.os.SystemClock.elapsedRealtime()
            Log.d(TAG, "STATE_READY ttp=${metrics.timeToReadyMs}ms")
        }
        if (isLive && playbackState == Player.STATE_READY) {
            val recovered = liveWatchdogReprepareCount > 0 || liveWatchdogRemintRequested
            resetLiveStallWatchdog(recovered = recovered)
        }
        // The seek is posted rather than made inside the callback, and the field is cleared first
        // so one recovery resumes only once. For example, pending 120 000 becomes a seekTo(120
        // 000) after READY.
        if (playbackState == Player.STATE_READY && pendingSeekAfterRecoveryMs > 0L) {
            val resumeMs = pendingSeekAfterRecoveryMs
            pendingSeekAfterRecoveryMs = 0L
            mainHandler.post {
                if (released) return@post
                Log.d(TAG, "VOD seek recovery: seekTo ${resumeMs}ms")
                exoPlayer.seekTo(resumeMs)
            }
        }
        listeners.forEach { it.onPlaybackStateChanged(playbackState) }
        if (playbackState == Player.STATE_READY) {
            listeners.forEach { it.onReady() }
        }
    }

    /**
     * Refreshes the snapshot, logs the error, and reports it to the shared CronetManager instance
     * rather than the injected one. The error is then routed to the VOD or live recovery chain. It
     * is published to playbackError and listeners only when no recovery step takes over.
     */
    override fun onPlayerError(error: PlaybackException) {
        syncPlaybackSnapshot()
        val opCode = error.errorCode
        Log.e(TAG, "onPlayerError: ${error.errorCodeName} (code=$opCode)", error)
        val liveOff = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
        agentLog(
            "H5",
            "SeriesPlayer.kt:onPlayerError",
            "player error",
            "\"code\":$opCode,\"codeName\":\"${error.errorCodeName}\",\"isLive\":$isLive,\"retried\":$retriedForError,\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"liveOffsetMs\":$liveOff",
        )
        CronetManager.instance.notifyResolveFailure("${error.errorCodeName} ${error.message} ${error.cause?.message}")

        // The diagnosis is built and stored as lastVodFailureSummary before recovery is tried.
        // Seek recovery runs first, then the one-time legacy retry.
        if (!isLive) {
            lastVodFailureSummary = null
            val diag = VodPlaybackFailureDiagnostics.analyze(
                context,
                error,
                lastUrl,
                exoPlayer.currentPosition,
                retriedForError,
                metrics.firstFrameMs > 0L,
                audioTracks,
            )
            // A URL that cannot be parsed gives a null host instead of throwing.
            val host = lastUrl?.let { u -> runCatching { java.net.URI(u).host }.getOrNull() }
            VodPlaybackFailureDiagnostics.log(diag, null, host)
            lastVodFailureSummary = VodPlaybackFailureDiagnostics.formatForAcs(diag)
            if (attemptVodSeekRecovery(error, diag)) return
            if (attemptLegacyLiveRetry(error, opCode)) return
            // Set only when no recovery took over. prepare() clears it.
            _playbackError = error
            listeners.forEach { it.onPlayerError(error) }
            return
        }

        // Live errors try only the HLS re-prepare. Anything else is reported straight away.
        if (attemptRecoverableHlsLiveReprepare(error)) return

        _playbackError = error
        listeners.forEach { it.onPlayerError(error) }
    }

    @Volatile
    private var _playbackError: Exception? = null
    override val playbackError: Exception?
        get() = _playbackError

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        syncPlaybackSnapshot()
        if (videoSize.width > 0 && videoSize.height > 0) {
            // Gives the display aspect ratio. For example, 1440×1080 with a pixel ratio of 1.333
            // gives about 1.78. Zero sizes are skipped, which also avoids dividing by zero.
            val ratio = videoSize.width.toDouble() * videoSize.pixelWidthHeightRatio / videoSize.height
            listeners.forEach { it.onVideoAspectChanged(ratio) }
        }
    }

    override fun onRenderedFirstFrame() {
        // The metric is stamped once per prepare, but listeners are told about every rendered
        // first frame.
        if (metrics.firstFrameMs == 0L) {
            metrics.firstFrameMs = android.os.SystemClock.elapsedRealtime()
            Log.d(TAG, "first frame ttff=${metrics.timeToFirstFrameMs}ms")
            val ttffMs = metrics.timeToFirstFrameMs
            val state = exoPlayer.playbackState
            val posMs = exoPlayer.currentPosition
            val bufMs = exoPlayer.bufferedPosition
            agentLog(
                "H4",
                "SeriesPlayer.kt:onRenderedFirstFrame",
                "first frame rendered",
                "\"ttffMs\":$ttffMs,\"state\":$state,\"posMs\":$posMs,\"bufferedMs\":$bufMs",
            )
        }
        listeners.forEach { it.onRenderedFirstFrame() }
    }

    override fun onTracksChanged(tracks: Tracks) {
        // The snapshot is refreshed so the cached bitrate follows the newly selected video track.
        syncPlaybackSnapshot()
        listeners.forEach { it.onTracksChanged() }
    }

    override fun onCues(cueGroup: CueGroup) {
        if (released) return

        // Join the non-empty trimmed cue texts line by line; null when there is none.
        val text = buildString {
            // For example, cues "  Hi ", "" and "there" give "Hi\nthere". If every cue is empty,
            // listeners get null.
            for (cue in cueGroup.cues) {
                val line = cue.text?.toString()?.trim()
                if (!line.isNullOrEmpty()) {
                    if (isNotEmpty()) append('\n')
                    append(line)
                }
            }
        }.takeIf { it.isNotEmpty() }

        listeners.forEach { it.onSubtitleTextUpdated(text) }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        syncPlaybackSnapshot()
        // Zeroing the timestamp makes hasActiveAudioOutput return false until the next
        // audio-advance event after playback restarts.
        if (!isPlaying) lastAudioAdvanceElapsedMs = 0L
        val state = exoPlayer.playbackState
        val posMs = exoPlayer.currentPosition
        val bufMs = exoPlayer.bufferedPosition
        val liveOff = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) -1L else exoPlayer.currentLiveOffset
        agentLog(
            "H2",
            "SeriesPlayer.kt:onIsPlayingChanged",
            "isPlaying changed",
            "\"isPlaying\":$isPlaying,\"state\":$state,\"posMs\":$posMs,\"bufferedMs\":$bufMs,\"liveOffsetMs\":$liveOff",
        )
        listeners.forEach { it.onIsPlayingChanged(isPlaying) }
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        syncPlaybackSnapshot()
        // When a scrub seek lands, the newest waiting target is sent next. If none is waiting, the
        // in-flight flag is cleared so the next scrubSeekTo seeks at once.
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

    override fun onMediaItemTransition(mediaItem: androidx.media3.common.MediaItem?, reason: Int) {
        syncPlaybackSnapshot()
        // onFileLoaded is only sent when the transition has a non-null item.
        if (mediaItem != null) listeners.forEach { it.onFileLoaded() }
    }

    /**
     * Timeline changes need no handling here, because the ticker picks up the new live window
     * length within 250 ms.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    /** VOD debug readouts. */
    fun vodDebugEstBitrateBytesPerSec(): Long = _cachedBitrateBytesPerSec
    /**
     * Converts the bits/s estimate to bytes/s. For example, 8 000 000 gives 1 000 000. It returns
     * 0 until the first positive estimate arrives.
     */
    fun vodDebugMeasuredBitrateBytesPerSec(): Long =
        if (lastBandwidthEstimateBps > 0L) (lastBandwidthEstimateBps / 8L).coerceAtLeast(1L) else 0L
    /**
     * Reads the tracks fresh each time, while vodDebugEstBitrateBytesPerSec returns the value
     * cached at the last snapshot.
     */
    fun vodDebugVideoTrackBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()
    fun vodDebugDroppedFrames(): Long = droppedVideoFrameCount
    fun vodDebugPlaybackSpeed(): Float =
        if (released) 1f else exoPlayer.playbackParameters.speed
    /**
     * The recovery counter and its maximum reset to 0 of 3 at every prepare().
     */
    fun vodDebugRecoveryAttempt(): Int = vodCacheSeekRetryCount
    fun vodDebugRecoveryMax(): Int = maxVodCacheSeekRetries

    /**
     * Watchdog timing works like this: with 2 s ticks and a 10 s stall threshold, the first
     * re-prepare comes after about 10 to 12 s frozen. Three re-prepares then come before any
     * remint, and remints are spaced at least 15 s apart.
     */
    companion object {
        private const val TAG = "SeriesPlayer"
        private const val LIVE_OFFSET_PROOF_TAG = "LiveOffsetProof"
        private const val LIVE_OFFSET_PROOF_INTERVAL_MS = 5000L
        private const val LIVE_DIAG_TAG = "LiveDiag"
        private const val LIVE_WATCHDOG_INTERVAL_MS = 2000L
        private const val LIVE_WATCHDOG_STALL_MS = 10_000L
        private const val LIVE_WATCHDOG_REMINT_COOLDOWN_MS = 15_000L
        private const val LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT = 3
        private const val ACTIVE_AUDIO_OUTPUT_WINDOW_MS = 3000L
    }
}
