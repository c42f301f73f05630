package com.drareza.ui.screens.player

import android.view.SurfaceHolder
import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min
import theme.AppTheme

class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    private lateinit var scope: CoroutineScope

    private var playbackIsLive: Boolean = false

    companion object {
        private const val TAG = "PlayerActivity"

        // ── SEEK & COLD START ────────────────────────────────────────────────────
        private const val VOD_COLD_START_REPREPARE_DELAY_MS = 5_000L
    }

    private var wrapper: IPlayer? = null

    private val _currentPosition = MutableStateFlow(0L)

    private val _showControls = MutableStateFlow(false)

    private val _seekFeedback = MutableStateFlow<Int?>(null)

    private val _uf1Switching = MutableStateFlow(false)

    private var lastUf1Epoch = 0L

    private var ts10DecoderRecoveryScheduled = false

    private var ts10DecoderRecoveryConsumed = false

    private var ts10AwaitUf1Epoch: Long = 0L

    @Volatile
    private var vodBrokenNoticeActive: Boolean = false

    private var liveHlsTimeshift = false

    private var ts10RecoveryJob: Job? = null

    private var ts10AwaitBaselineGeneration: Long = 0L

    @Volatile
    private var composeOverlayLive: Boolean = false

    private var userSeekTargetMs: Long? = null

    private var userSeekTargetSetMs: Long = 0L

    private var controlsOverlay: ComposeView? = null

    @Volatile
    private var coldStartAwaitingStable: Boolean = false

    private var lastFanoutGeneration: Long = 0L

    private var vodColdStartRetryJob: Job? = null

    private fun scheduleTs10SwapRemint(
        reason: String,
        delayMs: Long,
        force: Boolean = false,
        awaitSwapComplete: Boolean = false,
    ) {
        // Recovery runs only for live playback and never while the activity is finishing.
        if (!playbackIsLive) return
        if (isFinishing) return
        // Only one same-mint reconnect at a time unless forced.
        if (!force && (ts10DecoderRecoveryConsumed || ts10DecoderRecoveryScheduled)) {
            android.util.Log.i(TAG, "ts10 same-mint reconnect skip reason=$reason (already used/scheduled)")
            return
        }
        // Any pending recovery is cancelled first, so this method keeps at most one recovery job.
        ts10RecoveryJob?.cancel(null)
        ts10DecoderRecoveryScheduled = true
        // A forced run clears the consumed flag, which reopens the one-shot budget for later
        // unforced calls.
        if (force) ts10DecoderRecoveryConsumed = false

        if (awaitSwapComplete) {
            // Baselines are captured only when waiting for the swap; otherwise they keep their
            // earlier values.
            ts10AwaitBaselineGeneration = lastFanoutGeneration
            ts10AwaitUf1Epoch = lastUf1Epoch
        }
        runOnUiThread { _uf1Switching.value = true }
        raiseLiveRecoverySpinner()
        ts10RecoveryJob = scope.launch {
            ts10SwapRemintBlock(delayMs, force, awaitSwapComplete, reason)
        }
    }

    private fun scheduleVodColdStartRePrepare(
        url: String?,
        errName: String,
    ) {
        if (url == null) return
        if (url.isBlank()) return
        if (isFinishing) return
        if (vodBrokenNoticeActive) return

        // A newer error replaces a pending retry, so only the latest error name fires, 5 s after
        // the last call.
        vodColdStartRetryJob?.cancel(null)
        vodColdStartRetryJob = scope.launch {
            delay(VOD_COLD_START_REPREPARE_DELAY_MS)
            // State can change during the 5 s wait, so these checks are repeated before firing.
            if (isFinishing) return@launch
            if (vodBrokenNoticeActive) return@launch
            // The retry fires only inside the open grace window or while a cold start still awaits
            // a stable state.
            if (!vodColdStartOpenGraceActive() && !coldStartAwaitingStable) return@launch

            kotlinx.coroutines.withContext(Dispatchers.Main) {
                vodTele("firing cold-start re-prepare err=$errName")
                runOnUiThread { _uf1Switching.value = true }
            }
        }
    }

    private fun seekBy(deltaMs: Long, showFeedback: Boolean = true) {
        if (playbackIsLive && !liveHlsTimeshift) {
            return
        }
        if (!shouldAcceptTapSeek(deltaMs = deltaMs)) return

        val player = wrapper ?: return
        val duration = max(player.duration, 0L)
        val isTimeshift = liveHlsTimeshift

        // Without a known duration a forward seek has no upper bound and is refused, except in
        // timeshift.
        if (deltaMs > 0 && duration <= 0 && !isTimeshift) {
            android.util.Log.w(TAG, "⚠️ SEEK BLOCKED: deltaMs=$deltaMs but duration=$duration")
            return
        }

        val currentMs = _currentPosition.value
        var newPosition = currentMs + deltaMs
        // Clamp to [0, duration]. For example, 55000 + 10000 with duration 60000 gives 60000, and
        // 3000 - 10000 gives 0.
        if (newPosition < 0) newPosition = 0
        if (duration > 0) {
            newPosition = min(newPosition, duration)
        }

        android.util.Log.i(TAG, "🔍 SEEK: base=${currentMs}ms + delta=${deltaMs}ms → new=${newPosition}ms timeshift=$isTimeshift")
        vodTele("seek_accepted base=${currentMs}ms delta=${deltaMs}ms new=${newPosition}ms")
        userSeekTargetMs = newPosition
        userSeekTargetSetMs = System.currentTimeMillis()
        player.seekTo(newPosition)
        // The position updates at once instead of waiting for the player to report it.
        _currentPosition.value = newPosition

        if (showFeedback) {
            // Whole seconds truncated toward zero: -10000 ms shows -10, and 1500 ms shows 1.
            _seekFeedback.value = (deltaMs / 1000).toInt()
            // Hide the seek feedback after a second.
            scope.launch {
                delay(1000L)
                _seekFeedback.value = null
            }
        }

        _showControls.value = true
    }

    private fun setupComposeOverlay() {
        val overlay = controlsOverlay ?: return
        composeOverlayLive = true
        overlay.visibility = View.VISIBLE
        overlay.setContent {
            AppTheme(false) {
                PlayerChrome(
                )
            }
        }
    }
}
