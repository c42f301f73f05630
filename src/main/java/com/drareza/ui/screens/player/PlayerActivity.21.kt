package com.drareza.ui.screens.player

import android.os.SystemClock
import android.util.Log
import android.view.SurfaceHolder
import androidx.media3.common.PlaybackException
import com.drareza.data.repository.ContentRepository
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.OffAirSlateDetector
import com.drareza.player.PathPlayerEngine
import com.drareza.player.VodTransferMeter
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import offair.OffAirAudioSeenStore

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    @Inject lateinit var contentRepository: ContentRepository
    @Inject lateinit var offAirAudioSeenStore: OffAirAudioSeenStore

    private var wrapper: IPlayer? = null

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val _isPlaying = MutableStateFlow(false)
    private val _currentPosition = MutableStateFlow(0L)
    private val _duration = MutableStateFlow(0L)
    private val _showControls = MutableStateFlow(false)
    private val _showFetchingOverlay = MutableStateFlow(false)
    private val _isBuffering = MutableStateFlow(false)
    private val _isRebuffering = MutableStateFlow(false)
    private val _showRebufferSpinner = MutableStateFlow(false)
    // Episode rail
    private val _episodeRailItems = MutableStateFlow<List<EpisodeRailItem>>(emptyList())
    private val _showEpisodeRail = MutableStateFlow(false)
    // Up-next overlay for series
    private val _showUpNextOverlay = MutableStateFlow(false)

    private var offAirSlateDetector: OffAirSlateDetector? = null
    /** [streamId] the off-air slate detector was last armed for. */
    private var offAirGateStreamId: String? = null

    private var streamType: String = ""
    private var streamId: String = ""
    private var streamName: String = ""
    private var streamIcon: String? = null
    private var streamUrl: String? = null
    private var extension: String? = null
    private var tmdbId: String? = null
    private var seriesId: String? = null
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    private var startPosition: Long = 0L
    private var rawPlayTemplate: String? = null
    private var playTemplateRef: String? = null
    private var playSourceKey: String? = null
    private var viewingEndReason: String? = null
    private var viewingStartTimeMs: Long = 0L
    private var playbackIsLive: Boolean = false
    /** Splits warmup and post-warmup restarts in [tallyRestart]. */
    private var playbackReachedReady: Boolean = false

    @Volatile
    private var switchingEpisode: Boolean = false
    @Volatile
    private var journalWarmupRestarts: Int = 0
    @Volatile
    private var journalPostWarmupRestarts: Int = 0
    private val journalRestartReasons = ConcurrentHashMap<String, Int>()

    @Volatile
    private var coldStartAwaitingStable: Boolean = false
    @Volatile
    private var liveColdStartSessionStartedMs: Long = 0L

    /**
     * Saves progress for the outgoing episode before any field is overwritten, since the save
     * reads the current streamId, streamName and episode numbers.
     */
    private fun switchToEpisode(episode: EpisodeRailItem) {
        val player = wrapper
        if (player != null) {
            val position = player.getCurrentPosition()
            val duration = player.getDuration().coerceAtLeast(0L)
            // A duration of 0 or less means the length is unknown, so no progress is saved.
            if (duration > 0L) {
                watchProgressRepository.saveProgress(
                    streamType, streamId, position, duration, streamName, streamIcon, seriesId,
                    tmdbId, seasonNumber, episodeNumber
                )
            }
        }
        // Keeps the show prefix before the first " - ", so "Show - Pilot" gives "Show"; a name
        // without the separator is kept whole.
        val showName = streamName.substringBefore(" - ")
        streamId = episode.episodeId
        seasonNumber = episode.seasonNumber
        episodeNumber = episode.episodeNumber
        // A missing title falls back to "Episode N", e.g. "Show - Episode 3".
        streamName = showName + " - " + (episode.title ?: "Episode " + episode.episodeNumber)
        streamUrl = null
        startPosition = 0L
        // Cleared so restarts on the new episode count as warmup in tallyRestart.
        playbackReachedReady = false
        _currentPosition.value = 0L
        _duration.value = 0L
        _isPlaying.value = false
        _isBuffering.value = false
        _isRebuffering.value = false
        _showRebufferSpinner.value = false
        _showEpisodeRail.value = false
        _showControls.value = false
        _showUpNextOverlay.value = false
        _episodeRailItems.value = _episodeRailItems.value.map { item ->
            item.copy(isCurrent = item.episodeId == episode.episodeId)
        }
        watchProgressRepository.bookmarkContent(
            streamType, episode.episodeId, 0L, streamName, streamIcon, seriesId, tmdbId,
            episode.seasonNumber, episode.episodeNumber
        )
        rewritePlayerIntentForCurrentContent(0L)
        persistActivePlaybackSession(0L)
        viewingEndReason = "channel_switch"
        endViewingSession("channel_switch")
        playbackReachedReady = false
        // Raised before the stop so the flag is already set when the old stream stops.
        switchingEpisode = true
        wrapper?.stopImmediately()
        // Template and source data from the previous episode are dropped, so they cannot carry
        // into the new resolution.
        rawPlayTemplate = null
        playTemplateRef = null
        playSourceKey = null
        // Uses the episode's own extension when present, otherwise keeps the previous one; the
        // resolve call falls back to "mp4" if both are null.
        extension = episode.extension ?: extension
        // The URL is resolved off the main thread, and both the result and any failure are handed
        // back on Main.
        scope.launch(Dispatchers.IO) {
            try {
                ensureOspTokensForPlay(null)
                val resolution = contentRepository.resolveEpisodePlayUrl(
                    tmdbId ?: seriesId,
                    episode.seasonNumber,
                    episode.episodeNumber,
                    episode.episodeId,
                    null,
                    episode.extension ?: extension ?: "mp4"
                )
                withContext(Dispatchers.Main) {
                    playResolvedEpisode(resolution)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onEpisodeSwitchFailed(e, episode)
                }
            }
        }
    }

    private fun syncOffAirDetectionGate(reason: String) {
        // Non-live playback tears down the heartbeat and the detector and clears the armed stream.
        if (!playbackIsLive) {
            stopOffAirAudioSeenHeartbeat()
            stopOffAirSlateDetector()
            offAirGateStreamId = null
            return
        }
        val url = streamUrl
        // A blank URL returns without changing the current detector state.
        if (url.isNullOrBlank()) return
        startOffAirAudioSeenHeartbeatIfNeeded()
        // A URL recently seen with audio suppresses slate detection until its entry expires.
        val seenUntilByUrl = offAirAudioSeenStore.seenUntilByUrl
        val now = System.currentTimeMillis()
        val seenUntil = seenUntilByUrl[url]
        if (seenUntil != null) {
            if (seenUntil > now) {
                if (offAirSlateDetector?.isRunning == true) {
                    stopOffAirSlateDetector()
                }
                offAirGateStreamId = null
                Log.w(
                    "OFF_AIR_SLATE_DETECT",
                    "url_seen_suppress reason=" + reason + " streamId=" + streamId
                )
                return
            }
            // The entry has expired, so it is removed and detection proceeds.
            seenUntilByUrl.remove(url)
        }
        // Already armed for this stream, so there is no restart; a changed streamId re-arms the
        // detector.
        if (offAirSlateDetector?.isRunning == true && offAirGateStreamId == streamId) return
        Log.w(
            "OFF_AIR_SLATE_DETECT",
            "audio_gate_arm reason=" + reason + " streamId=" + streamId
        )
        offAirGateStreamId = streamId
        startOffAirSlateDetector()
    }

    private fun vodColdStartOpenGraceActive(): Boolean {
        if (!isVodPlayback()) return false
        // The grace window only applies once a cold start is pending or its start time has been
        // recorded.
        if (!coldStartAwaitingStable && liveColdStartSessionStartedMs <= 0L) return false
        return liveColdStartElapsedMs() < 60_000L
    }

    private fun vodOpenRetriesExhausted(error: PlaybackException): Boolean {
        if (vodColdStartOpenGraceActive()) return false
        val summary = (wrapper as? PathPlayerEngine)?.getLastVodFailureSummary().orEmpty()
        // Counts as exhausted only when the summary names an attempt and shows "3/3" or
        // "exhausted".
        if (summary.contains("attempt=", ignoreCase = true) &&
            (summary.contains("3/3") || summary.contains("exhausted", ignoreCase = true))
        ) return true
        // Without such a summary, retries count as exhausted once 60 seconds have passed since the
        // cold start.
        return liveColdStartElapsedMs() >= 60_000L
    }

    /**
     * Matching ignores case, and any type not listed maps to "movie".
     */
    private fun vodBrokenKind(): String =
        when {
            streamType.equals("episode", ignoreCase = true) ||
                streamType.equals("series", ignoreCase = true) -> "episode"
            streamType.equals("xxx", ignoreCase = true) ||
                streamType.equals("adult", ignoreCase = true) -> "xxx"
            else -> "movie"
        }

    private fun vodTele(event: String) {
        if (streamId.isBlank()) return
    }

    private fun vodBytesStillArriving(): Boolean {
        val last = VodTransferMeter.getLastByteAtMs()
        // A timestamp of 0 or less means no bytes have arrived yet.
        if (last <= 0L) return false
        // True if the last byte came within 10 seconds on the elapsedRealtime clock.
        return SystemClock.elapsedRealtime() - last < 10_000L
    }

    private fun tallyRestart(reason: String) {
        // Restarts before READY or within the first minute of viewing count as warmup.
        if (!playbackReachedReady || (viewingStartTimeMs > 0L &&
            System.currentTimeMillis() - viewingStartTimeMs < 60_000L)) {
            journalWarmupRestarts++
        } else {
            journalPostWarmupRestarts++
        }
        // Counts restarts per reason, so two "stall" restarts store stall=2.
        journalRestartReasons.merge(reason, 1) { a, b -> a + b }
    }

    private fun updatePosition() {
        val p = wrapper ?: return
        val pos = p.getCurrentPosition()
        _currentPosition.value = pos
        // Negative durations are reported as 0.
        _duration.value = p.getDuration().coerceAtLeast(0L)
        // The fetching overlay closes once playback has moved past position 0.
        if (pos > 0L && _showFetchingOverlay.value) {
            completeFetchingOverlay()
        }
    }

}
