package com.drareza.ui.screens.player

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import app.catalog.ContentIds
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.repository.ContentRepository
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.LiveHardRemintPolicy
import com.drareza.player.PlaySessionMintStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This file holds one section of the PlayerActivity class. It covers reporting and resolving
// the play URL, live hard remint scheduling, VOD telemetry reset, episode rail index lookup,
// frame-rate restore, intent rewriting, progress snapshots and scheduling of deferred resume
// seeks, prefetches and player teardown. It uses these members declared in other sections:
//   fun applyLivePlayResolution(resolution: LivePlayResolver.Resolution)
//   private fun cancelDeferredResumeSeek()
//   private fun isBrokenEpisodeStreamId(id: String?): Boolean
//   private fun isLiveHlsPlaylist(url: String?): Boolean
//   fun liveTele(event: String)
//   private fun loadSeriesEpisodes()
//   fun noteAttemptedPlayUrl(url: String)
//   fun raiseLiveRecoverySpinner()
//   private fun releaseFrameRateSampler()
//   fun showCalmLiveRetuneUi(reason: String)
//   val activePlaybackSessionStore
//   val watchProgressRepository: WatchProgressRepository
//   class EpisodeRailItem (properties: isCurrent, episodeId, seasonNumber, episodeNumber)
@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    internal var playbackIsLive: Boolean = false

    private var resumeSeekRunnable: Runnable? = null

    internal val _currentPosition = MutableStateFlow(0L)
    internal val _duration = MutableStateFlow(0L)

    private var exitHeavyTeardownScheduled = false

    private var userSeekTargetMs: Long? = null
    private var userSeekTargetSetMs = 0L

    private var lastVodErrorName: String? = null

    private var lastVodErrorPosMs: Long? = null

    private var frameRateContentFps = 0.0

    private var originalDisplayModeId = 0

    private var pendingResumeSeekMs = 0L

    internal var liveHardRemintCount = 0

    internal var liveHardRemintInFlight = false

    private var vodRebufferCount = 0

    private var vodRebufferStallMs = 0L

    private var vodRebufferBufferingStartedMs = 0L

    private var lastVodErrorCode: Int? = null

    private var lastVodErrorByte: Long? = null

    private var lastVodTeleSnapshotMs = 0L

    private var lastVodCanonHealthMs = 0L

    private var lastVodBufferFloorLogged = Int.MAX_VALUE

    internal var ts10DecoderRecoveryScheduled = false

    internal var ts10RecoveryJob: Job? = null

    private val exitTeardownHandler: Handler = Handler(Looper.getMainLooper())

    private val deferredHeavyPlayerTeardownRunnable: Runnable

    private var lastTapSeekAcceptedMs = 0L

    private var tapSeekBurstWindowStartMs = 0L

    private var tapSeekBurstCount = 0

    private var episodeRailPrefetchScheduled = false

    private var episodeRailPrefetchLoadStarted = false

    @Inject
    lateinit var streamErrorReporter: StreamErrorReporter

    internal val _showControls = MutableStateFlow(false)

    private val resumeSeekHandler: Handler = Handler(Looper.getMainLooper())

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private var frameRateLastAppliedFps = Double.NaN

    private var frameRateMatchApplied = false

    private var frameRateMatchedHz = 0f

    internal val _showLiveRetune = MutableStateFlow(false)

    internal var playTemplateRef: String? = null

    // ── Intent data ──
    internal var streamType: String? = null

    internal var streamId: String? = null

    internal var streamName: String? = null

    internal var seriesId: String? = null

    internal var streamIcon: String? = null

    internal var extension: String? = null

    internal var streamUrl: String? = null

    internal var tmdbId: String? = null

    internal var seasonNumber: Int? = null

    internal var episodeNumber: Int? = null

    internal var playSourceKey: String? = null

    internal var rawPlayTemplate: String? = null

    internal var catalogTemplate: String? = null

    // ── Player ──
    internal var wrapper: IPlayer? = null

    internal var lastLiveHttpStatus: Int? = null

    companion object {
        private const val TAG = "PlayerActivity"

        @Volatile
        private var isForegroundResumed = false

        fun isForegroundResumed(): Boolean = isForegroundResumed

        /**
         * Network-change markers are checked before the generic "ERR_" test because
         * ERR_NETWORK_CHANGED also contains "ERR_". Unrecognised non-blank text is returned
         * unchanged.
         */
        internal fun sanitizeErrorForDisplay(raw: String?): String {
            val text = raw.orEmpty()
            if (text.isBlank()) return "Something went wrong. Please try again."
            val low = text.contains("QuicException", true) ||
                text.contains("CronetUrlRequest", true) ||
                text.contains("ErrorCode=", true) ||
                text.contains("ERR_NETWORK_CHANGED", true)
            if (low) return "Your network connection changed. Please check your internet and try again."
            if (text.contains("ERR_", true)) return "Connection problem. Please try again."
            return text
        }

        /**
         * The runnable reference is cleared first because this runnable has already fired. If the
         * activity is finishing or has no player, pendingResumeSeekMs is left set.
         */
        private fun applyDeferredResumeSeek(activity: PlayerActivity, resumeMs: Long, delayMs: Long) {
            activity.resumeSeekRunnable = null
            if (activity.isFinishing) return
            val player = activity.wrapper
            if (player == null) {
                return
            }
            activity.pendingResumeSeekMs = 0L
            Log.i(TAG, "RESUME: applying deferred seek to ${resumeMs}ms (after ${delayMs}ms settle)")
            // The seek target and its timestamp are recorded, and the position flow is updated
            // before seekTo, so the UI shows the resume point right away.
            activity.userSeekTargetMs = resumeMs
            activity.userSeekTargetSetMs = System.currentTimeMillis()
            activity._currentPosition.value = resumeMs
            player.seekTo(resumeMs)
        }

    }

    /**
     * Does nothing when streamUrl is null or blank. The template falls back from playTemplateRef
     * to rawPlayTemplate to catalogTemplate.
     */
    internal fun reportPlayUrlUsed(surface: String, caller: String? = null) {
        val url = streamUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return
        noteAttemptedPlayUrl(url)
        streamErrorReporter.reportPlayUrlUsed(
            surface,
            streamId,
            streamName,
            streamType,
            url,
            playTemplateRef ?: rawPlayTemplate ?: catalogTemplate,
            playSourceKey,
            caller
        )
    }

    /**
     * The canon health time starts at now rather than 0, so its interval is measured from the
     * session start. A MAX_VALUE floor makes the first buffer reading count as lower.
     */
    private fun resetVodTelemetrySession() {
        lastVodTeleSnapshotMs = 0L
        lastVodCanonHealthMs = System.currentTimeMillis()
        lastVodBufferFloorLogged = Int.MAX_VALUE
        lastTapSeekAcceptedMs = 0L
        tapSeekBurstWindowStartMs = 0L
        tapSeekBurstCount = 0
        vodRebufferCount = 0
        vodRebufferStallMs = 0L
        vodRebufferBufferingStartedMs = 0L
        lastVodErrorCode = null
        lastVodErrorName = null
        lastVodErrorPosMs = null
        lastVodErrorByte = null
    }

    /**
     * Finds the rail entry for the content now playing: the flagged current item first, then a
     * matching episode id, then season/episode numbers, then the canonical id parsed from streamId.
     */
    internal fun resolveCurrentEpisodeRailIndex(items: List<EpisodeRailItem>): Int {
        // Lookups run in priority order. Each one returns the first match, and -1 means no entry
        // matched at any step.
        if (items.isEmpty()) return -1

        val currentIndex = items.indexOfFirst { it.isCurrent }
        if (currentIndex >= 0) return currentIndex

        // A broken streamId is never used for id matching, so a corrupt path segment cannot select
        // an entry.
        val idIndex = items.indexOfFirst { !isBrokenEpisodeStreamId(streamId) && it.episodeId == streamId }
        if (idIndex >= 0) return idIndex

        val season = seasonNumber
        val episode = episodeNumber
        if (season != null && episode != null) {
            val numberIndex = items.indexOfFirst { it.seasonNumber == season && it.episodeNumber == episode }
            if (numberIndex >= 0) return numberIndex
        }

        // If streamId does not parse, the result is -1.
        val parsed = ContentIds.parse(streamId) ?: return -1
        val canonicalId = ContentIds.canonicalEpisodeId(parsed.season, parsed.episode, parsed.tmdbId)
        return items.indexOfFirst { it.episodeId == canonicalId }
    }

    /**
     * Runs on IO. An existing non-blank streamUrl is reused as is. Otherwise only a URL already
     * minted for this session is returned, and null is returned when there is none.
     */
    internal suspend fun resolveFreshPlayUrl(): String? = withContext(Dispatchers.IO) {
        streamUrl?.takeIf { !it.isBlank() }?.let { url ->
            noteAttemptedPlayUrl(url)
            Log.i(TAG, "PLAY_URL reuse (no remint): $url")
            return@withContext url
        }
        // The mint store key depends on the catalog kind of streamId.
        val key = when {
            ContentRepository.isAdultCatalogId(streamId) -> PlaySessionMintStore.xxxKey(streamId)
            ContentRepository.isV11Live247OspId(streamId) -> PlaySessionMintStore.live247Key(streamId)
            else -> PlaySessionMintStore.liveKey(streamId)
        }
        val live = PlaySessionMintStore.getLive(key)
        if (live != null) {
            applyLivePlayResolution(live)
            noteAttemptedPlayUrl(live.url)
            Log.i(TAG, "PLAY_URL session cache (no remint): ${live.url}")
            return@withContext live.url
        }
        Log.w(TAG, "resolveFreshPlayUrl: no session mint \u2014 soft remint cannot invent a URL")
        null
    }

    /**
     * The sampler is always released. The display mode is restored only when a match was applied
     * and an original mode id (non-zero) was captured.
     */
    private fun restoreFrameRateMatchIfApplied() {
        releaseFrameRateSampler()
        if (frameRateMatchApplied && originalDisplayModeId != 0) {
            try {
                val attributes = window.attributes
                attributes.preferredDisplayModeId = originalDisplayModeId
                window.attributes = attributes
                Log.i(
                    "FrameRateMatch",
                    "RESTORED mode=$originalDisplayModeId (was ${frameRateMatchedHz}Hz for " +
                        "${frameRateContentFps}fps content) device=${Build.MODEL}"
                )
            } catch (_: Exception) {
            }
            // The flags are reset even if setting the window attributes threw, so the restore runs
            // at most once per applied match.
            frameRateMatchApplied = false
            // NaN compares unequal to every fps, so any later value counts as new.
            frameRateLastAppliedFps = Double.NaN
        }
    }

    private fun restoreLivePlaybackAudio(reason: String, seekLiveEdge: Boolean = false) {
        val player = wrapper ?: return
        // Seeking to the live edge happens before play, so resumed audio starts at the edge.
        if (seekLiveEdge) {
            player.seekToLiveEdge()
        }
        player.setPlayWhenReady(true)
        player.play()
        Log.i(TAG, "COLD_START audio_restore reason=$reason seekLiveEdge=$seekLiveEdge")
    }

    /**
     * Intent(intent) copies the existing extras. A null field therefore leaves any value the
     * copied intent already held. startPosition is clamped to at least 0.
     */
    internal fun rewritePlayerIntentForCurrentContent(startPositionMs: Long) {
        val rewritten = Intent(intent)
        rewritten.putExtra("streamType", streamType)
        rewritten.putExtra("streamId", streamId)
        rewritten.putExtra("streamName", streamName)
        seriesId?.let { rewritten.putExtra("seriesId", it) }
        streamIcon?.let { rewritten.putExtra("streamIcon", it) }
        extension?.let { rewritten.putExtra("extension", it) }
        tmdbId?.let { rewritten.putExtra("tmdbId", it) }
        seasonNumber?.let { rewritten.putExtra("seasonNumber", it.toInt()) }
        episodeNumber?.let { rewritten.putExtra("episodeNumber", it.toInt()) }
        rewritten.putExtra("startPosition", startPositionMs.coerceAtLeast(0L))
        // streamUrl is removed so that a relaunch from this intent does not carry the previous
        // URL.
        rewritten.removeExtra("streamUrl")
        intent = rewritten
        Log.i(TAG, "Rewrote player intent streamId=$streamId startPos=$startPositionMs")
    }

    /**
     * The raw id is returned unchanged when it is not broken or when recovery yields null. A blank
     * raw id is passed as null.
     */
    private fun sanitizeEpisodeStreamId(raw: String): String {
        if (!isBrokenEpisodeStreamId(raw)) return raw
        val recovered = ContentIds.fromParts(
            "episode",
            raw.takeIf { !it.isBlank() },
            tmdbId,
            seasonNumber,
            episodeNumber
        )
        if (recovered != null) {
            Log.i(TAG, "Recovered episode streamId=$recovered (was corrupt path segment)")
            return recovered
        }
        return raw
    }

    /**
     * Live and 247 streams are never saved. When there is no player, the last known flow values
     * are used.
     */
    private fun saveCurrentProgressSnapshot(player: IPlayer?) {
        if (streamType.equals("live", ignoreCase = true) || streamType.equals("247", ignoreCase = true)) return
        val currentPosition = player?.getCurrentPosition() ?: _currentPosition.value
        val duration = (player?.getDuration() ?: _duration.value).coerceAtLeast(0L)
        if (currentPosition <= 0L) return
        // An unknown duration skips the save, except for xxx, which is saved with duration 0.
        if (duration <= 0L && !streamType.equals("xxx", ignoreCase = true)) return
        watchProgressRepository.saveProgress(
            streamType, streamId, currentPosition, duration, streamName, streamIcon, seriesId, tmdbId,
            seasonNumber, episodeNumber
        )
        activePlaybackSessionStore.updatePosition(currentPosition)
    }

    /**
     * Runs at most once per activity instance. It waits for the first time controls are shown and
     * skips the load if one has already started.
     */
    private fun scheduleDeferredEpisodeRailPrefetch() {
        if (streamType != "episode") return
        if (seriesId.isNullOrBlank()) return
        if (episodeRailPrefetchScheduled) return
        episodeRailPrefetchScheduled = true
        Log.i(TAG, "Episode rail prefetch deferred until controls shown")
        scope.launch {
            // Wait until the controls are shown before loading the rail
            _showControls.first { it }
            if (!episodeRailPrefetchLoadStarted) {
                loadSeriesEpisodes()
            }
        }
    }

    /**
     * Removing the callback before posting restarts the 400 ms window on repeated calls, so only
     * one teardown is ever queued.
     */
    private fun scheduleDeferredHeavyPlayerTeardown() {
        exitHeavyTeardownScheduled = true
        exitTeardownHandler.removeCallbacks(deferredHeavyPlayerTeardownRunnable)
        exitTeardownHandler.postDelayed(deferredHeavyPlayerTeardownRunnable, 400L)
        Log.i(TAG, "Scheduled deferred player teardown in 400ms")
    }

    /**
     * Any earlier pending seek is cancelled, so at most one deferred seek is queued. For example,
     * resumeMs=90000 with the default delay seeks to 90 s about 1.2 s after posting.
     */
    private fun scheduleDeferredResumeSeek(resumeMs: Long, delayMs: Long = 1200L) {
        cancelDeferredResumeSeek()
        pendingResumeSeekMs = resumeMs
        val runnable = Runnable { applyDeferredResumeSeek(this, resumeMs, delayMs) }
        resumeSeekRunnable = runnable
        resumeSeekHandler.postDelayed(runnable, delayMs)
    }

    private fun scheduleLiveDeadTokenRemint(reason: String) {
        scheduleLiveHardRemint(reason)
    }

    /**
     * Guards collapse repeated triggers into one remint: nothing happens when playback is not
     * live, the activity is finishing, or a remint is already in flight. The count goes up before
     * logging, so the first accepted call logs attempt=1/5.
     */
    internal fun scheduleLiveHardRemint(reason: String) {
        if (!playbackIsLive || isFinishing) return
        if (liveHardRemintInFlight) return
        val backoffMs = LiveHardRemintPolicy.nextBackoffOrNull(liveHardRemintCount)
        // A null backoff means the policy allows no more attempts. The retune UI is shown instead,
        // and the count is not incremented.
        if (backoffMs == null) {
            Log.w(TAG, "hard remint cap (5) \u2014 Channel unavailable reason=$reason")
            showCalmLiveRetuneUi("hard_remint_cap")
            return
        }
        liveHardRemintCount++
        ts10RecoveryJob?.cancel()
        ts10DecoderRecoveryScheduled = false
        _showLiveRetune.value = false
        raiseLiveRecoverySpinner()
        liveHardRemintInFlight = true
        liveTele("hard_remint reason=$reason attempt=$liveHardRemintCount/5 delayMs=$backoffMs")
        Log.i(
            TAG,
            "hard remint via /v10/channel reason=$reason attempt=$liveHardRemintCount/5 backoffMs=$backoffMs"
        )
        ts10RecoveryJob = scope.launch {
            delay(backoffMs)
        }
    }

    private fun scheduleLiveHlsAuthRemint(reason: String) {
        if (!playbackIsLive || isFinishing) return
        // Auth remint applies only to a live HLS playlist or after an HTTP 401.
        if (!isLiveHlsPlaylist(streamUrl) && lastLiveHttpStatus != 401) return
        scheduleLiveHardRemint(reason)
    }
}
