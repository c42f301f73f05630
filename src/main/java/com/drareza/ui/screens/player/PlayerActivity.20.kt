package com.drareza.ui.screens.player

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Display
import android.view.SurfaceHolder
import com.drareza.data.api.ContentApiService
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.OffAirSlateDetector
import com.drareza.player.PathPlayerEngine
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.playback.MainThreadHandler

class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {
    @Inject lateinit var contentApiService: ContentApiService

    internal var wrapper: IPlayer? = null

    private val scope: CoroutineScope = MainScope()
    internal val _currentPosition = MutableStateFlow(0L)

    @Volatile
    internal var coldStartAwaitingStable = false

    @Volatile
    private var playbackAbandoned = false

    private var positionPollJob: Job? = null
    private var coldStartCountdownTickerJob: Job? = null

    private val _liveColdStartElapsedMs = MutableStateFlow<Long?>(null)

    private var coldStartElapsedTickerJob: Job? = null

    private var offAirSlateDetector: OffAirSlateDetector? = null

    private var vodBrokenPollJob: Job? = null

    @Volatile
    internal var vodBrokenNoticeActive = false

    private val offAirAudioSeenHeartbeat = MainThreadHandler()

    private var frameRateMatchApplied = false
    private var frameRateMatchedHz = 0f
    private var frameRateLastAppliedFps = 0.0
    private var frameRateSwitchInFlight = false
    private var frameRateRevertModeId = 0
    private var frameRateTrialModeId = 0
    private var frameRateTrialDeadlineMs = 0L

    internal var tmdbId: String? = null
    internal var streamId: String = ""

    /**
     * Polls every 5 s while the cold start is still waiting for stable playback and shows the
     * broken-VOD notice once the open failure or the backend marks the title as unplayable.
     */
    private fun startVodBrokenCountdownPoll() {
        // Any earlier poll is cancelled first, so at most one job polls.
        stopVodBrokenCountdownPoll()
        vodBrokenPollJob = scope.launch(Dispatchers.IO) {
            class MintPeek(val hideFav: Boolean, val reason: String?, val toast: String?, val name: String?)

            var tick = 0
            // The flags are re-read after every 5 s sleep, because another thread may start stable
            // playback or raise the notice while this coroutine is waiting.
            while (isActive && coldStartAwaitingStable && !vodBrokenNoticeActive) {
                delay(5000L)
                if (!coldStartAwaitingStable || vodBrokenNoticeActive || isFinishing) return@launch
                tick++
                Log.i("PlayerActivity", "VOD_BROKEN_POLL tick=$tick streamId=$streamId")
                // Failure details are judged only after the open grace period has passed. Until
                // then, only the backend check below can raise the notice.
                if (!vodColdStartOpenGraceActive()) {
                    val lastVodFailureSummary = (wrapper as? PathPlayerEngine)?.lastVodFailureSummary
                    val playbackError = wrapper?.playbackError
                    // Failures near the start of the file point at a broken source rather than a stall.
                    val httpBroken = lastVodFailureSummary != null &&
                        _currentPosition.value <= 15000L &&
                        (lastVodFailureSummary.contains("vod_http", ignoreCase = true) ||
                            lastVodFailureSummary.contains("BAD_HTTP", ignoreCase = true) ||
                            lastVodFailureSummary.contains("FILE_NOT_FOUND", ignoreCase = true) ||
                            lastVodFailureSummary.contains("http=404", ignoreCase = true))
                    // This uses the same 15 s window as the HTTP check. A container error after
                    // that point is not treated as a broken title.
                    val containerBroken = lastVodFailureSummary != null &&
                        _currentPosition.value <= 15000L &&
                        (lastVodFailureSummary.contains("UNSUPPORTED", ignoreCase = true) ||
                            lastVodFailureSummary.contains("MALFORMED", ignoreCase = true))
                    if (httpBroken || containerBroken ||
                        (playbackError != null && isHardVodOpenFailure(playbackError))
                    ) {
                        Log.i(
                            "PlayerActivity",
                            "VOD_BROKEN_POLL after grace → tombstone http=$httpBroken container=$containerBroken elapsed=${liveColdStartElapsedMs()}ms"
                        )
                        // The poll runs on IO. The notice flag is set, and the elapsed ticker
                        // stopped, on the main thread.
                        withContext(Dispatchers.Main) {
                            vodBrokenNoticeActive = true
                            stopColdStartElapsedTicker()
                        }
                        return@launch
                    }
                }
                val kind = vodBrokenKind()
                // Movies prefer a non-blank tmdbId and fall back to streamId. Episodes and "xxx"
                // always use streamId.
                val mintId = if (kind != "episode" && kind != "xxx") {
                    tmdbId?.takeUnless { it.isBlank() } ?: streamId
                } else {
                    streamId
                }
                // With no usable id, no request is made. The loop still sleeps again on the next
                // pass.
                if (mintId.isBlank()) continue
                // Any exception or failed result becomes null, and the title is checked again on
                // the next tick.
                val peek = runCatching {
                    when (kind) {
                        "episode" -> contentApiService.fetchV10Episode(mintId).getOrNull()
                            ?.let { MintPeek(it.hideFav, it.reason, it.toastMessage, it.name) }
                        "xxx" -> contentApiService.fetchV11Xxx(mintId).getOrNull()
                            ?.let { MintPeek(it.hideFav, it.reason, it.toastMessage, it.name) }
                        else -> contentApiService.fetchV10Movie(mintId).getOrNull()
                            ?.let { MintPeek(it.hideFav, it.reason, it.toastMessage, it.name) }
                    }
                }.getOrNull()
                // Only entries with hideFav set can raise the notice. They also need the
                // stream_unplayable reason or a non-blank toast.
                if (peek == null || !peek.hideFav) continue
                if (peek.reason == "stream_unplayable" || !peek.toast.isNullOrBlank()) {
                    Log.i("PlayerActivity", "VOD_BROKEN_POLL mint stream_unplayable kind=$kind → notice")
                    withContext(Dispatchers.Main) {
                        vodBrokenNoticeActive = true
                        stopColdStartElapsedTicker()
                    }
                    return@launch
                }
            }
        }
    }

