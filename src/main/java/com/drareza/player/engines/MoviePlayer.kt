/*
 * Wraps a Media3 ExoPlayer in the PathPlayerEngine contract. It registers itself as the player's
 * listener and forwards playback, track, cue and error events to its own IPlayerListener list. A
 * main-thread ticker copies ExoPlayer state every 250 ms into volatile cached fields, and most
 * public getters read those snapshots instead of the player. prepare() picks a media source for
 * the URL, resets every per-prepare retry budget and publishes a buffering baseline. onPlayerError
 * then works through a VOD recovery ladder (re-prepare with a resume seek, a one-time fallback
 * re-prepare, a restart from zero) or a live HLS re-prepare before it reports the error. While
 * live, a watchdog re-prepares a stalled stream a few times and then asks listeners for a remint;
 * after release() the public entry points become no-ops or return idle defaults.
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
import com.drareza.player.MintPathCode
import com.drareza.player.PathPlayerEngine
import com.drareza.player.PlaybackMetrics
import com.drareza.player.PlayerType
import com.drareza.player.SubtitleTrackInfo
import com.drareza.player.VodPlaybackFailureDiagnostics
import com.drareza.player.liveness.VodHttpAbort
import java.net.URI

/**
 * release() releases the injected exoPlayer, so this object controls the player's lifetime once
 * constructed. liveHlsMediaSourceFactory is dereferenced with !! only on the live-HLS branches of
 * prepare and attemptLegacyLiveRetry.
 */
