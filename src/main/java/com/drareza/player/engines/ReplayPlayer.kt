/*
 * Wraps a Media3 ExoPlayer as a PathPlayerEngine. prepare() picks a media source for a URL, resets
 * per-session recovery state and starts loading. Player.Listener callbacks refresh a set of
 * @Volatile cached fields that the getters read instead of querying the player. A 250 ms
 * main-looper ticker and every player callback call syncPlaybackSnapshot, so between callbacks the
 * cache is at most about one tick old. Player errors run through a chain of one-shot recoveries
 * (seek retry, CDN-only re-prepare, restart from zero, single legacy retry, or for live a seek to
 * the default position) before the error is stored and forwarded to the registered
 * IPlayerListeners. After release(), most public methods return early or report idle defaults.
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
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import java.net.URI

/**
 * The injected exoPlayer is owned from here on: release() calls exoPlayer.release(), so callers
 * must not reuse it afterwards. liveHlsMediaSourceFactory is dereferenced with !! on the HLS
 * branches, so those branches need it to be non-null.
 */
@OptIn(UnstableApi::class)
class ReplayPlayer(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val trackSelector: DefaultTrackSelector,
    private val cronet: CronetManager,
    private val liveHlsMediaSourceFactory: HlsMediaSource.Factory? = null,
) : PathPlayerEngine, Player.Listener {

    /**
     * Main-looper handler for the periodic runnables, for listener notifications posted from
     * recovery paths and for deferred recovery seeks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Listeners are called in the order they were added. Duplicates are not filtered, so adding
     * the same listener twice delivers each event twice.
     */
    private val listeners = mutableListOf<IPlayerListener>()

    /**
     * When true, pause, seekTo and scrubbing are ignored, the stall watchdog and live offset cache
     * apply, and errors take the HLS re-prepare path instead of the VOD chain.
     */
    private var isLive = false
    /**
     * Set once by release(). Every runnable and posted block checks it first, so work queued
     * before release does nothing afterwards.
     */
    @Volatile private var released = false

    @Volatile private var _cachedPlaybackState = Player.STATE_IDLE
    @Volatile private var _cachedIsPlaying = false
    @Volatile private var _playbackError: Exception? = null
    @Volatile private var _cachedDuration = -1L
    @Volatile private var _cachedLiveOffsetMs = -1L
    @Volatile private var _cachedCurrentPosition = 0L
    @Volatile private var _cachedBufferedPosition = 0L
    /**
     * Seeded with the same 312_500 bytes/s fallback used by selectedVideoBitrateBytesPerSec, until
     * the first sync replaces it.
     */
    @Volatile private var _cachedBitrateBytesPerSec = 312_500L
    @Volatile private var _cachedPlayWhenReady = false
    @Volatile private var _cachedWindowDurationMs = -1L
    /**
     * The URL actually prepared, after any .ts rewrite. Every recovery path re-prepares from it
     * and declines while it is null.
     */
    @Volatile private var lastUrl: String? = null
    /**
     * Lets attemptLegacyLiveRetry fire once per prepare(); prepare() clears it.
     */
    @Volatile private var retriedForError = false
    /**
     * When true, prepare() rewrites the requested URL through to247TsUrl. It takes effect on the
     * next prepare, not on the stream already loaded.
     */
    @Volatile private var prefer247Ts = false
    /**
     * Scrubbing state. scrubbing mirrors setScrubbingMode, scrubSeekInFlight marks a seek still
     * waiting for its SEEK discontinuity, and pendingScrubTargetMs keeps only the newest target
     * requested in the meantime.
     */
    private var scrubbing = false
    private var scrubSeekInFlight = false
    private var pendingScrubTargetMs: Long? = null
    /**
     * Cap on plain re-prepare-and-seek attempts in attemptVodSeekRecovery before it hands over to
     * the CDN-only re-prepare.
     */
    private val maxVodCacheSeekRetries = 3

    /**
     * Formatted diagnostics of the most recent VOD error. It is cleared by prepare() and again at
     * the start of each VOD error.
     */
    override var lastVodFailureSummary: String? = null

    override val metrics = PlaybackMetrics()
    override val pathCode: MintPathCode = MintPathCode.fromDigit(4)!!

    /**
     * Analytics hooks feed three values kept outside the snapshot: the last time audio output
     * advanced (for hasActiveAudioOutput), the running dropped-frame total and the latest
     * bandwidth estimate.
     */
    private val analyticsListener = object : AnalyticsListener {
        override fun onAudioPositionAdvancing(
            eventTime: EventTime,
            playoutStartSystemTimeMs: Long,
        ) {
            lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
        }

        override fun onDroppedVideoFrames(eventTime: EventTime, droppedFrames: Int, elapsedMs: Long) {
            // Adds to a total that prepare() resets only when the URL changes, so re-prepares of
            // the same stream keep accumulating.
            if (droppedFrames > 0) droppedVideoFrameCount += droppedFrames
        }

        override fun onBandwidthEstimate(
            eventTime: EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long,
        ) {
            // Non-positive estimates are ignored so the last good value stays.
            // vodDebugMeasuredBitrateBytesPerSec converts it to bytes.
            if (bitrateEstimate > 0L) lastBandwidthEstimateBps = bitrateEstimate
        }
    }

    /**
     * Refreshes the snapshot every 250 ms on the main looper until release. It also keeps
     * lastAudioAdvanceElapsedMs fresh. Once the analytics callback has set it at least once, any
     * tick where the player is playing and the position moved counts as audio advancing; for
     * example, 10_000 → 10_250 ms while playing bumps it to now.
     */
    private val positionTicker = object : Runnable {
        override fun run() {
            if (released) return
            // Read before the sync so the comparison below can tell whether this tick moved the
            // position.
            val previousPosition = _cachedCurrentPosition
            syncPlaybackSnapshot()
            if (lastAudioAdvanceElapsedMs > 0L && _cachedIsPlaying && _cachedCurrentPosition != previousPosition) {
                lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
            }
            mainHandler.postDelayed(this, 250L)
        }
    }
    /**
     * Time of the last LiveOffsetProof log line; limits that log to one line per
     * LIVE_OFFSET_PROOF_INTERVAL_MS.
     */
    private var lastLiveOffsetProofMs = 0L
    /**
     * Position to seek to once the re-prepared item reaches READY. 0 means no seek, so a failure
     * at position 0 simply restarts from the beginning.
     */
    @Volatile private var pendingSeekAfterRecoveryMs: Long = 0L
    /**
     * Per-prepare recovery bookkeeping, all cleared by prepare(): the seek-retry count and the
     * one-shot flags for the CDN-only re-prepare and for the restart from zero.
     */
    @Volatile private var vodCacheSeekRetryCount = 0
    @Volatile private var cdnRePrepareAttempted = false
    @Volatile private var vodRestartFromZeroAttempted = false
    /**
     * Clamped to ≥0 by setVodSessionStartPosition; the paths that abandon a seek set it back to 0.
     */
    @Volatile private var vodSessionStartPositionMs = 0L
    /**
     * Stays 0 until the first onAudioPositionAdvancing after prepare(); hasActiveAudioOutput
     * treats 0 as no audio.
     */
    @Volatile private var lastAudioAdvanceElapsedMs = 0L
    @Volatile private var lastBandwidthEstimateBps = 0L
    @Volatile private var droppedVideoFrameCount = 0L

    /**
     * Live error path. If the error code, or any cause, is a behind-live-window, stuck-playlist or
     * reset-playlist failure, it jumps to the default position and prepares again. There is no
     * attempt counter here, so the same error recurring triggers it each time.
     */
    private fun attemptRecoverableHlsLiveReprepare(error: PlaybackException): Boolean {
        val name = recoverableHlsExceptionName(error) ?: return false
        return try {
            Log.w(TAG, "recoverable HLS $name — seekToDefaultPosition + prepare")
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "recoverable HLS re-prepare failed ($name)", e)
            false
        }
    }

    /**
     * Checks the error code first, then walks the cause chain from the outermost cause inward and
     * returns the name of the first recognised exception. Null means the error is not recoverable
     * here. For example, a source error wrapping an IOException that wraps a
     * PlaylistStuckException yields PlaylistStuckException.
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

    /**
     * Single retry per prepare for non-live errors the VOD chain declined: behind-live-window, or
     * any code in Media3's 2000–2999 IO range. Behind-live-window only seeks to the default
     * position. Other IO errors rebuild the item from lastUrl and prepare, remembering the
     * position so onPlaybackStateChanged seeks back on READY.
     */
    private fun attemptLegacyLiveRetry(error: PlaybackException, code: Int): Boolean {
        val isBehindLiveWindow = code == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW
        val isRecoverable = isBehindLiveWindow || code in 2000..2999
        // retriedForError is set before the attempt, so a re-prepare that throws still uses up the
        // one retry.
        if (!isRecoverable || retriedForError || lastUrl == null) return false
        retriedForError = true
        Log.w(TAG, "legacy recoverable error ${error.errorCodeName} — retrying once")
        return try {
            if (isBehindLiveWindow) {
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
            } else {
                // Takes the largest of the player's position, the cached position and 0, so a
                // reset or negative player value does not lose the resume point.
                val resumeMs = maxOf(exoPlayer.currentPosition, _cachedCurrentPosition, 0L)
                // Live HLS resumes at its default position, so only other URLs get a resume seek,
                // and only when the position is past 0.
                if (!isNetworkLiveHls(lastUrl!!) && resumeMs > 0) {
                    pendingSeekAfterRecoveryMs = resumeMs
                }
                val mediaItem = buildMediaItem(lastUrl!!)
                if (isNetworkLiveHls(lastUrl!!)) {
                    exoPlayer.setMediaSource(liveHlsMediaSourceFactory!!.createMediaSource(mediaItem))
                } else {
                    exoPlayer.setMediaItem(mediaItem)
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
     * First VOD recovery step, called from onPlayerError. Container-parse errors past position 0
     * go straight to a restart from 0. Other parse, read-position or IO errors re-prepare the same
     * URL and seek back to the failed position, up to maxVodCacheSeekRetries times per prepare,
     * then hand over to the CDN-only fallback. For example, an IO error at 95_000 ms re-prepares
     * with a pending seek of 95_000; the fourth such error calls attemptVodCdnOnlyFallback with
     * 95_000.
     */
    private fun attemptVodSeekRecovery(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        if (isLive || lastUrl == null) return false
        val failedPosition = maxOf(exoPlayer.currentPosition, _cachedCurrentPosition, 0L)
        val code = error.errorCode
        val isSeekCacheMiss = code == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            code == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val isRecoverable = isSeekCacheMiss ||
            code == PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE ||
            code in 2000..2999
        if (!isRecoverable) return false
        // A parse failure past position 0 is not retried at the same spot. At exactly 0 it falls
        // through to the normal retry below.
        if (isSeekCacheMiss && failedPosition > 0L) {
            return attemptVodRestartFromZero(error, vodDiag)
        }
        if (vodCacheSeekRetryCount >= maxVodCacheSeekRetries) {
            // abandonSeek is false here, so once the CDN re-prepare has been used this returns
            // false and the error moves on to attemptLegacyLiveRetry.
            return attemptVodCdnOnlyFallback(failedPosition, failedPosition, error, abandonSeek = false)
        }
        vodCacheSeekRetryCount++
        val resumeMs = maxOf(failedPosition, 0L)
        // Consumed by onPlaybackStateChanged when the new item reaches READY.
        pendingSeekAfterRecoveryMs = resumeMs
        return try {
            Log.w(
                TAG,
                "VOD seek recovery attempt=$vodCacheSeekRetryCount/$maxVodCacheSeekRetries " +
                    "seekMs=$resumeMs code=${error.errorCodeName}",
            )
            val mediaItem = buildMediaItem(lastUrl!!)
            exoPlayer.setMediaItem(mediaItem)
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "VOD seek recovery failed", e)
            // Cleared so a later READY does not seek on behalf of an attempt that never started.
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    /**
     * One-shot re-prepare of lastUrl per prepare. With abandonSeek it starts from 0, marks the
     * restart as used and tells listeners the seek was abandoned; without it, playback resumes at
     * resumeMs. If the re-prepare has already run, abandonSeek calls fall through to
     * attemptVodRestartFromZero and other calls return false.
     */
    private fun attemptVodCdnOnlyFallback(
        resumeMs: Long,
        failedPosMs: Long,
        error: PlaybackException,
        abandonSeek: Boolean,
    ): Boolean {
        if (cdnRePrepareAttempted) {
            return if (abandonSeek) attemptVodRestartFromZero(error, null) else false
        }
        val url = lastUrl ?: return false
        // The flag is set before the attempt, so a prepare that throws still consumes it.
        cdnRePrepareAttempted = true
        val seekMs = if (abandonSeek) 0L else maxOf(resumeMs, 0L)
        pendingSeekAfterRecoveryMs = seekMs
        if (abandonSeek) {
            vodSessionStartPositionMs = 0L
            vodRestartFromZeroAttempted = true
            notifyVodSeekAbandoned("cdn_only_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs")
        }
        Log.w(
            TAG,
            "VOD CDN-only fallback: re-prepare seekMs=$seekMs (abandonSeek=$abandonSeek) failedPosMs=$failedPosMs code=${error.errorCodeName}",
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
     * Posted to the main looper so listeners hear it there, and dropped if release() runs first.
     */
    private fun notifyVodSeekAbandoned(reason: String) {
        mainHandler.post {
            if (released) return@post
            listeners.forEach { it.onVodSeekAbandoned(reason) }
        }
    }

    /**
     * Runs once per prepare, and only for container-parse failures past position 0. It re-prepares
     * lastUrl with no pending seek so playback starts over, and tells listeners why. When any
     * condition fails it returns false before changing any state.
     */
    private fun attemptVodRestartFromZero(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        if (vodRestartFromZeroAttempted) return false
        val code = error.errorCode
        val isParseFailure = code == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED ||
            code == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        val failedPos = maxOf(exoPlayer.currentPosition, _cachedCurrentPosition, 0L)
        if (!isParseFailure || failedPos <= 0L) return false
        val url = lastUrl ?: return false
        vodRestartFromZeroAttempted = true
        // Zeroing the pending seek is what makes playback start at 0; a value left by an earlier
        // retry would otherwise be applied on READY.
        pendingSeekAfterRecoveryMs = 0L
        vodSessionStartPositionMs = 0L
        notifyVodSeekAbandoned(
            "restart_from_zero code=${error.errorCodeName} failedPosMs=$failedPos reason=${vodDiag?.reason}",
        )
        Log.w(
            TAG,
            "VOD restart from 0 after seek parse failure code=${error.errorCodeName} failedPosMs=$failedPos",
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
     * Builds every media item from the URI alone; the caller chooses which media source wraps it.
     */
    private fun buildMediaItem(url: String): MediaItem {
        // #region agent log
        agentLog(
            "H1",
            "ReplayPlayer.kt:buildMediaItem",
            "media item fromUri",
            "\"isLive\":$isLive,\"scheme\":\"${url.substringBefore(":", "")}\"",
        )
        // #endregion
        return MediaItem.fromUri(url)
    }

    /**
     * Starts a new session: optional .ts rewrite, reset of every per-session recovery flag and
     * cached field, abort of any open HTTP connection, then source selection and player prepare.
     * The cache is primed to BUFFERING at position 0 so the getters read sensibly before the first
     * callback. The syncPlaybackSnapshot call at the end then overwrites it with the player's real
     * state.
     */
    override fun prepare(requestedUrl: String, playWhenReady: Boolean) {
        if (released) return
        // For example, with prefer247Ts on, …/live/ch.m3u8?t=1 becomes …/live/ch.ts?t=1.
        val effectiveUrl = if (prefer247Ts) to247TsUrl(requestedUrl) else requestedUrl
        if (effectiveUrl != requestedUrl) {
            Log.i(TAG, "247_ts rewrite ${requestedUrl} -> $effectiveUrl")
        }
        Log.i(TAG, "prepare url=$effectiveUrl isLive=$isLive playWhenReady=$playWhenReady")
        // #region agent log
        agentLog(
            "H3",
            "ReplayPlayer.kt:prepare",
            "prepare called",
            "\"isLive\":$isLive,\"scheme\":\"${effectiveUrl.substringBefore(":", "")}\",\"playbackState\":${exoPlayer.playbackState},\"playWhenReady\":${exoPlayer.playWhenReady},\"currentPosMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition}",
        )
        // #endregion
        metrics.prepareStartedMs = SystemClock.elapsedRealtime()
        // Zeroed so onPlaybackStateChanged and onRenderedFirstFrame record the first-ready and
        // first-frame times again for this session.
        metrics.firstReadyMs = 0L
        metrics.firstFrameMs = 0L
        lastAudioAdvanceElapsedMs = 0L
        val previousUrl = lastUrl
        // Stored after the rewrite, so every recovery re-prepare reuses the rewritten URL.
        lastUrl = effectiveUrl
        retriedForError = false
        vodCacheSeekRetryCount = 0
        cdnRePrepareAttempted = false
        vodRestartFromZeroAttempted = false
        pendingSeekAfterRecoveryMs = 0L
        lastVodFailureSummary = null
        // Bandwidth and dropped-frame stats carry over when the same URL is prepared again, and
        // reset for a different URL.
        if (previousUrl == null || previousUrl != effectiveUrl) {
            lastBandwidthEstimateBps = 0L
            droppedVideoFrameCount = 0L
        }
        _playbackError = null
        _cachedPlaybackState = Player.STATE_BUFFERING
        _cachedIsPlaying = false
        _cachedCurrentPosition = 0L
        _cachedDuration = -1L
        _cachedBufferedPosition = 0L
        _cachedLiveOffsetMs = -1L
        _cachedWindowDurationMs = -1L
        _cachedPlayWhenReady = playWhenReady
        // Called before the new source is installed, while the player still holds the previous
        // one.
        abortActiveHttpConnection(reason = "prepare")
        val mediaItem = buildMediaItem(effectiveUrl)
        // Source choice: the live HLS factory when isNetworkLiveHls matches, a Cronet-backed
        // progressive source for raw .ts URLs in live mode, and otherwise the player's default
        // source for the item.
        when {
            isNetworkLiveHls(effectiveUrl) -> {
                Log.i(TAG, "hls source url=$effectiveUrl")
                exoPlayer.setMediaSource(liveHlsMediaSourceFactory!!.createMediaSource(mediaItem))
            }
            isLive && isRawTsUrl(effectiveUrl) -> {
                Log.i(TAG, "live_ts source url=$effectiveUrl")
                exoPlayer.setMediaSource(tsProgressiveFactory.createMediaSource(mediaItem))
            }
            else -> exoPlayer.setMediaItem(mediaItem)
        }
        // playWhenReady is set before prepare so playback starts as soon as the player reaches
        // READY.
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
        syncPlaybackSnapshot()
    }

    /**
     * No-op after release(), which is why release() calls this before setting released.
     */
    private fun abortActiveHttpConnection(reason: String) {
        if (released) return
        VodHttpAbort.abort(exoPlayer, reason, TAG)
    }

    /** Returns bitrate in bytes/sec; 312_500 (2.5 Mbps) is the fallback when the track format has no usable bitrate. */
    private fun byteMathBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    /**
     * Case-insensitive because urlPathNoQuery lowercases, and the query and fragment are ignored;
     * for example, /a/B.M3U8?x=1 matches.
     */
    private fun isHlsM3u8Url(url: String): Boolean {
        val path = urlPathNoQuery(url)
        return path.endsWith(".m3u8")
    }

    private fun isNetworkLiveHls(url: String): Boolean = false

    private fun isRawTsUrl(url: String): Boolean {
        val lower = url.lowercase()
        if (isHlsM3u8Url(url)) return false
        if (lower.contains("/play/hls") || lower.contains("/hls/")) return false
        return lower.contains("/play/ts") || lower.contains("/ts/") || lower.endsWith(".ts")
    }

    /**
     * Splits off the query, forces the path to end in .ts, then reattaches the query. For example,
     * a/b.m3u8?k=1 → a/b.ts?k=1, a/b.TS stays as it is, and a/b → a/b.ts.
     */
    private fun to247TsUrl(url: String): String {
        val q = url.indexOf('?')
        val base = if (q >= 0) url.substring(0, q) else url
        val suffix = if (q >= 0) url.substring(q) else ""
        val rewritten = when {
            base.endsWith(".ts", ignoreCase = true) -> base
            base.endsWith(".m3u8", ignoreCase = true) -> base.dropLast(5) + ".ts"
            else -> "$base.ts"
        }
        return "$rewritten$suffix"
    }

    private fun urlPathNoQuery(url: String): String {
        val lower = url.lowercase()
        return lower.substringBefore('?').substringBefore('#')
    }

    companion object {
        private const val TAG = "ReplayPlayer"

        private const val LIVE_OFFSET_PROOF_TAG = "LiveOffsetProof"
        private const val LIVE_DIAG_TAG = "LiveDiag"
        private const val LIVE_OFFSET_PROOF_INTERVAL_MS = 5_000L
        /**
         * Watchdog tuning: it ticks every 2 s, acts after 10 s without a position change,
         * re-prepares 3 times before asking listeners to remint, and waits at least 15 s between
         * remint requests.
         */
        private const val LIVE_WATCHDOG_INTERVAL_MS = 2_000L
        private const val LIVE_WATCHDOG_STALL_MS = 10_000L
        private const val LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT = 3
        private const val LIVE_WATCHDOG_REMINT_COOLDOWN_MS = 15_000L
        /**
         * How recently audio must have advanced for hasActiveAudioOutput to return true.
         */
        private const val ACTIVE_AUDIO_OUTPUT_WINDOW_MS = 3_000L
    }

    /**
     * When run, it logs the current and target live offset and the positions at most every 5 s,
     * then reschedules itself; it stops once released or not live. It flags the timeline as
     * CORRUPT when the player's position or buffered position is negative.
     */
    private val liveOffsetProofLogger = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            val now = SystemClock.elapsedRealtime()
            if (now - lastLiveOffsetProofMs >= LIVE_OFFSET_PROOF_INTERVAL_MS) {
                lastLiveOffsetProofMs = now
                // C.TIME_UNSET maps to -1 here, as in the snapshot.
                val currentLiveOffsetMs = if (exoPlayer.currentLiveOffset == androidx.media3.common.C.TIME_UNSET) {
                    -1L
                } else {
                    exoPlayer.currentLiveOffset
                }
                val targetLiveOffsetMs = exoPlayer.currentMediaItem
                    ?.liveConfiguration
                    ?.takeIf { it != MediaItem.LiveConfiguration.UNSET }
                    ?.targetOffsetMs
                    ?: -1L
                val timelineHealth = if (
                    exoPlayer.currentPosition >= 0L &&
                    exoPlayer.bufferedPosition >= 0L
                ) {
                    ""
                } else {
                    " | timeline=CORRUPT"
                }
                Log.i(
                    LIVE_OFFSET_PROOF_TAG,
                    "currentLiveOffsetMs=$currentLiveOffsetMs | targetLiveOffsetMs=$targetLiveOffsetMs | " +
                        "currentPositionMs=${exoPlayer.currentPosition} | bufferedPositionMs=${exoPlayer.bufferedPosition}" +
                        timelineHealth,
                )
            }
            mainHandler.postDelayed(this, LIVE_OFFSET_PROOF_INTERVAL_MS)
        }
    }

    /**
     * Watchdog state. An anchor of Long.MIN_VALUE means none is set yet. The since-time marks when
     * the position was first seen at the anchor, or when the last action was taken.
     */
    private var liveStallAnchorPosMs = Long.MIN_VALUE
    private var liveStallSinceElapsedMs = 0L
    private var liveWatchdogReprepareCount = 0
    private var liveWatchdogLastActionElapsedMs = 0L
    /**
     * Set when listeners were asked to remint. It holds further requests behind the cooldown until
     * resetLiveStallWatchdog clears it on READY.
     */
    private var liveWatchdogRemintRequested = false

    /**
     * Main-looper loop every 2 s for live sessions; it stops rescheduling once released or no
     * longer live.
     */
    private val liveStallWatchdog = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            maybeLiveStallWatchdog()
            mainHandler.postDelayed(this, LIVE_WATCHDOG_INTERVAL_MS)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below the runnables and analyticsListener it uses. The stall watchdog is posted here only
     * when isLive is already true at this point.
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

    override fun getPlayerType(): PlayerType = pathCode.playerType

    /**
     * Built lazily on the first raw-.ts prepare: a Cronet-backed progressive source with the
     * manager's playback headers and 65 s connect and read timeouts.
     */
    private val tsProgressiveFactory: ProgressiveMediaSource.Factory by lazy {
        ProgressiveMediaSource.Factory(
            CronetDataSource.Factory(cronet.engine, cronet.executor)
                .setDefaultRequestProperties(cronet.playbackHttpHeaders)
                .setConnectionTimeoutMs(65_000)
                .setReadTimeoutMs(65_000),
        )
    }

    /**
     * Stall detection for live playback that should be playing. READY and ENDED states are left
     * alone. In IDLE or BUFFERING, the first tick anchors the position, and it acts only once the
     * same position has been seen for 10 s. The first three actions re-prepare; after that it asks
     * listeners to remint, at most once per 15 s. For example, stuck from t=0: anchor at 0,
     * re-prepares at about 10, 20 and 30 s, then a remint request with attempt 4 at about 40 s.
     */
    private fun maybeLiveStallWatchdog() {
        if (released || !isLive) return
        // Paused on purpose: clearing the anchor ensures time spent paused is never counted as a
        // stall.
        if (!exoPlayer.playWhenReady) {
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            return
        }
        val state = exoPlayer.playbackState
        if (state != Player.STATE_IDLE && state != Player.STATE_BUFFERING) return

        val posMs = exoPlayer.currentPosition
        val nowElapsed = SystemClock.elapsedRealtime()
        val anchor = liveStallAnchorPosMs
        // Same position as the anchor means no progress since the anchor was set or since the last
        // action.
        if (anchor != Long.MIN_VALUE && posMs == anchor) {
            val stalledMs = nowElapsed - liveStallSinceElapsedMs
            if (stalledMs < LIVE_WATCHDOG_STALL_MS) return
            val lastActionMs = liveWatchdogLastActionElapsedMs
            if (lastActionMs > 0L && nowElapsed - lastActionMs < LIVE_WATCHDOG_INTERVAL_MS) return

            val stateName = when (state) {
                Player.STATE_IDLE -> "IDLE"
                Player.STATE_BUFFERING -> "BUFFERING"
                else -> state.toString()
            }
            if (liveWatchdogReprepareCount < LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT) {
                liveWatchdogReprepareCount += 1
                liveWatchdogLastActionElapsedMs = nowElapsed
                // Restarting the stall clock makes the next action wait another full stall period.
                liveStallSinceElapsedMs = nowElapsed
                Log.w(TAG, "live stall watchdog — seekToDefaultPosition + prepare ($stateName)")
                try {
                    val url = lastUrl
                    // From IDLE it rebuilds the whole session through prepare(url), which also
                    // resets the per-session recovery flags and cached fields. From BUFFERING it
                    // only seeks to the default position and prepares.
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

            if (liveWatchdogRemintRequested &&
                nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
            ) {
                return
            }
            liveWatchdogReprepareCount += 1
            liveWatchdogLastActionElapsedMs = nowElapsed
            liveStallSinceElapsedMs = nowElapsed
            liveWatchdogRemintRequested = true
            Log.w(TAG, "live stall watchdog — escalate remint (attempt=$liveWatchdogReprepareCount)")
            // Listeners get the running attempt count, which keeps rising with each request until
            // READY resets it.
            listeners.forEach { it.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount) }
            return
        }

        // The position moved, or there was no anchor yet, so a fresh stall period starts from
        // here.
        liveStallAnchorPosMs = posMs
        liveStallSinceElapsedMs = nowElapsed
    }

    /**
     * Called on READY for live sessions; clears the counters so the next stall starts again at
     * re-prepare attempt 1.
     */
    private fun resetLiveStallWatchdog(playbackRecovered: Boolean = false) {
        liveStallAnchorPosMs = Long.MIN_VALUE
        liveStallSinceElapsedMs = 0L
        liveWatchdogReprepareCount = 0
        liveWatchdogRemintRequested = false
    }

    /**
     * Getters read the cached snapshot, not the player, and report idle defaults after release.
     */
    override val currentPosition: Long get() =
        if (released) 0L else _cachedCurrentPosition

    override val bufferedPosition: Long get() =
        if (released) 0L else _cachedBufferedPosition

    override val duration: Long get() {
        if (released) return -1L
        return _cachedDuration
    }

    override val playbackState: Int get() =
        if (released) Player.STATE_IDLE else _cachedPlaybackState

    override val isPlaying: Boolean get() = !released && _cachedIsPlaying
    override val isReady: Boolean get() = !released && _cachedPlaybackState == Player.STATE_READY
    override fun currentLiveOffsetMs(): Long = _cachedLiveOffsetMs
    override val playbackError: Exception? get() = _playbackError
    override fun getUnderlyingPlayer(): Any = exoPlayer

    /**
     * Forward buffer in seconds, taken from the cached positions. Positions outside 0..24 h are
     * treated as unusable and reported as -1.0. For example, pos 10_000 and buffered 25_000 →
     * 15.0; buffered behind pos → 0.0.
     */
    override fun getCacheInfo(): CacheInfo? {
        if (released) return null
        val pos = _cachedCurrentPosition
        val buf = _cachedBufferedPosition
        if (pos < 0L || buf < 0L || pos > 86_400_000L || buf > 86_400_000L) {
            return CacheInfo(-1.0, null)
        }
        val fwdMs = maxOf(buf - pos, 0L)
        return CacheInfo(fwdMs / 1000.0, null)
    }

    /**
     * True only while the player is playing and audio advanced within the last 3 s. It uses the
     * player's live isPlaying, not the cache.
     */
    override fun hasActiveAudioOutput(): Boolean {
        if (released || !exoPlayer.isPlaying) return false
        val lastAdvanceMs = lastAudioAdvanceElapsedMs
        if (lastAdvanceMs <= 0L) return false
        return SystemClock.elapsedRealtime() - lastAdvanceMs <= ACTIVE_AUDIO_OUTPUT_WINDOW_MS
    }

    override fun play() {
        if (released) return
        exoPlayer.play()
    }

    override fun pause() {
        // Live sessions cannot be paused through this method; setPlayWhenReady(false) still pauses
        // them.
        if (released || isLive) return
        exoPlayer.pause()
    }

    /**
     * Only aborts the HTTP connection and refreshes the snapshot; the player keeps its media and
     * state.
     */
    override fun stop() {
        if (released) return
        abortActiveHttpConnection(reason = "stop")
        syncPlaybackSnapshot()
    }

    /** Aborts the active HTTP connection before teardown. */
    override fun stopImmediately() {
        if (released) return
        abortActiveHttpConnection(reason = "stopImmediately")
        syncPlaybackSnapshot()
    }

    /**
     * Ignored for live. Outside scrubbing mode, scrubSeekTo behaves the same as this.
     */
    override fun seekTo(positionMs: Long) {
        if (released || isLive) return
        exoPlayer.seekTo(positionMs)
    }

    /**
     * VOD only. While scrubbing mode is on, rapid seeks coalesce: a seek requested
     * while another is in flight replaces the pending target.
     */
    override fun scrubSeekTo(positionMs: Long) {
        // Example while scrubbing: seeks to 10 s, 12 s and 15 s in quick succession issue the 10 s
        // seek and keep 15 s as pending (12 s is overwritten). onPositionDiscontinuity then issues
        // 15 s when the first seek lands.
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

    override fun setPlaybackSpeed(speed: Float) {
        if (released) return
        exoPlayer.setPlaybackSpeed(speed)
    }

    override fun setVolume(volume: Float) {
        if (released) return
        exoPlayer.volume = volume
    }

    /**
     * Sets the flag and also calls play or pause explicitly, then syncs so the getters reflect the
     * change at once.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (released) return
        exoPlayer.playWhenReady = playWhenReady
        if (playWhenReady) exoPlayer.play() else exoPlayer.pause()
        syncPlaybackSnapshot()
    }

    /**
     * True when any text group has a selected track.
     */
    override val isSubtitleEnabled: Boolean get() {
        if (released) return false
        val tracks: Tracks = exoPlayer.currentTracks
        return tracks.groups.any { group ->
            group.type == C.TRACK_TYPE_TEXT && (0 until group.length).any { i -> group.isTrackSelected(i) }
        }
    }

    override fun hasSubtitles(): Boolean {
        if (released) return false
        val tracks: Tracks = exoPlayer.currentTracks
        return tracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.length > 0 }
    }

    /**
     * Counts tracks across all audio groups, so two single-track groups also count as multiple.
     */
    override fun hasMultipleAudioTracks(): Boolean {
        if (released) return false
        var count = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                count += group.length
            }
        }
        return count > 1
    }

    /**
     * Flattened across audio groups in group order, the same order setAudioTrack counts in. The id
     * uses the index inside the group, so it does not equal the flat index. The fallback label
     * numbers by position in the whole list.
     */
    override val audioTracks: List<AudioTrackInfo> get() {
        if (released) return emptyList()
        val list = mutableListOf<AudioTrackInfo>()
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    val fmt = group.getTrackFormat(i)
                    list.add(
                        AudioTrackInfo(
                            id = "${group.type}:$i",
                            language = fmt.language ?: "und",
                            label = fmt.label ?: fmt.language ?: "Audio ${list.size + 1}",
                            isSelected = group.isTrackSelected(i),
                        ),
                    )
                }
            }
        }
        return list
    }

    override val subtitleTracks: List<SubtitleTrackInfo> get() {
        if (released) return emptyList()
        val list = mutableListOf<SubtitleTrackInfo>()
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (i in 0 until group.length) {
                    val fmt = group.getTrackFormat(i)
                    list.add(
                        SubtitleTrackInfo(
                            id = "${group.type}:$i",
                            language = fmt.language ?: "und",
                            label = fmt.label ?: fmt.language ?: "Track ${list.size + 1}",
                            isSelected = group.isTrackSelected(i),
                            isForced = (fmt.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
                        ),
                    )
                }
            }
        }
        return list
    }

    /**
     * Returns the first selected audio track in group order. Its fallback label numbers within the
     * group (Audio i+1), unlike audioTracks.
     */
    override val selectedAudioTrackName: String? get() {
        if (released) return null
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    if (group.isTrackSelected(i)) {
                        val fmt = group.getTrackFormat(i)
                        return fmt.label ?: fmt.language ?: "Audio ${i + 1}"
                    }
                }
            }
        }
        return null
    }

    /**
     * trackId is a flat index across all audio groups in group order, matching the order of
     * audioTracks. An out-of-range id changes nothing.
     */
    override fun setAudioTrack(trackId: Int) {
        // Replaces the audio override with one for the matched track; other selector parameters
        // are kept through buildUpon. For example, with groups of 2 and 3 tracks, trackId 3
        // selects the second track of the second group.
        if (released) return
        var n = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    if (n == trackId) {
                        trackSelector.parameters = trackSelector.parameters.buildUpon()
                            .setOverrideForType(
                                TrackSelectionOverride(group.mediaTrackGroup, i),
                            )
                            .build()
                        return
                    }
                    n++
                }
            }
        }
    }

    /**
     * Advances to the next entry of audioTracks, wrapping to 0. With nothing selected,
     * indexOfFirst gives -1, so it picks 0; for example, 3 tracks with index 2 selected → 0. The
     * returned label comes from the list read before switching.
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
     * A negative index disables all text tracks. Otherwise text is re-enabled and the index-th
     * text track in flat group order gets an override. An index past the end leaves text enabled
     * with the existing overrides unchanged.
     */
    override fun setSubtitleTrack(index: Int) {
        if (released) return
        if (index < 0) {
            // Disable text track
            trackSelector.parameters = trackSelector.parameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .build()
            return
        }
        // Enable text track and select by index
        trackSelector.parameters = trackSelector.parameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .build()
        var n = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (i in 0 until group.length) {
                    if (n == index) {
                        trackSelector.parameters = trackSelector.parameters.buildUpon()
                            .setOverrideForType(
                                TrackSelectionOverride(group.mediaTrackGroup, i),
                            )
                            .build()
                        return
                    }
                    n++
                }
            }
        }
    }

    /**
     * Turning subtitles on always picks the first text track, index 0.
     */
    override fun toggleSubtitles() {
        if (released) return
        if (isSubtitleEnabled) setSubtitleTrack(-1) else setSubtitleTrack(0)
    }

    /**
     * Enabling switches to closest-sync seeks and the player's scrubbing mode. Disabling first
     * issues any coalesced target still waiting, so the last requested position is not lost, then
     * restores the default seek parameters.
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
            // scrubbing is already false, so the discontinuity caused by this final seek is not
            // treated as a scrub step.
            scrubSeekInFlight = false
            if (pending != null) {
                exoPlayer.seekTo(pending)
            }
            exoPlayer.setScrubbingModeEnabled(false)
            exoPlayer.setSeekParameters(SeekParameters.DEFAULT)
            Log.i(TAG, "scrubbing mode OFF")
        }
    }

    override fun seekToLiveEdge() {}

    override fun setVideoSurface(surface: Surface?) {
        if (released) return
        if (surface != null) exoPlayer.setVideoSurface(surface) else exoPlayer.clearVideoSurface()
    }

    override fun setVideoSurfaceSize(width: Int, height: Int) {}

    /**
     * Negative values are clamped to 0.
     */
    override fun setVodSessionStartPosition(positionMs: Long) {
        vodSessionStartPositionMs = maxOf(positionMs, 0L)
    }

    override fun setPrefer247Ts(enabled: Boolean) {
        prefer247Ts = enabled
    }

    override fun addListener(listener: IPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: IPlayerListener) {
        listeners.remove(listener)
    }

    /**
     * Order matters. The HTTP abort runs before released is set because abortActiveHttpConnection
     * is a no-op afterwards. Runnables and listeners are then detached before the player itself is
     * released. Blocks already posted check released and do nothing.
     */
    override fun release() {
        if (released) return
        abortActiveHttpConnection(reason = "release")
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
     * The snapshot is refreshed first so listeners that read the getters during the callback see
     * the new state.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        syncPlaybackSnapshot()
        // #region agent log
        agentLog(
            "H2",
            "ReplayPlayer.kt:onIsPlayingChanged",
            "isPlaying changed",
            "\"isPlaying\":$isPlaying,\"state\":${exoPlayer.playbackState},\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"liveOffsetMs\":${if (exoPlayer.currentLiveOffset == androidx.media3.common.C.TIME_UNSET) -1 else exoPlayer.currentLiveOffset}",
        )
        // #endregion
        listeners.forEach { it.onIsPlayingChanged(isPlaying) }
    }

    /**
     * Records the first-READY time once per prepare, clears the live watchdog on READY, applies
     * any pending recovery seek, then forwards the state, plus onReady for READY.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        syncPlaybackSnapshot()
        // #region agent log
        agentLog(
            "H3",
            "ReplayPlayer.kt:onPlaybackStateChanged",
            "playback state changed",
            "\"state\":$playbackState,\"isLive\":$isLive,\"isPlaying\":${exoPlayer.isPlaying},\"playWhenReady\":${exoPlayer.playWhenReady},\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"durationMs\":${if (exoPlayer.duration == androidx.media3.common.C.TIME_UNSET) -1 else exoPlayer.duration},\"liveOffsetMs\":${if (exoPlayer.currentLiveOffset == androidx.media3.common.C.TIME_UNSET) -1 else exoPlayer.currentLiveOffset}",
        )
        // #endregion
        if (playbackState == Player.STATE_READY && metrics.firstReadyMs == 0L) {
            metrics.firstReadyMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "STATE_READY ttp=${metrics.timeToReadyMs}ms")
        }
        if (isLive && playbackState == Player.STATE_READY) {
            resetLiveStallWatchdog(playbackRecovered = liveWatchdogReprepareCount > 0 || liveWatchdogRemintRequested)
        }
        // The pending seek is cleared before posting so a second READY cannot repeat it. The seek
        // itself is posted, so it runs after this callback and the listener notifications below
        // have finished.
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
        listeners.forEach { it.onPlaybackStateChanged(playbackState) }
        when (playbackState) {
            Player.STATE_READY -> listeners.forEach { it.onReady() }
        }
    }

    /**
     * onFileLoaded is sent for each transition to a non-null item.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        syncPlaybackSnapshot()
        if (mediaItem != null) listeners.forEach { it.onFileLoaded() }
    }

    override fun onTracksChanged(tracks: Tracks) {
        syncPlaybackSnapshot()
        listeners.forEach { it.onTracksChanged() }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    /**
     * The aspect ratio includes the pixel aspect: width × pixelWidthHeightRatio ÷ height. For
     * example, 1440×1080 with ratio 4/3 → 1.78. Zero-sized updates are not forwarded.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        syncPlaybackSnapshot()
        if (videoSize.width > 0 && videoSize.height > 0) {
            val aspectRatio = (videoSize.width.toDouble() * videoSize.pixelWidthHeightRatio) / videoSize.height.toDouble()
            listeners.forEach { it.onVideoAspectChanged(aspectRatio) }
        }
    }

    /**
     * While scrubbing, a SEEK discontinuity means the in-flight seek landed. If a target arrived
     * in the meantime it is issued and the in-flight flag stays set; otherwise the flag is
     * cleared.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        syncPlaybackSnapshot()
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

    /**
     * Only the first rendered frame after prepare sets the time, but listeners hear every one.
     */
    override fun onRenderedFirstFrame() {
        if (metrics.firstFrameMs == 0L) {
            metrics.firstFrameMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "first frame ttff=${metrics.timeToFirstFrameMs}ms")
            // #region agent log
            agentLog(
                "H4",
                "ReplayPlayer.kt:onRenderedFirstFrame",
                "first frame rendered",
                "\"ttffMs\":${metrics.timeToFirstFrameMs},\"state\":${exoPlayer.playbackState},\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition}",
            )
            // #endregion
        }
        listeners.forEach { it.onRenderedFirstFrame() }
    }

    /**
     * Joins the trimmed, non-empty text of all cues with newlines. An empty result is sent as null
     * so listeners can clear the subtitle.
     */
    override fun onCues(cueGroup: CueGroup) {
        if (released) return
        val text = buildString {
            for (cue in cueGroup.cues) {
                val t = cue.text?.toString()?.trim()
                if (!t.isNullOrEmpty()) {
                    if (isNotEmpty()) append('\n')
                    append(t)
                }
            }
        }
        listeners.forEach { it.onSubtitleTextUpdated(if (text.isEmpty()) null else text) }
    }

    /**
     * Error chain for the current item. Every error is first reported to CronetManager. For VOD,
     * diagnostics are computed and stored in lastVodFailureSummary, then attemptVodSeekRecovery
     * and attemptLegacyLiveRetry get their turn; for live, only the HLS re-prepare does. The first
     * attempt that returns true ends handling without notifying anyone. Only when all decline is
     * the error stored in playbackError and passed to listeners.
     */
    override fun onPlayerError(error: PlaybackException) {
        syncPlaybackSnapshot()
        val code = error.errorCode
        Log.e(TAG, "onPlayerError: ${error.errorCodeName} (code=$code)", error)
        // #region agent log
        agentLog(
            "H5",
            "ReplayPlayer.kt:onPlayerError",
            "player error",
            "\"code\":$code,\"codeName\":\"${error.errorCodeName}\",\"isLive\":$isLive,\"retried\":$retriedForError,\"posMs\":${exoPlayer.currentPosition},\"bufferedMs\":${exoPlayer.bufferedPosition},\"liveOffsetMs\":${if (exoPlayer.currentLiveOffset == androidx.media3.common.C.TIME_UNSET) -1 else exoPlayer.currentLiveOffset}",
        )
        // #endregion
        CronetManager.getInstance().notifyResolveFailure(
            "${error.errorCodeName} ${error.message} ${error.cause?.message}",
        )
        if (!isLive) {
            lastVodFailureSummary = null
            // reachedReady is derived from whether a first frame was rendered, and posMs from the
            // player's current position.
            val vodDiag = VodPlaybackFailureDiagnostics.analyze(
                context = context,
                error = error,
                playUrl = lastUrl,
                posMs = exoPlayer.currentPosition,
                retried = retriedForError,
                reachedReady = metrics.firstFrameMs > 0L,
                audioTracks = audioTracks,
            )
            // A URL that fails to parse yields a null host instead of throwing.
            val host = lastUrl?.let { runCatching { URI(it).host }.getOrNull() }
            VodPlaybackFailureDiagnostics.log(vodDiag, streamId = null, host = host)
            lastVodFailureSummary = VodPlaybackFailureDiagnostics.formatForAcs(vodDiag)
            if (attemptVodSeekRecovery(error, vodDiag)) return
        }
        if (!isLive && attemptLegacyLiveRetry(error, code)) return
        if (isLive && attemptRecoverableHlsLiveReprepare(error)) return
        _playbackError = error
        listeners.forEach { it.onPlayerError(error) }
    }

    override fun refreshPlaybackCache() {
        syncPlaybackSnapshot()
    }

    /**
     * The single place that copies player state into the cache. It is called from the ticker, from
     * every listener callback and from the mutating methods. C.TIME_UNSET becomes -1, and the live
     * offset is -1 for non-live. For live, the window duration comes from the last window of the
     * timeline.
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
        _cachedDuration = if (rawDuration == androidx.media3.common.C.TIME_UNSET) -1L else rawDuration
        _cachedLiveOffsetMs = if (!isLive) -1L
            else if (exoPlayer.currentLiveOffset == androidx.media3.common.C.TIME_UNSET) -1L
            else exoPlayer.currentLiveOffset
        _cachedWindowDurationMs = if (isLive) {
            val timeline = exoPlayer.currentTimeline
            if (!timeline.isEmpty) {
                val window = Timeline.Window()
                // windowCount - 1 is a valid index because the empty-timeline case is handled
                // above.
                timeline.getWindow(timeline.windowCount - 1, window)
                if (window.durationMs != C.TIME_UNSET) window.durationMs else -1L
            } else -1L
        } else -1L
        _cachedBitrateBytesPerSec = byteMathBitrateBytesPerSec()
    }

    /**
     * Live debugging view built from the cache. Buffer ahead is -1 when positions fall outside
     * 0..24 h, and window duration falls back to 60 s. waitingForStartGate is true when playback
     * is wanted but not running and the buffer ahead is unknown or below bufferForPlaybackMs; for
     * example, 1_200 ms ahead with a bufferForPlaybackMs of 2_500. targetOffsetMs is always -1.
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
                waitingForStartGate = false,
            )
        }
        val pos = _cachedCurrentPosition
        val buf = _cachedBufferedPosition
        val ahead = if (pos >= 0L && buf >= 0L && pos <= 86_400_000L && buf <= 86_400_000L) {
            maxOf(buf - pos, 0L)
        } else {
            -1L
        }
        val windowMs = if (_cachedWindowDurationMs > 0L) _cachedWindowDurationMs
            else 60_000L
        val buffering = _cachedPlayWhenReady && !_cachedIsPlaying &&
            (ahead < 0L || ahead < bufferForPlaybackMs.toLong())
        return HlsDebugSnapshot(
            liveOffsetMs = _cachedLiveOffsetMs,
            targetOffsetMs = -1L,
            bufferAheadMs = ahead,
            windowDurationMs = windowMs,
            playWhenReady = _cachedPlayWhenReady,
            isPlaying = _cachedIsPlaying,
            playbackState = _cachedPlaybackState,
            bufferForPlaybackMs = bufferForPlaybackMs,
            waitingForStartGate = buffering,
        )
    }

    /**
     * Debug accessors for VOD: cached or selected-track bitrate, dropped frames, recovery attempt
     * count and its limit.
     */
    fun vodDebugEstBitrateBytesPerSec(): Long = _cachedBitrateBytesPerSec

    fun vodDebugDroppedFrames(): Long = droppedVideoFrameCount

    fun vodDebugRecoveryAttempt(): Int = vodCacheSeekRetryCount

    fun vodDebugRecoveryMax(): Int = maxVodCacheSeekRetries

    /**
     * Reports normal speed 1 after release instead of querying the released player.
     */
    fun vodDebugPlaybackSpeed(): Float =
        if (released) 1f else exoPlayer.playbackParameters.speed

    fun vodDebugVideoTrackBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    /** Bandwidth meter estimate converted from bits/s to bytes/s. */
    fun vodDebugMeasuredBitrateBytesPerSec(): Long {
        val bps = lastBandwidthEstimateBps
        // Integer division, clamped so any positive estimate shows at least 1: 8_000_000 →
        // 1_000_000, 5 → 1.
        return if (bps > 0L) maxOf(bps / 8L, 1L) else 0L
    }

    /**
     * Bitrate of the first selected video track, trying average, then declared, then peak bitrate.
     * Media3 marks missing values with Format.NO_VALUE, which is negative, so the first positive
     * value wins. For example, an unset average and a bitrate of 4_000_000 bits/s → 500_000
     * bytes/s. No selected video track, or no positive bitrate, yields the 312_500 fallback.
     */
    private fun selectedVideoBitrateBytesPerSec(): Long {
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) {
                    val fmt = group.getTrackFormat(i)
                    val bps = listOf(fmt.averageBitrate, fmt.bitrate, fmt.peakBitrate)
                        .firstOrNull { it > 0 }
                    return if (bps != null) maxOf(bps / 8L, 1L) else 312_500L
                }
            }
        }
        return 312_500L
    }


    // ── Agent debug instrumentation ──────────────────────────────────────────
    // region agent log
    private fun agentLog(
        hypothesisId: String,
        location: String,
        message: String,
        dataJson: String,
    ) {
    }
    // endregion
}
