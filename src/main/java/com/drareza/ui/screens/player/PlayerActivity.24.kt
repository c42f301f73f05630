package com.drareza.ui.screens.player

import android.os.SystemClock
import android.util.Log
import android.view.SurfaceHolder
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import app.crash.PlayQoeClient
import app.watched.MediaType
import app.watched.WatchedManager
import com.drareza.crash.StreamErrorReporter
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.MediaTekAvcGuard
import com.drareza.player.MediaTekDecoderHealth
import com.drareza.player.PathPlayerEngine
import com.drareza.player.Uf1Wire
import com.drareza.player.UnifiedPlayerPool
import dagger.hilt.android.AndroidEntryPoint
import favorites.ChannelWatchHistory
import java.net.URI
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    /** Coroutine scope for the activity's own work. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Inject
    lateinit var watchedManager: WatchedManager

    @Inject
    lateinit var channelWatchHistoryManager: ChannelWatchHistory

    @Inject
    lateinit var streamErrorReporter: StreamErrorReporter

    @Inject
    lateinit var playQoEReporter: PlayQoeClient

    private var wrapper: IPlayer? = null
    private var streamUrl: String? = null
    private var streamType: String = ""
    private var streamId: String = ""
    private var streamName: String? = null
    private var streamIcon: String? = null
    private var seriesId: String? = null
    private var tmdbId: String? = null
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    /** Position to resume from on open. */
    private var startPosition: Long = 0L
    /**
     * Non-zero while a resume seek is still pending; counts as resuming in the VOD parser-glitch
     * check.
     */
    private var pendingResumeSeekMs: Long = 0L
    private var seekHoldActive: Boolean = false
    /**
     * Wall-clock time the last seek hold ended, compared against System.currentTimeMillis().
     */
    private var lastSeekHoldEndMs: Long = 0L

    /** Last VOD playback error, recorded in [onPlayerError]. */
    private var lastVodErrorCode: Int? = null
    private var lastVodErrorName: String? = null
    private var lastVodErrorPosMs: Long? = null
    private var lastVodErrorByte: Long? = null
    private val _currentPosition = MutableStateFlow(0L)

    /**
     * Written in onReady and may be read from other threads.
     */
    @Volatile
    private var liveFirstReadyElapsedMs: Long = 0L

    /** True while the current stream is live. */
    private var playbackIsLive: Boolean = false

    /**
     * HTTP status of the last playback failure, taken from the error's cause chain in
     * [onPlayerError]; null when there was none.
     */
    private var lastLiveHttpStatus: Int? = null

    /** Once set, later player errors are only logged. */
    private var mtkDecoderHungHandled: Boolean = false
    private var playbackReachedReady: Boolean = false
    /** Set once the QoE "started" event has been sent for this stream. */
    private var qoeStartedReported: Boolean = false

    /** While set, the first rendered frame confirms the cold start. */
    @Volatile
    private var coldStartAwaitingStable = false

    /** Set while a decoder recovery is in flight; a UF1 swap marker then needs no zap of its own. */
    private var ts10DecoderRecoveryScheduled: Boolean = false

    /** Last handled UF1 swap epoch, so the same swap is not handled twice. */
    private var lastUf1Epoch: Long = 0L

    /**
     * True while switching onto a new feed after a UF1 swap; cleared on the first rendered frame.
     */
    private val _uf1Switching = MutableStateFlow(false)

    /** Fanout generation of the current stream; 0 when unknown. */
    private var lastFanoutGeneration: Long = 0L

    /** Why viewing ended, for viewing telemetry. */
    private var viewingEndReason: String? = null

    /**
     * Errors are handled in this order: decoder-hang bookkeeping, QoE "failed" event, VOD
     * parser-glitch and cold-start early returns, and only then failure reporting and the error
     * UI.
     */
    override fun onPlayerError(error: Exception) {
        val playbackError = error as? PlaybackException
        val errorCodeName = playbackError?.errorCodeName
        // Once a decoder hang has been handled, every later error returns here before any
        // reporting or UI.
        if (mtkDecoderHungHandled) {
            Log.i(
                "PlayerActivity",
                "player error after decoder hang ignored: " + (errorCodeName ?: error.message)
            )
            return
        }
        if (MediaTekAvcGuard.isAffectedDevice(this)) {
            val health = MediaTekDecoderHealth
            if (health.isHangError(error)) {
                health.markHung(this, "player_error $errorCodeName")
            }
        }
        var decoderFailure = false
        if (UnifiedPlayerPool.isProgressiveTsPath(streamUrl)) {
            // A non-PlaybackException has no code and sends no event. Unclassified codes count as
            // "timeout" only until a "started" event has been sent for this stream.
            val qoeReason = when (playbackError?.errorCode) {
                null -> null
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
                PlaybackException.ERROR_CODE_DECODING_FAILED -> "decoder"
                PlaybackException.ERROR_CODE_TIMEOUT -> "timeout"
                else -> if (!qoeStartedReported) "timeout" else null
            }
            if (qoeReason != null) {
                val reporter = playQoEReporter
                val url = streamUrl
                // A generation of 0 means unknown, so it is left out of the event.
                val generation = lastFanoutGeneration.takeIf { it > 0L }
                val reason = qoeReason.trim().lowercase(Locale.ROOT)
                if (setOf("decoder", "no_video", "timeout").contains(reason)) {
                    val key = PlayQoeClient.streamKey(url)
                    // One "failed" event per stream and reason.
                    if (key != null && reporter.reportedFailures.add("$key:$reason")) {
                        val event = JSONObject()
                        event.put("event", "failed")
                        event.put("reason", reason)
                        if (generation != null && generation > 0L) {
                            event.put("generation", generation)
                        }
                        reporter.sendEvent(event, url)
                    }
                }
            }
            // Only a decoder-class failure on the progressive TS path changes which error is
            // shown.
            decoderFailure = qoeReason == "decoder"
        }
        // A malformed URL yields a null host instead of throwing out of the error handler.
        val host: String? = streamUrl?.let { runCatching { URI(it).host }.getOrNull() }
        val causeChain = buildPlaybackCauseChain(error)
        if (isVodPlayback() && error is PlaybackException) {
            // Scrubbing covers an active seek hold and the 5000 ms after it ends.
            // lastSeekHoldEndMs must be in the same wall-clock milliseconds.
            val scrubbing = seekHoldActive || System.currentTimeMillis() - lastSeekHoldEndMs < 5000L
            val resuming = startPosition > 0L || pendingResumeSeekMs > 0L
            // A malformed-container error right after a seek or resume is a parser glitch, not a broken stream.
            if (error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED &&
                (scrubbing || resuming) && attemptVodScrubParserRecovery()
            ) {
                val trigger = if (scrubbing) "scrub" else "resume"
                Log.w(
                    "PlayerActivity",
                    "Suppressed content_fault \u2014 VOD parser glitch after $trigger (code=${error.errorCodeName}" +
                        " pos=${_currentPosition.value}ms)"
                )
                return
            }
        }
        publishPlaybackCounters()
        val errorDetails = decoderErrorDetails(error)
        if (errorDetails.isNotEmpty()) {
            Log.e("PlayerActivity", "decoder_error $errorDetails")
        }
        // During the open grace, a VOD error within the first 15000 ms of position triggers a
        // re-prepare. It returns before the failure report, viewingEndReason and the error UI.
        if (isVodPlayback() && vodColdStartOpenGraceActive() && _currentPosition.value <= 15000L) {
            val code = playbackError?.errorCodeName ?: error.javaClass.simpleName
            val elapsedMs = liveColdStartElapsedMs()
            Log.e(
                "PlayerActivity",
                "PLAYBACK_ERROR (cold-start grace) code=$code streamId=$streamId host=$host" +
                    " elapsed=${elapsedMs}ms causeChain=$causeChain"
            )
            streamUrl?.let { logPlayUrlDiagnostic("onPlayerError_cold_grace", it) }
            vodTele("cold_start_reprepare elapsed=${liveColdStartElapsedMs()}ms code=$code")
            scheduleVodColdStartRePrepare(streamUrl, code)
            return
        }
        streamErrorReporter.reportPlaybackFailureLogs(
            buildViewingContext(),
            "player_error",
            playbackError?.errorCodeName,
            errorDetails,
        )
        abandonPlaybackLoading()
        viewingEndReason = "playback_error"
        // Cleared first so a status from an earlier failure never survives a failure without an
        // HTTP cause.
        lastLiveHttpStatus = null
        // Take the HTTP status from the first response-code failure within the first 8 causes.
        var cause: Throwable? = error
        var depth = 0
        // The depth cap bounds the walk even if the cause chain loops or runs long.
        while (cause != null && depth < 8) {
            if (cause is HttpDataSource.InvalidResponseCodeException) {
                lastLiveHttpStatus = cause.responseCode
                break
            }
            cause = cause.cause
            depth++
        }
        if (error is PlaybackException) {
            Log.e(
                "PlayerActivity",
                "PLAYBACK_ERROR code=${error.errorCodeName} (${error.errorCode}) streamType=$streamType" +
                    " streamId=$streamId host=$host causeChain=$causeChain",
                error
            )
        } else {
            Log.e(
                "PlayerActivity",
                "PLAYBACK_ERROR streamType=$streamType streamId=$streamId host=$host" +
                    " causeChain=$causeChain msg=${error.message}",
                error
            )
        }
        streamUrl?.let { logPlayUrlDiagnostic("onPlayerError", it) }
        if (isVodPlayback()) {
            val engine = wrapper as? PathPlayerEngine
            if (engine != null) {
                val summary = engine.lastVodFailureSummary
                if (summary != null) {
                    Log.e("VOD_FAIL_REASON", "streamId=$streamId host=$host | $summary")
                }
            }
            val positionSec = _currentPosition.value / 1000L
            val bufferSeconds = wrapper?.cacheInfo?.durationSeconds ?: 0.0
            val code = playbackError?.errorCodeName ?: error.javaClass.simpleName
            if (error is PlaybackException) {
                lastVodErrorCode = error.errorCode
                lastVodErrorName = error.errorCodeName
                lastVodErrorPosMs = _currentPosition.value
                // No byte offset is known here, so it is cleared rather than left paired with an
                // older error.
                lastVodErrorByte = null
            }
            // One decimal place, e.g. 12.34 s gives "12.3".
            val bufferText = String.format("%.1f", bufferSeconds)
            val summary = (wrapper as? PathPlayerEngine)?.lastVodFailureSummary ?: "?"
            vodTele("playback_error pos=${positionSec}s buffer=$bufferText code=$code summary=$summary")
        }
        // The error view touches views, so it is posted to the UI thread.
        runOnUiThread { showPlaybackError(error, decoderFailure) }
    }

    override fun onReady() {
        playbackReachedReady = true
        // Records only the first ready of a live stream. Later rebuffer-to-ready transitions keep
        // the first time.
        if (playbackIsLive && liveFirstReadyElapsedMs == 0L) {
            liveFirstReadyElapsedMs = SystemClock.elapsedRealtime()
        }
        completeFetchingOverlay()
        startViewingSession()
        runOnUiThread { refreshPlayerControls() }
    }

    override fun onRenderedFirstFrame() {
        if (MediaTekAvcGuard.isAffectedDevice(this)) {
            MediaTekDecoderHealth.markRecovered(this)
        }
        if (coldStartAwaitingStable) {
            confirmColdStartStable("first_frame")
        }
        if (playbackIsLive) {
            refreshOffAirAudioSeenAndGate("first_frame")
        }
        scheduleDeferredEpisodeRailPrefetch()
        // The "started" event is sent at most once per stream and only on the progressive TS path.
        // Setting the flag also narrows the "timeout" mapping in onPlayerError.
        if (!qoeStartedReported && UnifiedPlayerPool.isProgressiveTsPath(streamUrl)) {
            qoeStartedReported = true
            val ttffMs = (wrapper as? PathPlayerEngine)?.metrics?.timeToFirstFrameMs
            val player = wrapper
            // A frame has rendered, so video is reported present. Audio depends on whether any
            // audio track exists.
            val (hasVideo, hasAudio) = if (player != null) {
                true to player.audioTracks.isNotEmpty()
            } else {
                true to false
            }
            val reporter = playQoEReporter
            val url = streamUrl
            val key = PlayQoeClient.streamKey(url)
            // One "started" event per stream.
            if (key != null && reporter.reportedStarts.add(key)) {
                val event = JSONObject()
                event.put("event", "started")
                if (ttffMs != null) {
                    event.put("ttff_ms", ttffMs)
                }
                event.put("has_video", hasVideo)
                event.put("has_audio", hasAudio)
                reporter.sendEvent(event, url)
            }
            // Refreshes the generation that later "failed" events attach.
            scope.launch { refreshFanoutGeneration(streamUrl) }
        }
        // The first frame after a UF1 swap ends the switching state.
        if (_uf1Switching.value) {
            _uf1Switching.value = false
        }
    }

    public override fun onResume() {
        super.onResume()
        isForegroundResumed = true
    }

    public override fun onStop() {
        super.onStop()
        // Leaving without finishing (e.g. home press) saves progress, stops live playback and then
        // finishes the activity. A reason set earlier is kept.
        if (!isFinishing) {
            if (viewingEndReason == null) {
                viewingEndReason = "home_press"
            }
            val player = wrapper
            // Progress is saved only for non-live streams. It needs a positive position and a
            // known duration, except for "xxx", which is saved even with duration 0.
            if (player != null && !streamType.equals("live", ignoreCase = true) &&
                !streamType.equals("247", ignoreCase = true)
            ) {
                val currentPosition = player.currentPosition
                val duration = player.duration.coerceAtLeast(0L)
                if (currentPosition > 0L && (duration > 0L || streamType.equals("xxx", ignoreCase = true))) {
                    watchProgressRepository.saveProgress(
                        streamType, streamId, currentPosition, duration, streamName, streamIcon, seriesId,
                        tmdbId, seasonNumber, episodeNumber
                    )
                    if (watchedManager.isWatchedEnough(currentPosition, duration)) {
                        // Every type other than "episode" is marked as a movie.
                        val mediaType = when (streamType.lowercase(Locale.ROOT)) {
                            "episode" -> MediaType.EPISODE
                            "vod", "movie" -> MediaType.MOVIE
                            else -> MediaType.MOVIE
                        }
                        scope.launch {
                            watchedManager.markWatched(streamId, mediaType)
                        }
                    }
                }
            }
            if (player != null && (streamType.equals("live", ignoreCase = true) ||
                    streamType.equals("247", ignoreCase = true))
            ) {
                player.stopImmediately()
                val historyManager = channelWatchHistoryManager
                val channelId = historyManager.currentChannelId
                if (channelId != null) {
                    // The watch-end record runs on the history manager's own scope rather than
                    // this activity's.
                    historyManager.scope.launch { historyManager.recordWatchEnd(channelId) }
                }
            }
            finishWithResult(RESULT_OK)
        }
    }

    override fun onSubtitleTextUpdated(text: String?) {
        runOnUiThread { showSubtitleText(text) }
    }

    override fun onTracksChanged() {
        runOnUiThread { refreshTrackMenus() }
    }

    override fun onUf1SwapMarkerDetected(epoch: Long, reason: Int) {
        // Swap markers matter only for live playback that is still on screen.
        if (playbackIsLive && !isFinishing) {
            // Invalid reasons are dropped without recording the epoch, so a later valid marker
            // with that epoch is still handled.
            if (!Uf1Wire.isValidReason(reason)) {
                Log.w("PlayerActivity", "UF1 ignore epoch=$epoch reason=$reason \u2014 not Lumen feed-swap")
                return
            }
            // The epoch is recorded before the URL and path checks. A marker seen on a non-TS path
            // is still consumed.
            if (epoch == lastUf1Epoch) {
                return
            }
            lastUf1Epoch = epoch
            val url = streamUrl ?: return
            if (!UnifiedPlayerPool.isProgressiveTsPath(url)) {
                return
            }
            // The in-flight recovery will land on the new feed, so a second zap is not started.
            if (ts10DecoderRecoveryScheduled) {
                Log.i("PlayerActivity", "UF1 swap marker epoch=$epoch reason=$reason \u2192 satisfies in-flight recovery")
                return
            }
            Log.i("PlayerActivity", "UF1 swap marker epoch=$epoch reason=$reason \u2192 zap onto the new feed")
            liveTele("uf1_zap epoch=$epoch reason=$reason")
            zapAfterFeedSwap(epoch)
        }
    }

    companion object {
        /**
         * Shared by all instances of this activity and may be read off the main thread.
         */
        @Volatile
        private var isForegroundResumed: Boolean = false
    }
}
