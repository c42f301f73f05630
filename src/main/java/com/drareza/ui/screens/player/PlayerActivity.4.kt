package com.drareza.ui.screens.player

import android.os.Build
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.media3.exoplayer.ExoPlayer
import com.drareza.data.repository.AuthRepository
import com.drareza.player.FrameRateSampler
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.OffAirSlateDetector
import com.drareza.player.PlaySessionMintStore
import com.drareza.player.PlaybackCounters
import com.drareza.player.config.LivePlaybackConfig
import com.drareza.player.unwrapExoPlayer
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.watched.MediaType
import app.watched.WatchedManager

/**
 * Player activity: wraps an [IPlayer], hosts the Compose controls overlay,
 * reports viewing telemetry and writes watch progress.
 */
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var watchedManager: WatchedManager

    private val scope: CoroutineScope = MainScope()

    // ── IPlayer instance ─────────────────────────────────────────────────
    var wrapper: IPlayer? = null
    @Volatile private var playbackAbandoned: Boolean = false

    var surfaceView: SurfaceView? = null

    var streamType: String = ""
    var streamId: String = ""
    var streamName: String = ""
    var streamIcon: String? = null
    var streamUrl: String? = null
    var seriesId: String? = null
    var tmdbId: String? = null
    var seasonNumber: Int? = null
    var episodeNumber: Int? = null

    val _currentPosition = MutableStateFlow(0L)
    val _duration = MutableStateFlow(0L)

    private var viewingSessionId: String? = null
    private var viewingStartTimeMs: Long = 0L
    private var viewingHeartbeatJob: Job? = null
    private var liveWatchHeartbeatJob: Job? = null

    @Volatile private var journalPostWarmupRestarts: Int = 0
    @Volatile private var journalWarmupRestarts: Int = 0
    private val journalRestartReasons = ConcurrentHashMap<String, Int>()

    private var offAirSlateDetector: OffAirSlateDetector? = null

    /** Compose controls overlay host; may be null. */
    private var controlsOverlay: ComposeView? = null

    /**
     * True while the Compose overlay is set up; checked by [ensureComposeOverlay]
     * so it is not set up twice.
     */
    @Volatile
    private var composeOverlayLive: Boolean = false

    /**
     * Frame-rate sampler attached to the current ExoPlayer; re-attached in
     * [ensureFrameRateSamplerAttached] when the player changes.
     */
    private var frameRateSampler: FrameRateSampler? = null
    private var frameRateSamplerPlayer: ExoPlayer? = null
    /** Last applied fps; reset when the sampled player changes. */
    private var frameRateLastAppliedFps: Double = Double.NaN

    /** Raw play URL template; may contain `{osp…}` placeholders. */
    var rawPlayTemplate: String? = null

    // "reason:count" pairs joined by commas; null when there are none.
    private fun encodeRestartReasons(): String? =
        journalRestartReasons.entries.takeIf { it.isNotEmpty() }
            ?.sortedByDescending { it.value }
            ?.joinToString(",") { "${it.key}:${it.value}" }

    fun endViewingSession(endReason: String) {
        val sessionId = viewingSessionId ?: return
        val startMs = viewingStartTimeMs
        viewingHeartbeatJob?.cancel()
        viewingHeartbeatJob = null
        liveWatchHeartbeatJob?.cancel()
        liveWatchHeartbeatJob = null
        // The id is cleared before reporting, so a repeat call returns at the first line and the
        // end is reported only once.
        viewingSessionId = null
        viewingStartTimeMs = 0L
        // A zero start time yields zero seconds. Integer division truncates, so 1999 ms after
        // start counts as 1 s.
        val watchSeconds = if (startMs > 0) {
            (System.currentTimeMillis() - startMs) / 1000
        } else {
            0L
        }
        val position = _currentPosition.value
        val duration = _duration.value
        // With no known duration the percentage is null rather than a division by zero. Position
        // 30000 of 120000 gives 25.0.
        val completionPct = if (duration > 0) (position.toDouble() / duration * 100) else null
        val ctx = buildViewingContext()
        // Restart reasons are sent sorted by count, so stall=3 and error=1 encode as
        // "stall:3,error:1".
        streamErrorReporter.reportViewingEnd(
            ctx,
            sessionId,
            watchSeconds,
            position,
            duration,
            completionPct,
            endReason,
            0,
            0L,
            journalPostWarmupRestarts,
            journalWarmupRestarts,
            encodeRestartReasons()
        )
        playbackStateCollector.onPlaybackStopped()
        PlaybackCounters.clear()
        Log.i("PlayerActivity", "Viewing session ended: $sessionId reason=$endReason watchSec=$watchSeconds")
    }

    /**
     * Shows the controls overlay and sets it up unless it is already live;
     * a no-op when there is no overlay.
     */
    private fun ensureComposeOverlay() {
        val overlay = controlsOverlay ?: return
        if (composeOverlayLive) return
        overlay.visibility = View.VISIBLE
        setupComposeOverlay()
    }

    private fun ensureFrameRateSamplerAttached() {
        val exo = unwrapExoPlayer(wrapper?.underlyingPlayer) ?: return
        // Identity check: a new ExoPlayer instance, even an equal one, needs a fresh sampler.
        if (frameRateSampler != null && frameRateSamplerPlayer === exo) return
        // A different player may run other content, so the last applied fps is forgotten and the
        // next measurement is applied again.
        if (frameRateSamplerPlayer !== exo) frameRateLastAppliedFps = Double.NaN
        // The old sampler is released before the new one attaches, so at most one sampler feeds
        // the callbacks.
        releaseFrameRateSampler()
        val sampler = FrameRateSampler(
            ::postMeasuredContentFps,
            ::postFrameRateHitchReport
        )
        frameRateSampler = sampler
        frameRateSamplerPlayer = exo
        sampler.attach(exo)
        Log.i("FrameRateMatch", "sampler_attached device=${Build.MODEL}")
    }

    /** Creates the off-air slate detector on first use. */
    private fun ensureOffAirSlateDetector(): OffAirSlateDetector {
        if (offAirSlateDetector == null) {
            // The surface is passed as a lambda, so each read sees the current surfaceView, not
            // the one present at creation.
            offAirSlateDetector = OffAirSlateDetector(scope) { surfaceView }.apply {
                onDetected = { detection ->
                    val result = detection.result
                    streamErrorReporter.reportProviderOffAirSlate(
                        buildViewingContext(),
                        result.dhashHamming,
                        result.phashHamming
                    )
                }
            }
        }
        // Assigned just above whenever it was null.
        return offAirSlateDetector!!
    }

    /**
     * Polls device_status when OSP play tokens are missing for the templates
     * about to be played.
     */
    suspend fun ensureOspTokensForPlay(newStreamId: String) {
        // newStreamId is always included. The template and URL count only when they contain an
        // "{osp" placeholder.
        val templates = listOfNotNull(
            newStreamId,
            rawPlayTemplate?.takeIf { it.contains("{osp", ignoreCase = true) },
            streamUrl?.takeIf { it.contains("{osp") }
        )
        val needsPoll = templates.isNotEmpty() && templates.any { credentialsManager.missingOspTokensForTemplate(it) }
        // Skips the poll only when no template lacks tokens and some play tokens are already held.
        if (!needsPoll && credentialsManager.hasOspPlayTokens()) return

        // Without a device key no poll is made and playback proceeds without tokens.
        val deviceKey = credentialsManager.getDeviceKey() ?: return
        val deviceDrmId = credentialsManager.getDeviceDrmId()
        Log.w(
            "PlayerActivity",
            "OSP play token missing before play — polling device_status " +
                "(live=${LivePlaybackConfig.isLiveStreamType(streamType)})"
        )
        // Holding either a b2C token or play tokens selects "authorized"; holding neither selects
        // "active".
        val mode = if (credentialsManager.b2CToken != null || credentialsManager.hasOspPlayTokens()) {
            "authorized"
        } else {
            "active"
        }
        authRepository.pollDeviceStatus(deviceKey, deviceDrmId, mode)
    }

    /**
     * Whether an episode-rail item is the episode now playing: by id unless the
     * current id is broken, otherwise by season and episode number.
     */
    private fun episodeRailItemIsCurrent(episodeId: String, seasonNum: Int, episodeNum: Int): Boolean {
        // Both current numbers must be known; a null season or episode never matches.
        val seasonMatch = seasonNumber != null && episodeNumber != null &&
            seasonNum == seasonNumber && episodeNum == episodeNumber
        return if (isBrokenEpisodeStreamId(streamId)) {
            seasonMatch                                   // broken id — match by season and episode only
        } else {
            episodeId == streamId || seasonMatch
        }
    }

    fun exitPlayer(returnRouteForResult: String) {
        wrapper?.let {
            // Live and 247 streams never save progress or mark watched.
            if (!streamType.equals("live", ignoreCase = true) && !streamType.equals("247", ignoreCase = true)) {
                val currentPos = it.currentPosition
                // A negative duration is treated as 0, which blocks saving unless the type is xxx.
                val duration = it.duration.coerceAtLeast(0L)
                // Save only with a known duration, except for xxx streams.
                if (currentPos > 0 && (duration > 0 || streamType.equals("xxx", ignoreCase = true))) {
                    watchProgressRepository.saveProgress(
                        streamType = streamType,
                        streamId = streamId,
                        position = currentPos,
                        duration = duration,
                        name = streamName,
                        icon = streamIcon,
                        seriesId = seriesId,
                        tmdbId = tmdbId,
                        seasonNumber = seasonNumber,
                        episodeNumber = episodeNumber
                    )
                    // xxx streams are not marked as watched.
                    if (!streamType.equals("xxx", ignoreCase = true) && watchedManager.isCompleted(currentPos, duration)) {
                        scope.launch {
                            // Any type other than episode is marked as a movie.
                            val mediaType = when (streamType.lowercase()) {
                                "movie", "vod" -> MediaType.MOVIE
                                "episode" -> MediaType.EPISODE
                                else -> MediaType.MOVIE
                            }
                            watchedManager.markWatched(streamId, mediaType)
                            Log.i("PlayerActivity", "✅ Marked as watched: $streamType/$streamId " +
                                "(pos=$currentPos dur=$duration)")
                        }
                    }
                }
            }
        }
        wrapper?.let {
            // A failing stop is logged and swallowed, so the mint store is still cleared and the
            // result still returned.
            try {
                it.stopImmediately()
            } catch (e: Exception) {
                Log.w("PlayerActivity", "exitPlayer stopImmediately failed", e)
            }
        }
        PlaySessionMintStore.clear()
        finishWithResult(RESULT_OK, returnRouteForResult)
    }

    private fun postMeasuredContentFps(fps: Double, reason: String) {
        // Sampler callbacks are hopped to the UI thread. Results arriving after finish or
        // abandonment are dropped there.
        runOnUiThread {
            if (isFinishing || playbackAbandoned) return@runOnUiThread
            onMeasuredContentFps(fps, reason)
        }
    }

    private fun postFrameRateHitchReport(renderedMin: Double, droppedPeak: Double) {
        runOnUiThread {
            if (isFinishing || playbackAbandoned) return@runOnUiThread
            onFrameRateHitchReport(renderedMin, droppedPeak)
        }
    }
}