    private fun stop247CountdownTicker() {
        coldStartCountdownTickerJob?.cancel(null)
        coldStartCountdownTickerJob = null
    }

    internal fun stopColdStartElapsedTicker() {
        coldStartElapsedTickerJob?.cancel(null)
        coldStartElapsedTickerJob = null
        _liveColdStartElapsedMs.value = 0L
    }

    private fun stopOffAirAudioSeenHeartbeat() {
        offAirAudioSeenHeartbeat.active = false
        offAirAudioSeenHeartbeat.handler.removeCallbacks(offAirAudioSeenHeartbeat.tickRunnable)
        offAirAudioSeenHeartbeat.callback = null
    }

    internal fun stopOffAirSlateDetector() {
        offAirSlateDetector?.stop()
    }

    private fun stopPositionPolling() {
        positionPollJob?.cancel(null)
        positionPollJob = null
    }

    private fun stopVodBrokenCountdownPoll() {
        vodBrokenPollJob?.cancel(null)
        vodBrokenPollJob = null
    }

    private val _seekHoldDirection = MutableStateFlow<Int?>(null)
    private var seekHoldPendingDirection: Int? = null
    private var seekHoldActive = false
    private var seekHoldJob: Job? = null
    private var scrubTargetMs = 0L
    private var playingBeforeSeekHold = false

    /** Target position of the last finished seek hold. */
    private var userSeekTargetMs: Long? = null

    private var userSeekTargetSetMs = 0L
    private var lastSeekHoldEndMs = 0L

    /**
     * Pending direction and the hold job are always cleared. The seek itself happens only if a
     * hold was actually active.
     */
    private fun stopSeekHold() {
        seekHoldPendingDirection = null
        _seekHoldDirection.value = null
        seekHoldJob?.cancel(null)
        seekHoldJob = null
        if (!seekHoldActive) return
        seekHoldActive = false
        // The target and end time are recorded even when no player exists, so later code can still
        // see what the user asked for.
        lastSeekHoldEndMs = System.currentTimeMillis()
        userSeekTargetMs = scrubTargetMs
        userSeekTargetSetMs = lastSeekHoldEndMs
        val player = wrapper ?: return
        player.scrubSeekTo(scrubTargetMs)
        player.setScrubbingMode(false)
        // Playback resumes only if it was playing before the hold and has not already restarted.
        if (playingBeforeSeekHold && !player.isPlaying()) {
            android.util.Log.i("PlayerActivity", "SEEK_HOLD end — resuming playback at ${scrubTargetMs}ms")
            player.play()
        }
    }

    private fun switchToChannel(direction: Int) {
        // The call only logs; no channel is changed.
        android.util.Log.i("PlayerActivity", "switchToChannel($direction) ignored — in-player zap disabled")
    }

    private fun switchDisplayMode(
        target: Display.Mode,
        current: Display.Mode,
        fps: Double,
        matchKind: String,
        reason: String,
        res: String,
        modes: Int,
    ) {
        // The in-flight flag stays set for the whole 3.5 s settle. It is cleared when the delayed
        // block runs, whether or not playback resumes.
        frameRateSwitchInFlight = true
        wrapper?.pause()
        val window = window
        val layoutParams = window.attributes
        layoutParams.preferredDisplayModeId = target.modeId
        // Assigning the attributes back pushes the preferred mode change to the window.
        window.attributes = layoutParams
        frameRateMatchApplied = true
        frameRateMatchedHz = target.refreshRate
        frameRateLastAppliedFps = fps
        // The previous mode id is kept so the trial mode can be reverted.
        frameRateRevertModeId = current.modeId
        frameRateTrialModeId = target.modeId
        android.util.Log.i(
            "FrameRateMatch",
            "$matchKind measured=${String.format("%.3f", fps)} → ${target.refreshRate}Hz mode=${target.modeId} was=${current.refreshRate}Hz wasMode=${current.modeId} res=$res modes=$modes reason=$reason device=${Build.MODEL} api=${Build.VERSION.SDK_INT}"
        )
        Handler(Looper.getMainLooper()).postDelayed({
            frameRateSwitchInFlight = false
            // The activity may have finished or playback been abandoned during the settle. In that
            // case playback is not resumed and no trial deadline is set.
            if (!isFinishing && !playbackAbandoned) {
                wrapper?.play()
                // The deadline uses the monotonic clock. For example, resuming at 100000 ms gives
                // a deadline of 116000 ms.
                frameRateTrialDeadlineMs = SystemClock.elapsedRealtime() + 16000L
                android.util.Log.i("FrameRateMatch", "RESUMED after display mode settle kind=$matchKind — verifying")
            }
        }, 3500L)
    }
}
