package com.drareza.ui.screens.player

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.LivePlayHandoff
import dagger.hilt.android.AndroidEntryPoint
import java.net.URI
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.navigation2.FocusMemory
import app.navigation2.PlaybackRecovery
import org.json.JSONException
import org.json.JSONObject
import app.playback.ActivePlaybackStore

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    // ── Core ──────────────────────────────────────

    internal var wrapper: IPlayer? = null
    internal var streamUrl: String? = null
    internal var streamType: String? = null
    internal var streamId: String? = null

    // ── Compose overlay state ─────────────────────
    // Also updated by the agent-control helpers below.
    internal val _isPlaying = MutableStateFlow(false)

    // Per-activity coroutine scope.
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** Compact JSON view of the agent-readable player state. */
    @Throws(JSONException::class)
    private fun agentSnapshotJson(): String {
        val w = wrapper
        val metrics = resources.displayMetrics
        // runCatching covers both a null streamUrl and a malformed one. Either way the field
        // becomes an empty string instead of failing the snapshot.
        val host = runCatching { java.net.URI(streamUrl).host }.getOrNull().orEmpty()
        val token = runCatching {
            // This is the first 8 characters of the last path segment, with trailing slashes
            // ignored. For example, "/a/b/1234567890/" gives "12345678".
            java.net.URI(streamUrl).path.orEmpty().trimEnd('/').substringAfterLast('/').take(8)
        }.getOrNull().orEmpty()
        val cache = w?.getCacheInfo()
        return org.json.JSONObject()
            .put("recipe", agentRecipe)
            .put("streamId", streamId)
            .put("streamType", streamType)
            .put("engine", w?.getPlayerType()?.name ?: "")
            .put("playing", (w?.isPlaying() ?: false))
            .put("reachedReady", playbackReachedReady)
            .put("posMs", w?.getCurrentPosition() ?: _currentPosition.value)
            .put("durMs", w?.getDuration() ?: _duration.value)
            .put("bufferSec", cache?.durationSeconds ?: -1.0)
            .put("error", agentFault)
            .put("forceLive", forceLiveIntent)
            .put("playHost", host)
            .put("tokenPrefix", token)
            .put("wmSize", "${metrics.widthPixels}x${metrics.heightPixels}")
            .put("audio", w?.getSelectedAudioTrackName() ?: "")
            .put("subtitleOn", w?.isSubtitleEnabled() ?: false)
            .toString()
    }

    private fun agentPause(): String {
        val w = wrapper ?: return "no_player"
        w.setPlayWhenReady(false); w.pause()
        return "ok"
    }
    private fun agentResume(): String {
        val w = wrapper ?: return "no_player"
        w.setPlayWhenReady(true); w.play()
        return "ok"
    }
    private fun agentStop(): String {
        val w = wrapper ?: return "no_player"
        w.stopImmediately()
        return "ok"
    }
    private fun agentSpeed(speed: Float): String {
        val w = wrapper ?: return "no_player"
        // The wrapper check runs first, so a missing player reports "no_player" even for an
        // out-of-range speed. The range is inclusive at both ends.
        if (speed < 0.25f || speed > 4.0f) return "bad_speed"
        w.setPlaybackSpeed(speed)
        return "ok"
    }
    private fun agentSubtitle(): String {
        val w = wrapper ?: return "no_player"
        val tracks = w.getSubtitleTracks()
        // With no listed tracks, this falls back to a plain toggle.
        if (tracks.isEmpty()) { w.toggleSubtitles(); return "ok" }
        val currentIdx = tracks.indexOfFirst { it.isSelected }
        // Cycling goes from none selected to the first track, then to each next track. After the
        // last track it turns subtitles off with -1. With 3 tracks and index 2 selected, next is
        // 3, so subtitles go off.
        val next = if (currentIdx < 0) 0 else currentIdx + 1
        if (next >= tracks.size) { w.setSubtitleTrack(-1); return "ok" }
        w.setSubtitleTrack(next); return "ok"
    }

    // Cycles to the next audio track and mirrors its name into
    // _currentAudioTrackName so the Compose overlay's audio chip follows.
    private fun agentAudio(): String {
        val w = wrapper ?: return "no_player"
        // A null result from cycling shows as "none" in the audio chip.
        _currentAudioTrackName.value = w.cycleAudioTrack() ?: "none"
        return "ok"
    }
    private fun agentSeekBy(deltaMs: Long): String {
        val w = wrapper ?: return "no_player"
        val dur = w.getDuration()
        // When duration is known, the target is clamped to [0, dur]. For example, pos 55000 +
        // 10000 with dur 60000 gives 60000. With unknown duration (0 or less), only the floor at 0
        // applies.
        val target = if (dur > 0) (w.getCurrentPosition() + deltaMs).coerceIn(0L, dur)
        else (w.getCurrentPosition() + deltaMs).coerceAtLeast(0L)
        // The seek-bar state is set right away, so the UI does not wait for the next position
        // poll.
        w.seekTo(target); _currentPosition.value = target
        return "ok"
    }
    private fun agentSeekTo(ms: Long): String {
        val w = wrapper ?: return "no_player"
        w.seekTo(ms); _currentPosition.value = ms
        return "ok"
    }

    // Restores a playback session saved before process death into the launch intent.
    private fun applyActivePlaybackRecoveryToLaunchIntent(launchIntent: Intent): Boolean {
        // Without an injected store, launch proceeds with no recovery. Every path returns true.
        if (!::activePlaybackSessionStore.isInitialized) return true
        val rawSt = launchIntent.getStringExtra("streamType")
        val rawSid = launchIntent.getStringExtra("streamId")
        val decision = PlaybackRecovery.resolveRecovery(activePlaybackSessionStore, rawSt, rawSid)
        if (decision.popPlayerRoute) {
            // A pop decision is only logged; playback still continues.
            android.util.Log.e("PlayerActivity", "PROCESS_DEATH_STALE — unexpected pop flag; continuing play")
        }
        val session = decision.session ?: return true
        PlaybackRecovery.putSessionExtras(launchIntent, session)
        // setIntent makes later getIntent() calls see the restored extras.
        setIntent(launchIntent)
        FocusMemory.updatePlayerNavArgs(session)
        android.util.Log.e("PlayerActivity", "PROCESS_DEATH_RECOVER applied streamId=${session.streamId} posMs=${session.startPositionMs}")
        return true
    }
    internal val _duration = MutableStateFlow(0L)
    private val _currentAudioTrackName = MutableStateFlow("")

    private var forceLiveIntent: Boolean = false

    // ── Seek bar ──────────────────────────────────
    internal val _currentPosition = MutableStateFlow(0L)

    // ── Loading spinner ──────────────────────────────────────────
    internal val _isBuffering = MutableStateFlow(false)

    /** Rebuffer state after playback first became ready. */
    internal val _isRebuffering = MutableStateFlow(false)
    internal val _showRebufferSpinner = MutableStateFlow(false)

    // ── Episode rail ──
    private val _episodeRailItems = MutableStateFlow<List<EpisodeRailItem>>(emptyList())

    // ── Episode rail seriesId tracking (for rail index resolution) ──
    internal var seriesId: String? = null

    @Inject lateinit var activePlaybackSessionStore: ActivePlaybackStore

    // ── Agent-control state (consumed by agentSnapshotJson) ──────
    private var agentRecipe: String? = null
    private var agentFault: String? = null
    // ── Fetch progress ────────────────────────────────
    private val positionUpdateHandler = Handler(Looper.getMainLooper())
    private val fetchProgressRunnable = object : Runnable {
        override fun run() {
        }
    }
    private var positionPollJob: Job? = null

    // ── Playback session state ────────────────────────
    private var bufferLogCounter: Int = 0
    internal var lastSurfaceWidth: Int = 0
    internal var lastSurfaceHeight: Int = 0
    internal var liveTeleRebufferCount: Int = 0
    internal var liveTeleRebufferOpen: Boolean = false
    private var liveTeleRebufferStartedElapsedMs: Long = 0L
    internal var liveTeleLastBufSec: Double = 0.0
    @Volatile private var playbackAbandoned: Boolean = false
    internal var playbackIsLive: Boolean = false
    internal var playbackReachedReady: Boolean = false
    private var playbackStartWallMs: Long = 0L

    // Stops polling and loading UI once the current load is given up.
    internal fun abandonPlaybackLoading() {
        // The flag is set before the poll job is cancelled and the UI state is cleared. It is
        // volatile, so reads from other threads see the change.
        playbackAbandoned = true
        positionPollJob?.cancel(null)
        positionPollJob = null
        completeFetchingOverlay()
        positionUpdateHandler.removeCallbacks(fetchProgressRunnable)
        _isBuffering.value = false
        _isRebuffering.value = false
        _showRebufferSpinner.value = false
        _isPlaying.value = false
    }

    /**
     * Adopt a player handed over from the mini-player.
     * We reuse the existing player instead of re-extracting.
     */
    private fun adoptHandoffPlayer(holder: SurfaceHolder, session: LivePlayHandoff.Session) {
        Log.i("PlayerActivity", "HANDOFF: reusing mini-preview player for ${session.streamId}")
        // A streamType equal to "xxx" (any case) is never treated as live, whatever the handoff
        // session reports.
        playbackIsLive = if (streamType.equals("xxx", ignoreCase = true)) false else session.isLive
        refreshHudConfig()
        Log.i("IsLiveProof",
            "channel_id=$streamId | raw_is_live=${session.rawIsLiveLog} | isLive=${session.isLive}" +
            " | seekbar_visible=${!session.isLive}"
        )
        try {
            val w = session.player
            wrapper = w
            configureSurfaceForEngine(w.getPlayerType())
            w.addListener(this)
            w.setVideoSurface(holder.surface)
            // The surface size is applied only once both dimensions have been recorded as
            // positive.
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                w.setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }
            // Live streams always force play-when-ready. Non-live streams are resumed only if not
            // already playing, so position and state carry over from the mini-player.
            if (playbackIsLive) { w.setPlayWhenReady(true); w.play() }
            else if (!w.isPlaying()) { w.play() }
            playbackStartWallMs = System.currentTimeMillis()
            if (playbackIsLive) {
                // Reset live telemetry state for the new session.
                liveTeleLastBufSec = -1.0
                liveTeleRebufferOpen = false; liveTeleRebufferCount = 0; liveTeleRebufferStartedElapsedMs = 0L
                liveTele("session_start vc=1000280 vn=10.0.0280 Teal Drift host=" + liveTeleHost())
                recordLiveChannelWatch()
                armPreparingOverlay("handoff")
            }
            startPositionPolling()
            markPlaybackActiveForAppGuards()
            activityTracker.lastAttemptedPlayUrl?.let { url ->
                if (streamUrl.isNullOrBlank()) streamUrl = url
                reportPlayUrlUsed("handoff_fullscreen", "PlayerActivity.adoptHandoff")
            }
            ensureComposeOverlay()
        } catch (e: Exception) {
            Log.e("PlayerActivity", "Handoff adopt failed", e)
            // After a failed adoption the handoff is cleared, and a fresh player is initialized on
            // the same surface.
            LivePlayHandoff.clear()
            scope.launch { initializePlayer(holder) }
        }
    }

    internal fun applyEpisodeRailItems(items: List<EpisodeRailItem>) {
        // An empty list leaves the current rail untouched.
        if (items.isEmpty()) return
        _episodeRailItems.value = items
        val currentIdx = resolveCurrentEpisodeRailIndex(items)
        // streamId is replaced only when the current episode was found in the rail and the
        // existing id is judged broken.
        if (currentIdx >= 0 && isBrokenEpisodeStreamId(streamId)) {
            streamId = items[currentIdx].episodeId
            Log.i("PlayerActivity", "Episode rail: adopted streamId=$streamId from rail index $currentIdx")
        }
        Log.i("PlayerActivity", "Episode rail loaded: ${items.size} episodes for seriesId=$seriesId currentIdx=$currentIdx")
    }

}