class MoviePlayer(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val trackSelector: DefaultTrackSelector,
    private val cronet: CronetManager,
    private val liveHlsMediaSourceFactory: HlsMediaSource.Factory? = null,
) : PathPlayerEngine, Player.Listener {

    /**
     * The !! makes construction throw if fromDigit returns null for this digit.
     */
    override val pathCode: MintPathCode = MintPathCode.fromDigit(2)!!
    override val metrics = PlaybackMetrics()

    /**
     * Every runnable posted by this class (ticker, watchdog, resume seeks, seek-abandoned notices)
     * runs on the main looper through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Checked first by nearly every public method and never cleared, so an instance cannot be
     * prepared again after release().
     */
    @Volatile private var released = false
    /**
     * Gates live-only behavior: pause and seekTo are ignored, the stall watchdog and live offset
     * caching apply, and onPlayerError takes the HLS re-prepare path instead of VOD recovery.
     */
    private var isLive = false
    /**
     * Read only inside prepare, so a change affects the next prepared URL, not the stream already
     * playing.
     */
    @Volatile private var prefer247Ts = false
    /**
     * Iterated by every forwarded callback with no locking; release() clears it.
     */
    private val listeners = mutableListOf<IPlayerListener>()

    // ExoPlayer state cached on the main thread; the getters below read these snapshots.
    @Volatile private var _cachedPlaybackState: Int = Player.STATE_IDLE
    @Volatile private var _cachedIsPlaying = false
    @Volatile private var _cachedPlayWhenReady = false
    @Volatile private var _cachedCurrentPosition = 0L
    /**
     * -1 stands for an unknown duration, mapped from C.TIME_UNSET in syncPlaybackSnapshot.
     */
    @Volatile private var _cachedDuration = -1L
    @Volatile private var _cachedBufferedPosition = 0L
    @Volatile private var _cachedLiveOffsetMs = -1L
    @Volatile private var _cachedWindowDurationMs = -1L
    /**
     * Starts at the same fallback that selectedVideoBitrateBytesPerSec returns when no selected
     * video track reports a positive bitrate.
     */
    @Volatile private var _cachedBitrateBytesPerSec = 312_500L
    /**
     * Set only when an error reaches listeners after every recovery path declines; prepare clears
     * it.
     */
    @Volatile private var _playbackError: Exception? = null

    override val isReady: Boolean get() = !released && _cachedPlaybackState == Player.STATE_READY
    override val isPlaying: Boolean get() = !released && _cachedIsPlaying
    /**
     * Reads the player's current tracks rather than the cache; true when any track in a text group
     * is selected.
     */
    override val isSubtitleEnabled: Boolean get() {
        if (released) return false
        val tracks = exoPlayer.currentTracks
        if (tracks.groups.isEmpty()) return false
        return tracks.groups.any { group ->
            group.type == C.TRACK_TYPE_TEXT &&
                (0 until group.length).any { i -> group.isTrackSelected(i) }
        }
    }
    /**
     * Unlike isSubtitleEnabled, this is true when any text track is offered, whether or not it is
     * selected.
     */
    override fun hasSubtitles(): Boolean {
        if (released) return false
        val groups = exoPlayer.currentTracks.groups
        if (groups.isEmpty()) return false
        return groups.any { group -> group.type == C.TRACK_TYPE_TEXT && group.length > 0 }
    }
    override val playbackState: Int get() = if (released) Player.STATE_IDLE else _cachedPlaybackState
    override val playbackError: Exception? get() = _playbackError
    override val currentPosition: Long get() = if (released) 0L else _cachedCurrentPosition
    override val duration: Long get() = if (released) -1L else _cachedDuration
    override val bufferedPosition: Long get() = if (released) 0L else _cachedBufferedPosition
    /**
     * Not guarded by released, so after release it returns whatever was cached last; -1 unless a
     * live offset was known.
     */
    override fun currentLiveOffsetMs(): Long = _cachedLiveOffsetMs

    /**
     * Counts re-prepares made by attemptVodSeekRecovery; reset by every prepare call and capped by
     * maxVodCacheSeekRetries.
     */
    @Volatile private var vodCacheSeekRetryCount = 0
    /** Restart-from-zero is attempted at most once per prepare. */
    @Volatile private var vodRestartFromZeroAttempted = false
    private val maxVodCacheSeekRetries = 3

    /** Running count of dropped video frames, reset when [prepare] switches URL. Surfaced for the VOD debug HUD. */
    @Volatile private var droppedVideoFrameCount = 0L

    /**
     * Negative positions are clamped to 0.
     */
    override fun setVodSessionStartPosition(positionMs: Long) {
        vodSessionStartPositionMs = positionMs.coerceAtLeast(0L)
    }

    /**
     * scrubbing, scrubSeekInFlight and pendingScrubTargetMs together coalesce scrub seeks: at most
     * one seek runs at a time and only the newest waiting target is kept.
     */
    private var scrubbing = false
    private var scrubSeekInFlight = false
    private var pendingScrubTargetMs: Long? = null

    /**
     * Ignored for live streams or when the mode does not change. Enabling switches to CLOSEST_SYNC
     * so each scrub seek lands on a sync frame.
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
            // Leaving the mode issues the last waiting target, so the final position matches where
            // the scrub ended. Scrubbing mode and default seek parameters are restored only after
            // that.
            val pending = pendingScrubTargetMs
            pendingScrubTargetMs = null
            scrubSeekInFlight = false
            if (pending != null) exoPlayer.seekTo(pending)
            exoPlayer.setScrubbingModeEnabled(false)
            exoPlayer.setSeekParameters(SeekParameters.DEFAULT)
            Log.i(TAG, "scrubbing mode OFF")
        }
    }

    /** Set once per prepare when the VOD CDN-only fallback has been tried. */
    @Volatile private var cdnRePrepareAttempted = false
    /** VOD session start position; reset to 0 when a seek is abandoned. */
    @Volatile private var vodSessionStartPositionMs = 0L

    // Live stall watchdog — escalates reprepare → remint request.
    private var liveStallSinceElapsedMs = 0L
    /**
     * liveStallAnchorPosMs holds the position frozen at the start of a stall (Long.MIN_VALUE means
     * none) and liveStallSinceElapsedMs holds when it began. The count, last-action and remint
     * fields drive the escalation in maybeLiveStallWatchdog.
     */
    private var liveStallAnchorPosMs = Long.MIN_VALUE
    private var liveWatchdogReprepareCount = 0
    private var liveWatchdogLastActionElapsedMs = 0L
    private var liveWatchdogRemintRequested = false

    /** Cronet-backed progressive factory for raw `.ts` streams; built on first use. */
    private val tsProgressiveFactory by lazy {
        // Request headers are read from CronetManager once, when the lazy factory is first built;
        // connect and read timeouts are both 65000 ms.
        ProgressiveMediaSource.Factory(
            CronetDataSource.Factory(cronet.engine, cronet.executor).apply {
                setDefaultRequestProperties(cronet.getPlaybackHttpHeaders())
                setConnectionTimeoutMs(65000)
                setReadTimeoutMs(65000)
            },
        )
    }

    /**
     * Posted rather than called directly so listeners hear it on the main thread, and dropped if
     * release() ran before the post executes.
     */
    private fun notifyVodSeekAbandoned(reason: String) {
        mainHandler.post {
            if (released) return@post
            listeners.forEach { it.onVodSeekAbandoned(reason) }
        }
    }

    /** Final VOD recovery: one re-prepare at the resume position, or from 0 when the seek is abandoned. */
    private fun attemptVodCdnOnlyFallback(
        resumeMs: Long,
        failedPosMs: Long,
        error: PlaybackException,
        abandonSeek: Boolean,
    ): Boolean {
        // On a second call within one prepare, an abandoned seek falls through to
        // attemptVodRestartFromZero, which is itself single-use. Otherwise the fallback declines
        // and the caller moves on.
        if (cdnRePrepareAttempted) return if (abandonSeek) {
            attemptVodRestartFromZero(error, vodDiag = null)
        } else {
            false
        }
        // Without a prepared URL there is nothing to re-prepare, and the attempt flag stays unset.
        val url = lastUrl ?: return false
        cdnRePrepareAttempted = true
        // Abandoned seeks restart from 0.
        val seekMs = if (abandonSeek) 0L else resumeMs.coerceAtLeast(0L)
        // onPlaybackStateChanged consumes this on the next STATE_READY. A value of 0 issues no
        // seek, so the abandoned case simply plays from the start.
        pendingSeekAfterRecoveryMs = seekMs
        if (abandonSeek) {
            setVodSessionStartPosition(0L)
            // Marking restart-from-zero as used stops attemptVodRestartFromZero from re-preparing
            // a second time for the same prepare.
            vodRestartFromZeroAttempted = true
            notifyVodSeekAbandoned(
                "cdn_only_from_zero code=${error.errorCodeName} failedPosMs=$failedPosMs",
            )
        }
        Log.w(TAG, "VOD CDN-only fallback: re-prepare seekMs=$seekMs (abandonSeek=$abandonSeek failedPosMs=$failedPosMs) code=${error.errorCodeName}")
        return try {
            // setMediaItem resets the player to the item's default start position, which is why
            // the resume target has to be replayed through pendingSeekAfterRecoveryMs.
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (ex: Exception) {
            Log.e(TAG, "VOD CDN-only fallback failed", ex)
            // Clearing the target keeps a later READY from seeking to a position that belonged to
            // a re-prepare that never happened.
            pendingSeekAfterRecoveryMs = 0L
            false
        }
    }

    /** Parse failure past position 0: re-prepare once from the start and report the abandoned seek. */
    private fun attemptVodRestartFromZero(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        // One attempt per prepare; prepare resets the flag, and attemptVodCdnOnlyFallback can also
        // set it.
        if (vodRestartFromZeroAttempted) return false
        val parseFailure = error.errorCode == 3001 || error.errorCode == 3003
        // Uses whichever of the player's position and the last cached snapshot is larger, clamped
        // to at least 0. For example, player 0 and cached 95_000 gives 95_000.
        val posMs = maxOf(exoPlayer.currentPosition, _cachedCurrentPosition).coerceAtLeast(0L)
        // Only the codes 3001 and 3003 qualify, and only away from the start; a failure already at
        // position 0 has no earlier point to restart from.
        if (!parseFailure || posMs <= 0L) return false
        val url = lastUrl ?: return false
        vodRestartFromZeroAttempted = true
        // Zeroing both the pending seek and the session start keeps the next READY from seeking
        // back toward the failing position.
        pendingSeekAfterRecoveryMs = 0L
        vodSessionStartPositionMs = 0L
        notifyVodSeekAbandoned(
            "restart_from_zero code=${error.errorCodeName} failedPosMs=$posMs reason=${vodDiag?.reason}",
        )
        Log.w(TAG, "VOD restart from 0 after seek parse failure code=${error.errorCodeName} failedPosMs=$posMs")
        return try {
            exoPlayer.setMediaItem(buildMediaItem(url))
            exoPlayer.prepare()
            true
        } catch (ex: Exception) {
            Log.e(TAG, "VOD restart from 0 failed", ex)
            false
        }
    }

    private fun attemptVodSeekRecovery(
        error: PlaybackException,
        vodDiag: VodPlaybackFailureDiagnostics.Result?,
    ): Boolean {
        // VOD only; a null lastUrl means prepare has not run yet.
        if (isLive || lastUrl == null) return false
        val url = lastUrl!!
        val posMs = maxOf(exoPlayer.currentPosition, _cachedCurrentPosition).coerceAtLeast(0L)
        // seekTimeout is true for codes 3001 and 3003, and networkFail is true for every code in
        // 2000..2999. Any other code makes this method return false.
        val seekTimeout = error.errorCode == 3001 || error.errorCode == 3003
        val networkFail = error.errorCode == 2008 || error.errorCode in 2000..2999
        if (seekTimeout || networkFail) {
            // Parse failure past 0 restarts from 0 instead of retrying the seek.
            if (seekTimeout && posMs > 0L) {
                return attemptVodRestartFromZero(error, vodDiag)
            }
            // Up to three re-prepares per prepare call, each resuming at the failing position. For
            // example, the fourth network failure at 40_000 ms skips this block and goes to the
            // fallback.
            if (vodCacheSeekRetryCount < maxVodCacheSeekRetries) {
                vodCacheSeekRetryCount++
                pendingSeekAfterRecoveryMs = posMs.coerceAtLeast(0L)
                Log.w(
                    TAG,
                    "VOD seek recovery attempt=$vodCacheSeekRetryCount/$maxVodCacheSeekRetries " +
                        "seekMs=$posMs code=${error.errorCodeName}",
                )
                return try {
                    exoPlayer.setMediaItem(buildMediaItem(url))
                    exoPlayer.prepare()
                    true
                } catch (ex: Exception) {
                    Log.e(TAG, "VOD seek recovery failed", ex)
                    pendingSeekAfterRecoveryMs = 0L
                    false
                }
            }
            // With the budget used up, this makes one last re-prepare at the same position.
            // abandonSeek is false, so once that chance is also spent this returns false and
            // onPlayerError tries the legacy retry.
            return attemptVodCdnOnlyFallback(posMs, posMs, error, abandonSeek = false)
        }
        return false
    }

    /** One retry per prepare for behind-live-window and network errors. */
    private fun attemptLegacyLiveRetry(error: PlaybackException, code: Int): Boolean {
        // Handles BEHIND_LIVE_WINDOW or any 2000..2999 code, once per prepare via retriedForError.
        // onPlayerError also calls it for VOD after attemptVodSeekRecovery declines.
        val behindWindow = code == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW
        if (!(behindWindow || code in 2000..2999) || retriedForError || lastUrl == null) return false
        retriedForError = true
        Log.w(TAG, "legacy recoverable error ${error.errorCodeName} — retrying once")
        return try {
            // Behind the live window the same source is kept and the player jumps to its default
            // position before preparing again.
            if (behindWindow) {
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
            } else {
                val retryUrl = lastUrl!!
                val resumeMs = maxOf(exoPlayer.currentPosition, _cachedCurrentPosition).coerceAtLeast(0L)
                // Resume seeks are queued only for non-live-HLS URLs with a positive position;
                // live HLS restarts at its default position.
                if (!isNetworkLiveHls(retryUrl) && resumeMs > 0L) {
                    pendingSeekAfterRecoveryMs = resumeMs
                }
                val retryItem = buildMediaItem(retryUrl)
                if (isNetworkLiveHls(retryUrl)) {
                    exoPlayer.setMediaSource(liveHlsMediaSourceFactory!!.createMediaSource(retryItem))
                } else {
                    exoPlayer.setMediaItem(retryItem)
                }
                exoPlayer.prepare()
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "legacy retry failed", e)
            false
        }
    }

    @Volatile private var pendingSeekAfterRecoveryMs = 0L

    /**
     * trackId is a flat index over every audio track in every audio group, in the same order as
     * audioTracks, so indexes from that list can be passed here. An index past the last track
     * changes nothing.
     */
    override fun setAudioTrack(trackId: Int) {
        if (released) return
        var currentIndex = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    if (currentIndex == trackId) {
                        // Replaces any earlier audio override with one pinned to track i of this
                        // group.
                        trackSelector.setParameters(
                            trackSelector.buildUponParameters().setOverrideForType(
                                TrackSelectionOverride(group.mediaTrackGroup, i),
                            ).build(),
                        )
                        return
                    }
                    currentIndex++
                }
            }
        }
    }

    override val audioTracks: List<AudioTrackInfo> get() {
        if (released) return emptyList()
        val tracks = mutableListOf<AudioTrackInfo>()
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    // The id pairs the track type with the index inside its group, not with the
                    // flat index that setAudioTrack expects.
                    val id = "${group.type}:$i"
                    val lang = format.language ?: "und"
                    // The label falls back to the language, then to "Audio n", where n is the
                    // 1-based position in the list built so far.
                    val label = format.label ?: format.language ?: "Audio ${tracks.size + 1}"
                    val selected = group.isTrackSelected(i)
                    tracks.add(AudioTrackInfo(id, lang, label, selected))
                }
            }
        }
        return tracks
    }

    /**
     * Returns the first selected audio track's name. Here the "Audio n" fallback numbers tracks
     * within their group, unlike audioTracks, which numbers across groups.
     */
    override val selectedAudioTrackName: String? get() {
        if (released) return null
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    if (group.isTrackSelected(i)) {
                        val format = group.getTrackFormat(i)
                        return format.label ?: format.language ?: "Audio ${i + 1}"
                    }
                }
            }
        }
        return null
    }

    override fun hasMultipleAudioTracks(): Boolean {
        if (released) return false
        var count = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) count += group.length
        }
        return count > 1
    }

    /**
     * Example: three tracks with index 2 selected gives (2 + 1) % 3 = 0; with none selected
     * currentIdx is -1, so index 0 is chosen. The returned label comes from the list read before
     * the switch.
     */
    override fun cycleAudioTrack(): String? {
        if (released) return null
        val tracks = audioTracks
        // With zero or one audio track nothing changes and the current name is returned.
        if (tracks.size <= 1) return selectedAudioTrackName
        val currentIdx = tracks.indexOfFirst { it.isSelected }.takeIf { it >= 0 } ?: -1
        val nextIdx = (currentIdx + 1) % tracks.size
        setAudioTrack(nextIdx)
        return tracks[nextIdx].label
    }

    /**
     * Reports seconds of buffered media ahead of the cached position; for example, position 30_000
     * ms and buffered 42_500 ms give 12.5.
     */
    override fun getCacheInfo(): CacheInfo? {
        if (released) return null
        val pos = _cachedCurrentPosition
        val buf = _cachedBufferedPosition
        // Sanity check: out-of-range positions report an unknown cache size
        if (pos < 0 || buf < 0 || pos > 86_400_000 || buf > 86_400_000) return CacheInfo(-1.0, null)
        // A buffered position behind the playhead reports 0 rather than a negative value.
        val aheadMs = (buf - pos).coerceAtLeast(0L)
        val aheadSec = aheadMs / 1000.0
        return CacheInfo(aheadSec, null)
    }

    /**
     * Duplicates are not filtered, so adding the same listener twice delivers every event to it
     * twice.
     */
    override fun addListener(listener: IPlayerListener) {
        listeners.add(listener)
    }

    /**
     * Removes a single occurrence of the listener.
     */
    override fun removeListener(listener: IPlayerListener) {
        listeners.remove(listener)
    }

    /** Fed by [AnalyticsListener.onAudioPositionAdvancing]. */
    @Volatile private var lastAudioAdvanceElapsedMs = 0L

    /**
     * True only while the player reports playing and audio advanced within
     * ACTIVE_AUDIO_OUTPUT_WINDOW_MS (3_000 ms). A stamp of 0, as set by prepare, means no advance
     * has been seen yet.
     */
    override fun hasActiveAudioOutput(): Boolean {
        if (released || !exoPlayer.isPlaying) return false
        val last = lastAudioAdvanceElapsedMs
        if (last <= 0L) return false
        return (SystemClock.elapsedRealtime() - last) <= ACTIVE_AUDIO_OUTPUT_WINDOW_MS
    }

    // Last nonzero bandwidth estimate, bits/sec.
    @Volatile private var lastBandwidthEstimateBps = 0L

    /** Last Media3 bandwidth estimate converted to bytes/sec. `0` until one arrives. */
    fun vodDebugMeasuredBitrateBytesPerSec(): Long =
        if (lastBandwidthEstimateBps > 0L) (lastBandwidthEstimateBps / 8L).coerceAtLeast(1L) else 0L

    /** Selected video-track bitrate (bytes/sec). */
    fun vodDebugVideoTrackBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    /** Running dropped-frame count (reset when the URL changes). */
    fun vodDebugDroppedFrames(): Long = droppedVideoFrameCount

    /** VOD recovery attempt (0..[vodDebugRecoveryMax]) for the HUD. */
    fun vodDebugRecoveryAttempt(): Int = vodCacheSeekRetryCount
    /**
     * For example, 4_000_000 bits/sec from vodDebugMeasuredBitrateBytesPerSec becomes 500_000
     * bytes/sec. Estimates under 8 bits/sec are raised to 1, so a known estimate never reads as 0.
     */
    fun vodDebugRecoveryMax(): Int = maxVodCacheSeekRetries

    /** Current playback speed, read from the player (not cached). */
    fun vodDebugPlaybackSpeed(): Float =
        if (released) 1f else exoPlayer.playbackParameters.speed

    /** Cached video-track bitrate (bytes/sec). */
    fun vodDebugEstBitrateBytesPerSec(): Long = _cachedBitrateBytesPerSec

    /**
     * Registered in init and removed in release. Its callbacks only write volatile fields, which
     * the getters and ticker read.
     */
    private val analyticsListener = object : AnalyticsListener {
        override fun onAudioPositionAdvancing(
            eventTime: AnalyticsListener.EventTime,
            playoutStartSystemTimeMs: Long,
        ) {
            lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
        }

        override fun onBandwidthEstimate(
            eventTime: AnalyticsListener.EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long,
        ) {
            // Zero or negative estimates are ignored, so the last positive estimate survives.
            if (bitrateEstimate > 0L) lastBandwidthEstimateBps = bitrateEstimate
        }

        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrames: Int,
            elapsedMs: Long,
        ) {
            // Accumulates across re-prepares of the same URL; prepare resets it only when the URL
            // changes.
            if (droppedFrames > 0) droppedVideoFrameCount += droppedFrames
        }
    }

    /**
     * Runs every 250 ms from init until released, and is the only periodic refresh of the cached
     * snapshot.
     */
    private val positionTicker = object : Runnable {
        override fun run() {
            if (released) return
            val previousPosition = _cachedCurrentPosition
            syncPlaybackSnapshot()
            // Once the audio callback has fired at least once, position movement while playing
            // also counts as audio activity, keeping hasActiveAudioOutput true between callbacks.
            if (lastAudioAdvanceElapsedMs > 0L && _cachedIsPlaying && _cachedCurrentPosition != previousPosition) {
                lastAudioAdvanceElapsedMs = SystemClock.elapsedRealtime()
            }
            // Rescheduling comes last, so the chain ends by itself once the released check above
            // returns early.
            mainHandler.postDelayed(this, 250L)
        }
    }

    /** Last time the live offset proof line was logged. */
    private var lastLiveOffsetProofMs = 0L

    /** Logs [ExoPlayer.getCurrentLiveOffset] vs [MediaItem.LiveConfiguration.targetOffsetMs] ~1×/5s. */
    private val liveOffsetProofLogger = object : Runnable {
        // Stops rescheduling itself once released or not live.
        override fun run() {
            if (released || !isLive) return
            val now = SystemClock.elapsedRealtime()
            // The elapsed-time check limits output to one line per LIVE_OFFSET_PROOF_INTERVAL_MS
            // even if the runnable ends up posted more than once.
            if (now - lastLiveOffsetProofMs >= LIVE_OFFSET_PROOF_INTERVAL_MS) {
                lastLiveOffsetProofMs = now
                val currentMediaItem = exoPlayer.currentMediaItem
                val liveOff = if (exoPlayer.currentLiveOffset == C.TIME_UNSET) {
                    -1L
                } else {
                    exoPlayer.currentLiveOffset
                }
                val targetMs =
                    currentMediaItem?.liveConfiguration
                        ?.takeUnless { it == MediaItem.LiveConfiguration.UNSET }
                        ?.targetOffsetMs
                        ?: -1L
                val pos = exoPlayer.currentPosition
                val buf = exoPlayer.bufferedPosition
                // A negative position or buffer is flagged as CORRUPT in the log line.
                val timelineHealthy = pos >= 0L && buf >= 0L
                Log.i(
                    LIVE_OFFSET_PROOF_TAG,
                    "currentLiveOffsetMs=$liveOff | targetLiveOffsetMs=$targetMs | " +
                        "currentPositionMs=$pos | bufferedPositionMs=$buf" +
                        (if (!timelineHealthy) " | timeline=CORRUPT" else ""),
                )
            }
            mainHandler.postDelayed(this, LIVE_OFFSET_PROOF_INTERVAL_MS)
        }
    }

    /**
     * Refreshes the cache before notifying, so listeners that read isPlaying see the new value.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        syncPlaybackSnapshot()
        agentLog(
            hypothesisId = "H2",
            location = "MoviePlayer.kt:onIsPlayingChanged",
            message = "isPlaying changed",
            data =
                "\"isPlaying\":$isPlaying,\"state\":${exoPlayer.getPlaybackState()}," +
                    "\"posMs\":${exoPlayer.getCurrentPosition()},\"bufferedMs\":${exoPlayer.getBufferedPosition()}," +
                    "\"liveOffsetMs\":${
                        if (exoPlayer.getCurrentLiveOffset() == C.TIME_UNSET) {
                            -1L
                        } else {
                            exoPlayer.getCurrentLiveOffset()
                        }
                    }",
        )
        listeners.forEach { it.onIsPlayingChanged(isPlaying) }
    }

    /**
     * onFileLoaded fires only for a non-null item; a transition to no item still refreshes the
     * cache.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        syncPlaybackSnapshot()
        if (mediaItem != null) {
            listeners.forEach { it.onFileLoaded() }
        }
    }

    /**
     * A null surface detaches the current one from the player.
     */
    override fun setVideoSurface(surface: Surface?) {
        if (released) return
        if (surface != null) {
            exoPlayer.setVideoSurface(surface)
        } else {
            exoPlayer.clearVideoSurface()
        }
    }

    override fun setVideoSurfaceSize(width: Int, height: Int) = Unit

    override fun seekToLiveEdge() = Unit

    override fun play() {
        if (released) return
        exoPlayer.play()
    }

    override fun pause() {
        // Pause requests on a live stream are ignored, as are seekTo and scrubSeekTo.
        if (released || isLive) return
        exoPlayer.pause()
    }

    override fun seekTo(positionMs: Long) {
        if (released || isLive) return
        exoPlayer.seekTo(positionMs)
    }

    /**
     * Outside scrubbing mode this is a plain seek. Inside it, a seek already running makes this
     * the pending target, overwriting any older one; onPositionDiscontinuity issues it when the
     * running seek completes.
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
     * Takes effect on the next prepare call.
     */
    override fun setPrefer247Ts(enabled: Boolean) {
        prefer247Ts = enabled
    }

    override fun prepare(requestedUrl: String, playWhenReady: Boolean) {
        if (released) return
        // With prefer247Ts set, "a/b.m3u8?k=1" is played as "a/b.ts?k=1"; see to247TsUrl.
        val url = if (prefer247Ts) to247TsUrl(requestedUrl) else requestedUrl
        if (url != requestedUrl) {
            Log.i(TAG, "247_ts rewrite $requestedUrl -> $url")
        }
        Log.i(TAG, "prepare url=$url isLive=$isLive playWhenReady=$playWhenReady")
        val scheme = url.substringBefore(":", "")
        agentLog(
            hypothesisId = "H3",
            location = "MoviePlayer.kt:prepare",
            message = "prepare called",
            data =
                "\"isLive\":$isLive,\"scheme\":\"" + scheme + "\",\"playbackState\":" +
                    "${exoPlayer.getPlaybackState()},\"playWhenReady\":${exoPlayer.getPlayWhenReady()}," +
                    "\"currentPosMs\":${exoPlayer.getCurrentPosition()},\"bufferedMs\":${exoPlayer.getBufferedPosition()}",
        )
        // Time-to-ready and time-to-first-frame are measured from here. Zeroing the marks lets
        // onPlaybackStateChanged and onRenderedFirstFrame record them once for this prepare.
        metrics.prepareStartedMs = SystemClock.elapsedRealtime()
        metrics.firstReadyMs = 0L
        metrics.firstFrameMs = 0L
        lastAudioAdvanceElapsedMs = 0L
        val previousUrl = lastUrl
        lastUrl = url
        // Every recovery budget and any queued resume seek start fresh on each prepare, including
        // prepares issued by the stall watchdog.
        retriedForError = false
        vodCacheSeekRetryCount = 0
        cdnRePrepareAttempted = false
        vodRestartFromZeroAttempted = false
        pendingSeekAfterRecoveryMs = 0L
        lastVodFailureSummary = null
        // Bandwidth and dropped-frame statistics survive a re-prepare of the same URL and are
        // cleared only when the URL changes.
        if (previousUrl == null || previousUrl != url) {
            lastBandwidthEstimateBps = 0L
            droppedVideoFrameCount = 0L
        }
        _playbackError = null
        // Publishes a baseline at once, so callers see buffering and an unknown duration before
        // the player reports anything.
        _cachedPlaybackState = Player.STATE_BUFFERING
        _cachedIsPlaying = false
        _cachedCurrentPosition = 0L
        _cachedDuration = -1L
        _cachedBufferedPosition = 0L
        _cachedLiveOffsetMs = -1L
        _cachedWindowDurationMs = -1L
        _cachedPlayWhenReady = playWhenReady
        // Drops the previous stream's open connection before the new source is set.
        abortActiveHttpConnection("prepare")
        val item = buildMediaItem(url)
        // Live HLS uses the injected HLS factory and a live raw-TS URL uses the Cronet progressive
        // factory. Every other URL goes through setMediaItem, leaving the player's own source
        // factory to build it.
        when {
            isNetworkLiveHls(url) -> {
                Log.i(TAG, "hls source url=$url")
                exoPlayer.setMediaSource(liveHlsMediaSourceFactory!!.createMediaSource(item))
            }
            // Raw MPEG-TS goes through the Cronet progressive factory, not the HLS factory.
            isLive && isRawTsUrl(url) -> {
                Log.i(TAG, "live_ts source url=$url")
                exoPlayer.setMediaSource(tsProgressiveFactory.createMediaSource(item))
            }
            else -> {
                exoPlayer.setMediaItem(item)
            }
        }
        // playWhenReady is set before prepare, so playback starts as soon as the player becomes
        // ready.
        exoPlayer.setPlayWhenReady(playWhenReady)
        exoPlayer.prepare()
        // Land baseline values before the next ticker round-trip.
        syncPlaybackSnapshot()
    }

    /**
     * Neither stop variant calls stop on the player; both abort the HTTP connection and refresh
     * the cache.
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

    /** Snapshot ExoPlayer state into the cached fields. */
    private fun syncPlaybackSnapshot() {
        // Reads every value straight from ExoPlayer, so it runs on the thread the player is used
        // from: the ticker, player callbacks and the public setters.
        if (released) return
        val state = exoPlayer.playbackState
        val duration = exoPlayer.duration
        _cachedPlaybackState = state
        _cachedIsPlaying = exoPlayer.isPlaying
        _cachedPlayWhenReady = exoPlayer.playWhenReady
        _cachedCurrentPosition = exoPlayer.currentPosition
        _cachedBufferedPosition = exoPlayer.bufferedPosition
        _cachedDuration = if (duration == C.TIME_UNSET) -1L else duration
        // -1 whenever the stream is not live or the player has no offset.
        _cachedLiveOffsetMs = if (!isLive || exoPlayer.currentLiveOffset == C.TIME_UNSET) {
            -1L
        } else {
            exoPlayer.currentLiveOffset
        }
        if (isLive) {
            // For live streams the window duration is taken from the last window in the timeline;
            // an empty timeline or unset duration gives -1.
            val timeline = exoPlayer.currentTimeline
            if (!timeline.isEmpty) {
                val windows = Timeline.Window()
                timeline.getWindow(timeline.windowCount - 1, windows)
                val windowDurationMs = windows.durationMs
                _cachedWindowDurationMs =
                    if (windowDurationMs != C.TIME_UNSET) windowDurationMs else -1L
            } else {
                _cachedWindowDurationMs = -1L
            }
        } else {
            _cachedWindowDurationMs = -1L
        }
        // Recomputed on every sync from the currently selected video format.
        _cachedBitrateBytesPerSec = byteMathBitrateBytesPerSec()
    }

    /**
     * Gates the single attemptLegacyLiveRetry per prepare; prepare resets it.
     */
    @Volatile private var retriedForError = false
    /** Last prepared URL; used by the recovery re-prepares. */
    @Volatile private var lastUrl: String? = null
    /** Populated on VOD playback errors from [VodPlaybackFailureDiagnostics.formatForAcs]. */
    override var lastVodFailureSummary: String? = null

    override fun hlsDebugSnapshot(bufferForPlaybackMs: Int): HlsDebugSnapshot {
        // When released or not live, returns fixed defaults: a 60_000 ms window and no start-gate
        // wait.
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
        // Uses the same out-of-range guard as getCacheInfo, but reports -1 instead of a CacheInfo.
        val liveAheadMs = if (pos < 0L || buf < 0L || pos > 86_400_000L || buf > 86_400_000L) {
            -1L
        } else {
            (buf - pos).coerceAtLeast(0L)
        }
        val measuredOffsetMs = -1L
        // Falls back to 60_000 ms when the cached window is unknown or not positive.
        val windowMs = _cachedWindowDurationMs.takeIf { it > 0L } ?: 60_000L
        // Example: wanting to play but not playing, with 1_200 ms buffered against a 2_500 ms
        // threshold, gives true. An unknown buffer (-1) also gives true.
        val stunned =
            _cachedPlayWhenReady && !_cachedIsPlaying &&
                (liveAheadMs < 0L || liveAheadMs < bufferForPlaybackMs)
        return HlsDebugSnapshot(
            liveOffsetMs = _cachedLiveOffsetMs,
            targetOffsetMs = measuredOffsetMs,
            bufferAheadMs = liveAheadMs,
            windowDurationMs = windowMs,
            playWhenReady = _cachedPlayWhenReady,
            isPlaying = _cachedIsPlaying,
            playbackState = _cachedPlaybackState,
            bufferForPlaybackMs = bufferForPlaybackMs,
            waitingForStartGate = stunned,
        )
    }

    override fun release() {
        if (released) return
        // Has to run before released is set, because abortActiveHttpConnection returns early once
        // released is true.
        abortActiveHttpConnection("release")
        released = true
        Log.i(TAG, "release")
        // Removes posted runnables and listeners before the player is released, so later callbacks
        // do not reach a released player; each runnable also checks released itself.
        mainHandler.removeCallbacks(positionTicker)
        mainHandler.removeCallbacks(liveOffsetProofLogger)
        mainHandler.removeCallbacks(liveStallWatchdog)
        exoPlayer.removeListener(this)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        exoPlayer.release()
        listeners.clear()
    }

    override fun setPlaybackSpeed(speed: Float) {
        if (released) return
        exoPlayer.setPlaybackSpeed(speed)
    }

    override fun setVolume(volume: Float) {
        if (released) return
        exoPlayer.setVolume(volume)
    }

    /**
     * Lists text tracks in the same flat order that setSubtitleTrack uses for its index; isForced
     * comes from the forced selection flag.
     */
    override val subtitleTracks: List<SubtitleTrackInfo> get() {
        if (released) return emptyList()
        val tracks = mutableListOf<SubtitleTrackInfo>()
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val id = "${group.type}:$i"
                    val lang = format.language ?: "und"
                    val label = format.label ?: (format.language ?: "Track ${tracks.size + 1}")
                    val selected = group.isTrackSelected(i)
                    val isForced = (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0
                    tracks.add(SubtitleTrackInfo(id, lang, label, selected, isForced))
                }
            }
        }
        return tracks
    }

    /**
     * Sets the flag and then calls play or pause explicitly. The cache is refreshed at once rather
     * than on the next tick.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (released) return
        exoPlayer.setPlayWhenReady(playWhenReady)
        if (playWhenReady) {
            exoPlayer.play()
        } else {
            exoPlayer.pause()
        }
        syncPlaybackSnapshot()
    }

    override fun setSubtitleTrack(index: Int) {
        if (released) return
        // Any negative index disables the text track type entirely.
        if (index < 0) {
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build(),
            )
            return
        }
        // Re-enables text before pinning a track. An index past the last text track leaves text
        // enabled with no override added.
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .build(),
        )
        var currentIndex = 0
        exoPlayer.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (i in 0 until group.length) {
                    if (currentIndex == index) {
                        trackSelector.setParameters(
                            trackSelector.buildUponParameters()
                                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                                .build(),
                        )
                        return
                    }
                    currentIndex++
                }
            }
        }
    }

    /**
     * Enabling always selects flat index 0, the first text track, not whichever track was active
     * before subtitles were turned off.
     */
    override fun toggleSubtitles() {
        if (released) return
        val currentlyEnabled = isSubtitleEnabled
        if (currentlyEnabled) {
            setSubtitleTrack(-1)
        } else {
            setSubtitleTrack(0)
        }
    }

    /**
     * Hands out the ExoPlayer itself; state changed through it reaches the cache only on the next
     * sync.
     */
    override fun getUnderlyingPlayer(): Any = exoPlayer

    override fun onPlayerError(error: PlaybackException) {
        // Refreshed first so the cached position reflects the moment of failure; the VOD restart
        // check reads it.
        syncPlaybackSnapshot()
        val code = error.errorCode
        Log.e(
            TAG,
            "onPlayerError: ${error.errorCodeName} (code=$code)",
            error,
        )
        agentLog(
            hypothesisId = "H5",
            location = "MoviePlayer.kt:onPlayerError",
            message = "player error",
            data =
                "\"code\":$code,\"codeName\":\"${error.errorCodeName}\",\"isLive\":$isLive," +
                    "\"retried\":$retriedForError,\"posMs\":${exoPlayer.currentPosition}," +
                    "\"bufferedMs\":${exoPlayer.bufferedPosition},\"liveOffsetMs\":${
                        if (exoPlayer.currentLiveOffset == C.TIME_UNSET) {
                            -1L
                        } else {
                            exoPlayer.currentLiveOffset
                        }
                    }",
        )
        // Every error, live or VOD, is reported to the shared CronetManager before any recovery is
        // tried.
        CronetManager.instance.notifyResolveFailure(
            "${error.errorCodeName} ${error.message} ${error.cause?.message}",
        )
        // Diagnostics are computed and summarized before any recovery, so lastVodFailureSummary
        // describes this error even when a recovery re-prepare follows.
        if (!isLive) {
            lastVodFailureSummary = null
            val vodDiag = VodPlaybackFailureDiagnostics.analyze(
                context = context,
                error = error,
                playUrl = lastUrl,
                posMs = exoPlayer.currentPosition,
                retried = retriedForError,
                reachedReady = metrics.firstFrameMs > 0L,
                audioTracks = audioTracks,
            )
            // The host is used only for logging; a URL that URI cannot parse yields null instead
            // of throwing.
            val host = lastUrl?.let { u ->
                runCatching { URI(u).host }.getOrNull()
            }
            VodPlaybackFailureDiagnostics.log(vodDiag, null, host)
            lastVodFailureSummary = VodPlaybackFailureDiagnostics.formatForAcs(vodDiag)
            // VOD seek recovery is tried first, then the single generic retry. Only when both
            // decline is the error stored and forwarded.
            if (attemptVodSeekRecovery(error, vodDiag)) return
            if (attemptLegacyLiveRetry(error, code)) return
            _playbackError = error
            listeners.forEach { it.onPlayerError(error) }
            return
        }
        // Live errors get only the HLS re-prepare, for behind-window, stuck or reset playlists.
        if (attemptRecoverableHlsLiveReprepare(error)) return
        _playbackError = error
        listeners.forEach { it.onPlayerError(error) }
    }

    /** Byte-math bitrate (bytes/sec) from the selected video track. */
    private fun byteMathBitrateBytesPerSec(): Long = selectedVideoBitrateBytesPerSec()

    /**
     * Example: a selected format with averageBitrate -1 and bitrate 2_000_000 gives 250_000
     * bytes/sec. With no selected video track, or no positive bitrate, the 312_500 fallback is
     * returned.
     */
    private fun selectedVideoBitrateBytesPerSec(): Long {
        for (group in exoPlayer.currentTracks.groups) {
            if (group.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until group.length) {
                if (!group.isTrackSelected(i)) continue
                val fmt = group.getTrackFormat(i)
                val bytesPerSec =
                    listOf(fmt.averageBitrate, fmt.bitrate, fmt.peakBitrate)
                        .firstOrNull { it > 0 }
                        ?.let { (it.toLong() / 8L).coerceAtLeast(1L) }
                        ?: 312_500L
                return bytesPerSec
            }
        }
        return 312_500L
    }

    /** Aborts the player's in-flight HTTP connection via [VodHttpAbort]. */
    private fun abortActiveHttpConnection(reason: String) {
        if (released) return
        // Skipped after release, since the player is gone by then.
        VodHttpAbort.abort(exoPlayer, reason, TAG)
    }

    /**
     * The item carries only the URI, with no MIME type or live configuration set.
     */
    private fun buildMediaItem(url: String): MediaItem {
        val scheme = url.substringBefore(":", "")
        agentLog(
            hypothesisId = "H1",
            location = "MoviePlayer.kt:buildMediaItem",
            message = "media item fromUri",
            data = "\"isLive\":$isLive,\"scheme\":\"$scheme\"",
        )
        return MediaItem.Builder().setUri(url).build()
    }

    private fun agentLog(hypothesisId: String, location: String, message: String, data: String) {}

    /**
     * BehindLiveWindow, stuck or reset playlist → seekToDefaultPosition + prepare.
     */
    private fun attemptRecoverableHlsLiveReprepare(error: PlaybackException): Boolean {
        // There is no attempt counter here: every recognized error triggers its own seek to the
        // default position and prepare.
        val cause = recoverableHlsExceptionName(error) ?: return false
        return try {
            Log.w(TAG, "recoverable HLS $cause — seekToDefaultPosition + prepare")
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            true
        } catch (e: Exception) {
            Log.e(TAG, "recoverable HLS re-prepare failed ($cause)", e)
            false
        }
    }

    /** True when the URL path ends in `.m3u8`. */
    private fun String.isHlsM3u8Url(): Boolean =
        urlPathNoQuery().endsWith(".m3u8")

    private fun isNetworkLiveHls(url: String): Boolean =
        false

    /** Raw MPEG-TS URL (not HLS). */
    private fun isRawTsUrl(url: String): Boolean {
        // Examples: "x/play/ts/ch1" is true; "x/hls/seg.ts" is false because the HLS markers are
        // checked first; "x/a.ts?t=1" is false because endsWith sees the query.
        if (url.isHlsM3u8Url()) return false
        val l = url.lowercase()
        if (l.contains("/play/hls") || l.contains("/hls/")) return false
        return l.contains("/play/ts") || l.contains("/ts/") || l.endsWith(".ts")
    }

    /**
     * Called on every live READY. It clears the stall anchor and escalation counters but not the
     * last-action time, so the 2_000 ms spacing between actions still applies.
     */
    private fun resetLiveStallWatchdog(recovered: Boolean = false) {
        liveStallAnchorPosMs = Long.MIN_VALUE
        liveStallSinceElapsedMs = 0L
        liveWatchdogReprepareCount = 0
        liveWatchdogRemintRequested = false
    }

    /**
     * Checks the error code first, then walks the whole cause chain, so a wrapped
     * BehindLiveWindowException several levels deep is still recognized.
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
     * Records time to first frame only once per prepare, while listeners are notified on every
     * call.
     */
    override fun onRenderedFirstFrame() {
        if (metrics.firstFrameMs == 0L) {
            metrics.firstFrameMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "first frame ttff=${metrics.timeToFirstFrameMs}ms")
            agentLog(
                hypothesisId = "H4",
                location = "MoviePlayer.kt:onRenderedFirstFrame",
                message = "first frame rendered",
                data =
                    "\"ttffMs\":${metrics.timeToFirstFrameMs},\"state\":${exoPlayer.getPlaybackState()}," +
                        "\"posMs\":${exoPlayer.getCurrentPosition()},\"bufferedMs\":${exoPlayer.getBufferedPosition()}",
            )
        }
        listeners.forEach { it.onRenderedFirstFrame() }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        syncPlaybackSnapshot()
        // While scrubbing, each completed seek (reason SEEK) issues the next waiting target, or
        // clears the in-flight flag when none waits.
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

    override fun onPlaybackStateChanged(playbackState: Int) {
        syncPlaybackSnapshot()
        // The local copy keeps the logged value consistent for the whole callback.
        val isLive = this.isLive
        val playing = exoPlayer.isPlaying
        val playWhenReady = exoPlayer.playWhenReady
        val posMs = exoPlayer.currentPosition
        val bufMs = exoPlayer.bufferedPosition
        val durMs = exoPlayer.duration.takeIf { it != C.TIME_UNSET } ?: -1L
        val liveOff =
            if (exoPlayer.currentLiveOffset == C.TIME_UNSET) {
                -1L
            } else {
                exoPlayer.currentLiveOffset
            }
        agentLog(
            hypothesisId = "H3",
            location = "MoviePlayer.kt:onPlaybackStateChanged",
            message = "playback state changed",
            data =
                "\"state\":$playbackState,\"isLive\":$isLive,\"isPlaying\":$playing,\"playWhenReady\":$playWhenReady," +
                    "\"posMs\":$posMs,\"bufferedMs\":$bufMs,\"durationMs\":$durMs,\"liveOffsetMs\":$liveOff",
        )
        // Records time-to-ready on the first READY after prepare only.
        if (playbackState == Player.STATE_READY && metrics.firstReadyMs == 0L) {
            metrics.firstReadyMs = SystemClock.elapsedRealtime()
            Log.i(TAG, "STATE_READY ttp=${metrics.timeToReadyMs}ms")
        }
        if (isLive && playbackState == Player.STATE_READY) {
            // Reaching READY while live clears the watchdog, so a later stall starts a fresh
            // escalation.
            resetLiveStallWatchdog(recovered = liveWatchdogReprepareCount > 0 || liveWatchdogRemintRequested)
        }
        // The resume seek queued by a recovery re-prepare is cleared before posting, so later
        // READY transitions, including the one after this seek, do not repeat it. Posting runs it
        // after this callback and its listener notifications.
        if (playbackState == Player.STATE_READY && pendingSeekAfterRecoveryMs > 0L) {
            val seekTo = pendingSeekAfterRecoveryMs
            pendingSeekAfterRecoveryMs = 0L
            mainHandler.post {
                if (!released) {
                    Log.i(TAG, "VOD seek recovery: seekTo ${seekTo}ms")
                    exoPlayer.seekTo(seekTo)
                }
            }
        }
        // onReady fires after onPlaybackStateChanged for the same READY transition.
        listeners.forEach { it.onPlaybackStateChanged(playbackState) }
        if (playbackState == Player.STATE_READY) {
            listeners.forEach { it.onReady() }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        syncPlaybackSnapshot()
        val w = videoSize.width
        val h = videoSize.height
        // Zero or negative sizes are skipped. Otherwise, for example, 1920×1080 with a pixel ratio
        // of 1.0 gives about 1.778.
        if (w <= 0 || h <= 0) return
        val aspectRatio = w.toDouble() * videoSize.pixelWidthHeightRatio / h.toDouble()
        listeners.forEach { it.onVideoAspectChanged(aspectRatio) }
    }

    override fun onTracksChanged(tracks: Tracks) {
        syncPlaybackSnapshot()
        listeners.forEach { it.onTracksChanged() }
    }

    override fun onCues(cueGroup: CueGroup) {
        if (released) return
        // Trims each cue's text, drops blank ones and joins the rest with newlines; when none
        // remain, listeners get null.
        val text = buildString {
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

    override fun refreshPlaybackCache() {
        // Lets callers force a snapshot between ticker runs.
        syncPlaybackSnapshot()
    }

    /** Rewrites the URL path to end in `.ts`, keeping the query string. */
    private fun to247TsUrl(url: String): String {
        // Splits at the first '?', so the query survives: "a/live.M3U8?t=1" becomes
        // "a/live.ts?t=1", "a/chan" becomes "a/chan.ts", and "a/x.ts" is unchanged.
        val qmark = url.indexOf('?')
        val path = if (qmark >= 0) url.substring(0, qmark) else url
        val query = if (qmark >= 0) url.substring(qmark) else ""
        val tsPath = when {
            path.endsWith(".ts", ignoreCase = true) -> path
            // dropLast(5) removes exactly the ".m3u8" suffix matched case-insensitively above.
            path.endsWith(".m3u8", ignoreCase = true) -> path.dropLast(5) + ".ts"
            else -> "$path.ts"
        }
        return tsPath + query
    }

    /**
     * Strips the query and then the fragment and lowercases the rest, so the suffix checks ignore
     * case.
     */
    private fun String.urlPathNoQuery(): String =
        substringBefore('?').substringBefore('#').lowercase()

    /**
     * Reposts itself every LIVE_WATCHDOG_INTERVAL_MS while live and not released.
     */
    private val liveStallWatchdog = object : Runnable {
        override fun run() {
            if (released || !isLive) return
            maybeLiveStallWatchdog()
            mainHandler.postDelayed(this, LIVE_WATCHDOG_INTERVAL_MS)
        }
    }

    /**
     * Placed after the Runnable properties it posts, since Kotlin runs property initializers and
     * init blocks in source order. Moving it up would read runnables that are not yet initialized.
     */
    init {
        exoPlayer.addListener(this)
        exoPlayer.addAnalyticsListener(analyticsListener)
        // The first sync fills the cache before the first tick runs.
        syncPlaybackSnapshot()
        mainHandler.post(positionTicker)
        if (isLive) {
            mainHandler.post(liveStallWatchdog)
        }
    }

    override fun getPlayerType(): PlayerType = pathCode.playerType

    private fun maybeLiveStallWatchdog() {
        if (released || !isLive) return
        // When not trying to play, stall tracking is cleared, so a pause never counts toward a
        // stall.
        if (!exoPlayer.playWhenReady) {
            liveStallAnchorPosMs = Long.MIN_VALUE
            liveStallSinceElapsedMs = 0L
            return
        }
        val playbackState = exoPlayer.playbackState
        // Only BUFFERING or IDLE count as stalled; READY or ENDED return early and leave the
        // anchor in place.
        if (playbackState != Player.STATE_BUFFERING && playbackState != Player.STATE_IDLE) return

        val posMs = exoPlayer.currentPosition
        val nowElapsed = SystemClock.elapsedRealtime()

        // The first observation, or a position that moved, restarts the stall clock at the current
        // position.
        if (liveStallAnchorPosMs == Long.MIN_VALUE || posMs != liveStallAnchorPosMs) {
            liveStallAnchorPosMs = posMs
            liveStallSinceElapsedMs = nowElapsed
            return
        }
        // Trace with 2_000 ms ticks and the position frozen from t=0: the first action comes at
        // t≥10_000. Each action resets the stall start, so the next needs another 10_000 ms
        // without movement.
        if (nowElapsed - liveStallSinceElapsedMs < LIVE_WATCHDOG_STALL_MS) return
        if (liveWatchdogLastActionElapsedMs > 0L &&
            nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_INTERVAL_MS
        ) {
            return
        }

        val stateName = when (playbackState) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            else -> playbackState.toString()
        }

        // The first three stalled actions (LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT) re-prepare; the
        // fourth and later escalate to a remint request.
        if (liveWatchdogReprepareCount < LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT) {
            liveWatchdogReprepareCount += 1
            liveWatchdogLastActionElapsedMs = nowElapsed
            liveStallSinceElapsedMs = nowElapsed
            Log.w(TAG, "live stall watchdog — seekToDefaultPosition + prepare ($stateName)")
            try {
                // Idle with a known URL: full prepare; otherwise jump to the default position.
                val tsUrl = lastUrl
                // From IDLE with a known URL a full prepare() runs, which also resets every
                // per-prepare recovery budget. Otherwise the current source is kept.
                if (playbackState == Player.STATE_IDLE && tsUrl != null) {
                    prepare(tsUrl, playWhenReady = true)
                } else {
                    exoPlayer.seekToDefaultPosition()
                    exoPlayer.prepare()
                }
            } catch (e: Exception) {
                Log.e(TAG, "live stall watchdog re-prepare failed", e)
            }
            return
        }

        // After a remint request, further requests wait LIVE_WATCHDOG_REMINT_COOLDOWN_MS (15_000
        // ms) since the last action.
        if (liveWatchdogRemintRequested &&
            nowElapsed - liveWatchdogLastActionElapsedMs < LIVE_WATCHDOG_REMINT_COOLDOWN_MS
        ) {
            return
        }
        // The count keeps rising past 3, so listeners receive the running attempt number, for
        // example 4 for the first remint request.
        liveWatchdogReprepareCount += 1
        liveWatchdogLastActionElapsedMs = nowElapsed
        liveStallSinceElapsedMs = nowElapsed
        liveWatchdogRemintRequested = true

        Log.w(
            TAG,
            "live stall watchdog — escalate remint (attempt=$liveWatchdogReprepareCount)",
        )
        listeners.forEach { it.onLiveWatchdogNeedsRemint(liveWatchdogReprepareCount) }
    }

    companion object {
        private const val TAG = "MoviePlayer"
        private const val LIVE_OFFSET_PROOF_TAG = "LiveOffsetProof"
        private const val LIVE_DIAG_TAG = "LiveDiag"
        private const val ACTIVE_AUDIO_OUTPUT_WINDOW_MS = 3_000L
        private const val LIVE_OFFSET_PROOF_INTERVAL_MS = 5_000L
        /**
         * Watchdog timing: ticks every 2_000 ms and acts after 10_000 ms with no position change.
         */
        private const val LIVE_WATCHDOG_INTERVAL_MS = 2_000L
        private const val LIVE_WATCHDOG_STALL_MS = 10_000L
        private const val LIVE_WATCHDOG_REPREPARE_BEFORE_REMINT = 3
        private const val LIVE_WATCHDOG_REMINT_COOLDOWN_MS = 15_000L
    }
}
