package com.drareza.ui.screens.player

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.PlayerMessage
import android.os.SystemClock
import android.view.SurfaceHolder
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.MediaTekDecoderHealth
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import util.StringUtils

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    private val _showLiveRetune = MutableStateFlow(false)

    private var vodRebufferCount: Int = 0
    private var vodRebufferStallMs: Long = 0L
    private var vodRebufferBufferingStartedMs: Long = 0L
    private var playbackReachedReady: Boolean = false

    // Stream extras
    private var streamId: String = ""
    private var streamType: String = ""
    private var streamUrl: String? = null
    private var streamName: String = ""
    private var seriesId: String? = null
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    private var extension: String? = null

    // TMDB metadata
    private var tmdbId: String? = null
    private var playTemplateRef: String? = null
    private var rawPlayTemplate: String? = null
    private var catalogTemplate: String? = null
    private var playSourceKey: String? = null

    private val _isPlaying = MutableStateFlow(false)

    // ===================== FRAME-RATE MATCH =====================
    private var originalDisplayModeId = 0
    private var frameRateSwitchInFlight = false
    private var frameRateTrialModeId = 0
    private var frameRateRevertModeId = 0
    private var frameRateTrialDeadlineMs = 0L
    private var frameRateMatchApplied = false
    private var lastVodCanonHealthMs = 0L

    private fun maybeEmitVodPlaybackTelemetry(w: com.drareza.player.IPlayer) {
        if (!isVodPlayback()) return
        if (streamUrl == null) return
        val now = System.currentTimeMillis()
        val info = w.getCacheInfo()
        // Missing cache info counts as an empty buffer, which lands in the lowest bucket.
        val bufferSec = info?.durationSeconds ?: 0.0
        val posMs = w.getCurrentPosition()
        // Integer division truncates, so 12999 ms reports as 12s.
        val posSec = posMs / 1000
        val bufLabel = bufferSec.toFloat()
        // Buckets the buffer into floors of 2, 5, 10 and 30 seconds. A line is logged only when
        // the buffer falls into a lower bucket than the last one logged. For example, 8s gives
        // floor 10 and logs; 4s gives 5 and logs; 6s gives 10 and stays quiet.
        val floor = when {
            bufferSec < 2 -> 2
            bufferSec < 5 -> 5
            bufferSec < 10 -> 10
            bufferSec < 30 -> 30
            else -> Int.MAX_VALUE
        }
        if (floor < lastVodBufferFloorLogged) {
            lastVodBufferFloorLogged = floor
            vodTele("buffer_floor pos=${posSec}s buffer=${"%.1f".format(bufferSec)} playing=${w.isPlaying()}")
        } else if (bufferSec >= 30.0) {
            lastVodBufferFloorLogged = Int.MAX_VALUE
        }
        // A health snapshot goes out at most every 5 seconds.
        if (now - lastVodTeleSnapshotMs >= 5000L) {
            lastVodTeleSnapshotMs = now
            vodTele(
                "health pos=${posSec}s buffer=${"%.1f".format(bufferSec)} " +
                    "rebuffer=$vodRebufferCount stallMs=$vodRebufferStallMs " +
                    "playing=${w.isPlaying()} state=${w.getPlaybackState()}",
            )
        }
        // The canon health line goes to both logcat and telemetry at most every 30 seconds.
        if (now - lastVodCanonHealthMs >= 30_000L) {
            lastVodCanonHealthMs = now
            val canonLine =
                "VOD_CANON_HEALTH {posMs=${posMs}, ramSec=${"%.1f".format(bufLabel)}, stallMs=${vodRebufferStallMs}}"
            android.util.Log.i("VOD_CANON_HEALTH", canonLine)
            vodTele(canonLine)
        }
    }


    private val frameRateBadModeIds = mutableSetOf<Int>()

    private var lastVodTeleSnapshotMs = 0L
    private var lastVodBufferFloorLogged = Int.MAX_VALUE

    // ===================== DEBUG PANEL HELPERS =====================
    private val _debugResolvedPlayUrl = MutableStateFlow<String?>(null)
    val _awaitPressPlayToStart = MutableStateFlow(false)

    private fun noteVodRebufferEnd() {
        // Zero means no stall is open, so the elapsed time is added only once per stall.
        if (vodRebufferBufferingStartedMs <= 0L) return
        vodRebufferStallMs += SystemClock.elapsedRealtime() - vodRebufferBufferingStartedMs
        vodRebufferBufferingStartedMs = 0L
    }

    private fun noteVodRebufferStart() {
        // Buffering before the first ready state is startup loading, not a rebuffer.
        if (!isVodPlayback() || !playbackReachedReady) return
        // A stall already open is not counted again, so one buffering spell adds one rebuffer.
        if (vodRebufferBufferingStartedMs > 0L) return
        vodRebufferCount++
        vodRebufferBufferingStartedMs = SystemClock.elapsedRealtime()
    }

    private fun onMeasuredContentFps(fps: Double, source: String) {
        android.util.Log.i("FrameRateMatch", "MEASURED fps=${"%.3f".format(fps)} reason=$source lastApplied=${if (frameRateLastAppliedFps.isNaN()) "na" else "%.3f".format(frameRateLastAppliedFps)}")

        // NaN means no rate has been applied yet. A measurement within 0.75 fps of the applied
        // rate is treated as the same rate. For example, 23.976 against 24.000 differs by 0.024,
        // so nothing is re-applied.
        if (!frameRateLastAppliedFps.isNaN() && kotlin.math.abs(fps - frameRateLastAppliedFps) < 0.75) {
            android.util.Log.i("FrameRateMatch", "ALREADY_EXACT measured=${"%.3f".format(fps)} (no re-apply)")
            return
        }

        applyFrameRateMatch(fps, source)
    }

    /**
     * Ends a display-mode trial once its deadline has passed: keeps the mode if hitches stayed
     * within budget, otherwise marks it bad and restores the previous mode.
     */
    private fun onFrameRateHitchReport(hitchPerMin: Double, renderedFps: Double) {
        // A trial is judged only when no switch is pending and its deadline has passed. Earlier
        // reports are ignored.
        if (frameRateTrialModeId == 0 || frameRateSwitchInFlight) return
        if (SystemClock.elapsedRealtime() < frameRateTrialDeadlineMs) return

        val modeId = frameRateTrialModeId
        // The trial is cleared before the verdict, so each trial is judged exactly once.
        frameRateTrialModeId = 0
        frameRateTrialDeadlineMs = 0L

        if (hitchPerMin <= 20.0) {
            android.util.Log.i(
                "FrameRateMatch",
                "VERIFIED mode=$modeId hitchPerMin=${"%.1f".format(hitchPerMin)} renderedFps=${"%.2f".format(renderedFps)}",
            )
            return
        }

        // ──── ROLLBACK ────
        frameRateBadModeIds.add(modeId)
        val restoreId = frameRateRevertModeId
        android.util.Log.w(
            "FrameRateMatch",
            "ROLLBACK mode=$modeId hitchPerMin=${"%.1f".format(hitchPerMin)} " +
                "renderedFps=${"%.2f".format(renderedFps)} " +
                "budget=20.0 → restoring mode=$restoreId " +
                "device=${android.os.Build.MODEL}",
        )
        // A revert id of 0 means no mode was recorded to go back to.
        if (restoreId == 0) return
        try {
            window.attributes = window.attributes.apply { preferredDisplayModeId = restoreId }
            // The match counts as applied only while the restored mode differs from the original
            // one.
            frameRateMatchApplied = (restoreId != originalDisplayModeId)
        } catch (e: Exception) {
            android.util.Log.w("FrameRateMatch", "ROLLBACK_FAILED ${e.message}")
        }
    }

    private fun onMtkDecoderHung(stallElapsedMs: Long) {
        // Setting this flag comes first. Counters are published and the failure is reported before
        // the engine is released.
        mtkDecoderHungHandled = true
        MediaTekDecoderHealth.markHung(this, "playback_thread_blocked ms=${stallElapsedMs} stream=$streamId")
        publishPlaybackCounters()
        streamErrorReporter.reportPlaybackFailureLogs(
            ctx = buildViewingContext(),
            classifiedCode = "mtk_decoder_hung",
            extras = mapOf("blocked_ms" to stallElapsedMs),
        )
        viewingEndReason = "decoder_hung"
        abandonPlaybackLoading()
        _showLiveRetune.value = false
        clearLiveRecoverySpinner()
        releaseEngineForMtkTeardown("decoder_hung")
        _showDecoderRestartPrompt.value = false
    }

    private var liveHlsTimeshift: Boolean = false

    private var playbackIsLive: Boolean = false

    @Inject lateinit var activityTracker: com.drareza.data.repository.ActivityTracker

    private fun onPlayPause() {
        // Live streams without timeshift cannot be paused, so the toggle does nothing.
        if (playbackIsLive && !liveHlsTimeshift) return
        val w = wrapper ?: return
        if (w.isPlaying()) {
            w.pause()
        } else {
            w.play()
            // The first play after the press-play prompt dismisses it.
            if (_awaitPressPlayToStart.value) {
                _awaitPressPlayToStart.value = false
                android.util.Log.i("PlayerActivity", "TIMESHIFT press_play_to_start dismissed")
            }
        }
    }

    private var mtkDecoderHungHandled: Boolean = false
    private val _showDecoderRestartPrompt = MutableStateFlow(false)

    private var wrapper: IPlayer? = null

    private var viewingEndReason = "player_destroyed"

    private fun normalizeEpisodeSeriesIds() {
        val episodeIdFromRouteId = StringUtils.episodeIdFromStreamIdRouteSegment(streamId)

        val seriesFromSeriesId = StringUtils.extractPanelNumericId(seriesId)
        // The series id comes from seriesId, falling back to the id parsed from the route's
        // streamId. The tmdb id falls back to that series id in turn. A null result leaves the
        // field unchanged.
        val normalizedSeries = seriesFromSeriesId ?: episodeIdFromRouteId

        val tmdbFromTmdbId = StringUtils.extractPanelNumericId(tmdbId)
        val normalizedTmdb = tmdbFromTmdbId ?: normalizedSeries

        if (normalizedSeries != null && normalizedSeries != seriesId) {
            android.util.Log.w("PlayerActivity", "Normalized seriesId '$seriesId' → '$normalizedSeries'")
            seriesId = normalizedSeries
        } else if (seriesId.isNullOrBlank() && normalizedSeries != null) {
            seriesId = normalizedSeries
        }

        if (normalizedTmdb != null && normalizedTmdb != tmdbId) {
            android.util.Log.w("PlayerActivity", "Normalized tmdbId '$tmdbId' → '$normalizedTmdb'")
            tmdbId = normalizedTmdb
        } else if (tmdbId.isNullOrBlank() && normalizedTmdb != null) {
            tmdbId = normalizedTmdb
        }
    }

    /**
     * Publishes the URL about to be attempted to the debug state and records it with the
     * activity tracker.
     */
    private fun noteAttemptedPlayUrl(url: String) {
        _debugResolvedPlayUrl.value = url
        activityTracker.setLastAttemptedPlay(
            url = url,
            playTemplateRef = playTemplateRef ?: rawPlayTemplate ?: catalogTemplate,
            playSourceKey = playSourceKey,
        )
    }

    /** Records the active playback with the tracker and collector for the selected stream type. */
    private fun markPlaybackActiveForAppGuards() {
        when {
            com.drareza.player.config.LivePlaybackConfig.isLiveStreamType(streamType) ->
                activityTracker.setLiveTvPlayback(streamName)
            streamType.equals("episode", ignoreCase = true) ->
                activityTracker.setSeriesPlayback(
                    streamName,
                    seasonNumber ?: 0,
                    episodeNumber ?: 0,
                )
            else -> activityTracker.setMoviePlayback(streamName)
        }
        streamUrl?.let { noteAttemptedPlayUrl(it) }
        // ts and m3u8 are reported as hls. mp4 and mkv keep the extension as given, including its
        // case. Any other extension passes through, and null becomes "unknown".
        val container = when (extension?.lowercase()) {
            "ts", "m3u8" -> "hls"
            "mp4", "mkv" -> extension ?: "mp4"
            else -> extension ?: "unknown"
        }
        playbackStateCollector.onPlaybackStarted(
            streamType = streamType,
            streamName = streamName,
            streamId = streamId,
            container = container,
            finalUrl = streamUrl,
            playTemplateRef = playTemplateRef ?: rawPlayTemplate ?: catalogTemplate,
            playSourceKey = playSourceKey,
        )
        watchProgressRepository.startPlaybackFlushLoop()
        imageLoader.cancelLoaderJobs()
        cronetApiClient.cancelRequestsBlockedDuringPlayback()
    }

    // While live playback is running, records that this stream has produced audio.
    private fun offAirAudioSeenHeartbeatTick() {
        if (!playbackIsLive) return
        val url = streamUrl ?: return
        val w = wrapper ?: return
        // Only playing streams are checked. Either a detected audio track or active audio output
        // counts as audio seen.
        if (!w.isPlaying()) return
        val trackSeen = liveHasAudioTrack()
        val outputSeen = wrapper?.hasActiveAudioOutput() == true
        if (!trackSeen && !outputSeen) return
        offAirAudioSeenStore.markAudioSeen(url)
        android.util.Log.i(
            "OFF_AIR_SLATE_DETECT",
            "audio_seen_write reason=heartbeat source=" +
                (if (trackSeen) "audio_track" else "audio_output") +
                " streamId=$streamId",
        )
        syncOffAirDetectionGate("audio_heartbeat")
    }

    // Debug hook: a marker file in filesDir blocks the playback thread once to simulate a hung decoder.
    private fun maybeSimulateMtkDecoderStall(w: ExoPlayer) {
        val flag = File(filesDir, "debug_mtk_stall")
        // Deleting the marker before blocking makes the stall one-shot. If the delete fails,
        // nothing is blocked.
        if (!flag.exists() || !flag.delete()) return
        android.util.Log.w("PlayerActivity", "debug_mtk_stall: blocking playback thread for 20000ms")
        // The sleep runs on the playback looper, so the player thread stays blocked for the full
        // 20 seconds.
        w.createMessage(
            PlayerMessage.Target { _, _ -> Thread.sleep(20_000L) },
        ).setLooper(w.playbackLooper).send()
    }

    private var frameRateLastAppliedFps: Double = Double.NaN
}
