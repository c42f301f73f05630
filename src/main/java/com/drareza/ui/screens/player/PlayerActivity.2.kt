package com.drareza.ui.screens.player

import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Display
import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.core.view.DisplayCompat
import androidx.media3.datasource.HttpDataSource
import app.crash.PlayQoeClient
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.LivePlayResolver
import com.drareza.player.config.LivePlaybackConfig
import dagger.hilt.android.AndroidEntryPoint
import java.net.URI
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.round
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), SurfaceHolder.Callback, IPlayerListener {

    private var wrapper: IPlayer? = null
    @Inject lateinit var playQoEReporter: PlayQoeClient

    private var streamUrl: String? = null
    private var streamName: String = ""
    private var streamId: String? = null
    private var streamType: String = ""
    private var playbackIsLive = false
    private var playSourceKey: String? = null
    private var playTemplateRef: String? = null

    @Volatile
    private var liveColdStartSessionStartedMs = 0L
    // ── Cold-start / overlay state ─────────────────────────────────────────────
    @Volatile
    private var coldStartWarmupInProgress = false

    @Volatile
    private var coldStartGuardArmed = false

    @Volatile
    private var liveWarmWaiting = false

    @Volatile
    private var coldStartAwaitingStable = false
    private var coldStartForwardTicks = 0
    private var lastFanoutGeneration = 0L
    private var lastUf1Epoch = Long.MIN_VALUE
    private var ts10RecoveryJob: Job? = null
    private var ts10DecoderRecoveryScheduled = false
    private var ts10DecoderRecoveryConsumed = false

    private var liveHlsTimeshift = false

    @Volatile
    private var playbackAbandoned = false
    private val _currentPosition = MutableStateFlow(0L)
    private val _showControls = MutableStateFlow(false)
    private val _showStreamIsCold = MutableStateFlow(false)
    private val _coldStartCountdown = MutableStateFlow(0)
    private val _prepare247Headline = MutableStateFlow("")
    private val _prepare247Sub = MutableStateFlow("")
    private val _awaitPressPlayToStart = MutableStateFlow(false)

    /** Display mode in use before the first frame-rate switch. */
    private var originalDisplayModeId: Int = 0
    private val frameRateBadModeIds = mutableSetOf<Int>()
    private var frameRateSwitchInFlight = false
    private var frameRateContentFps = 0.0
    private var frameRateLastAppliedFps = 0.0
    private var frameRateMatchedHz = 0f

    private fun applyFrameRateMatch(
        contentFps: Double,
        source: String,
    ) {
        if (frameRateSwitchInFlight) {
            Log.i("FrameRateMatch", "SKIP switch_in_flight fps=${String.format("%.3f", contentFps)} reason=$source")
            return
        }
        try {
            // Out-of-range rates return before frameRateContentFps is touched, so the previously
            // stored rate stays.
            if (contentFps < 20.0 || contentFps > 240.0) {
                Log.i("FrameRateMatch", "SKIP fps=${String.format("%.3f", contentFps)} reason=$source")
                return
            }
            frameRateContentFps = contentFps
            @Suppress("DEPRECATION")
            val activeDisplay: Display = if (Build.VERSION.SDK_INT >= 30) {
                this.display ?: windowManager.defaultDisplay
            } else {
                windowManager.defaultDisplay
            }
            val current = activeDisplay.mode
            // Zero means unset. The id is captured only once, so it keeps the mode from before the
            // first switch.
            if (originalDisplayModeId == 0) {
                originalDisplayModeId = current.modeId
            }
            val res = "${current.physicalWidth}x${current.physicalHeight}"
            val targetHz = contentFps.toFloat()

            // Modes reported by DisplayCompat first, then any the display lists that are still missing.
            val modesById = LinkedHashMap<Int, Display.Mode>()
            try {
                for (compat in DisplayCompat.getSupportedModes(this, activeDisplay)) {
                    val m = compat.toMode()
                    if (m != null) {
                        modesById[m.modeId] = m
                    }
                }
            } catch (ignored: Exception) {
                // Fall back to the display's own mode list below.
            }
            // putIfAbsent keeps the DisplayCompat entry when both lists report the same mode id.
            for (m in activeDisplay.supportedModes) {
                modesById.putIfAbsent(m.modeId, m)
            }

            // Only modes at the current physical resolution are considered, so a switch never
            // changes resolution.
            val sameRes = modesById.values.filter {
                it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight
            }
            // Modes in frameRateBadModeIds are excluded from both the multiple pass and the exact
            // pass.
            val candidates = sameRes.filter { it.modeId !in frameRateBadModeIds }

            // Refresh rates that are a 2x or 3x multiple of the content frame rate.
            val multiples = candidates.mapNotNull { m ->
                val n = round(m.refreshRate / targetHz).toInt()
                // Only 2x and 3x multiples count. A 25 fps stream on a 50 Hz mode gives n=2 with
                // error 0. On a 60 Hz mode it gives round(2.4)=2 with error 10, so that mode is
                // rejected.
                if (n in 2..3) {
                    val err = abs(m.refreshRate - n * targetHz)
                    if (err <= 0.15f) Triple(m, n, err) else null
                } else {
                    null
                }
            }
            // Lowest error wins and ties go to the smaller multiple. A 24 fps stream with exact 48
            // Hz and 72 Hz modes picks 48 Hz (n=2).
            val best = multiples.minWithOrNull(
                compareBy<Triple<Display.Mode, Int, Float>> { it.third }.thenBy { it.second }
            )
            if (best != null) {
                val (target, n) = best
                // When already on the chosen mode, the applied rate is recorded without switching.
                if (target.modeId == current.modeId) {
                    frameRateLastAppliedFps = contentFps
                    frameRateMatchedHz = current.refreshRate
                    Log.i(
                        "FrameRateMatch",
                        "ALREADY_MATCHED measured=${String.format("%.3f", contentFps)} display=${current.refreshRate}Hz mode=${current.modeId} (${n}x multiple) res=$res reason=$source device=${Build.MODEL}"
                    )
                    return
                }
                switchDisplayMode(target, current, contentFps, "MULTIPLE", "$source n=${n}x", res, modesById.size)
                return
            }

            // The 1x fallback runs only when no 2x or 3x mode exists, and it uses a tighter 0.1 Hz
            // tolerance.
            val exact = sameRes
                .filter { it.modeId !in frameRateBadModeIds }
                .filter { abs(it.refreshRate - targetHz) <= 0.1f }
                .minByOrNull { abs(it.refreshRate - targetHz) }
            if (exact != null) {
                if (exact.modeId == current.modeId) {
                    frameRateLastAppliedFps = contentFps
                    frameRateMatchedHz = current.refreshRate
                    Log.i(
                        "FrameRateMatch",
                        "ALREADY_EXACT measured=${String.format("%.3f", contentFps)} display=${current.refreshRate}Hz mode=${current.modeId} res=$res reason=$source device=${Build.MODEL}"
                    )
                    return
                }
                switchDisplayMode(exact, current, contentFps, "EXACT_NO_MULTIPLE", source, res, modesById.size)
                return
            }
            Log.i(
                "FrameRateMatch",
                "NO_MATCH measured=${String.format("%.3f", contentFps)} current=${current.refreshRate}Hz mode=${current.modeId} modes=${modesById.size} res=$res reason=$source device=${Build.MODEL} api=${Build.VERSION.SDK_INT}"
            )
        } catch (e: Exception) {
            // Any failure is logged and swallowed, and no mode change is made.
            Log.w("FrameRateMatch", "FAILED ${e.message} device=${Build.MODEL}")
        }
    }

    // ── Player extensions / event handlers ────────────────────────────────────
    private fun applyLiveHlsPlayUrl(url: String): String {
        isLiveHlsPlaylist(url)
        return url
    }

    fun applyLivePlayResolution(
        resolution: LivePlayResolver.Resolution,
    ) {
        // A stream type of "xxx" (any case) is never live. Otherwise, a progressive TS path counts
        // as live even when resolution.isLive is false.
        playbackIsLive = !streamType.equals("xxx", ignoreCase = true) && (resolution.isLive || isProgressiveTsPath(resolution.url))
        playSourceKey = resolution.playSourceKey
        playTemplateRef = resolution.playTemplate
        // Recovery state is reset only on a URL change with no recovery scheduled or consumed. An
        // active or used recovery survives the swap.
        if (streamUrl != resolution.url) {
            if (!ts10DecoderRecoveryScheduled && !ts10DecoderRecoveryConsumed) {
                ts10RecoveryJob?.cancel()
                ts10DecoderRecoveryScheduled = false
                ts10DecoderRecoveryConsumed = false
                lastUf1Epoch = Long.MIN_VALUE
            }
        }
        // This must come after the comparison above, which reads the previous URL.
        streamUrl = resolution.url
        refreshHudConfig()
    }

    private fun applyUseMedia3TsExtra(intent: Intent) {
        if (intent.hasExtra("useMpvTs") || intent.hasExtra("useMedia3Ts")) {
            Log.i("PlayerActivity", "Ignoring legacy useMpvTs/useMedia3Ts extras — /10/ is Media3 only")
        }
    }

    fun armPreparingOverlay(source: String) {
        if (streamType.isBlank()) {
            return
        }
        // Repeat calls while awaiting stability are no-ops, so the countdown and tickers are not
        // restarted.
        if (coldStartAwaitingStable) {
            Log.i("PlayerActivity", "COLD_START prepare already armed source=$source type=$streamType")
            return
        }
        val now = SystemClock.elapsedRealtime()
        liveColdStartSessionStartedMs = now
        coldStartGuardArmed = true
        coldStartWarmupInProgress = true
        coldStartAwaitingStable = true
        coldStartForwardTicks = 0
        liveWarmWaiting = false
        _coldStartCountdown.value = 60
        _showStreamIsCold.value = true
        // A headline that is already set is kept. A blank stream name yields "Rendering this".
        if (_prepare247Headline.value.isBlank()) {
            val safeName = streamName.trim().ifBlank { "this" }
            _prepare247Headline.value = "Rendering $safeName"
            _prepare247Sub.value = defaultPrepareIgniteSub(streamType)
        }
        startColdStartElapsedTicker()
        startPrepareCountdownTicker()
        startColdStartOverlayTimeout()
        if (isVodPlayback()) startVodBrokenCountdownPoll()
        // Only the overlay creation is posted to the UI thread. The state and tickers above are
        // set on the calling thread.
        runOnUiThread {
            ensureComposeOverlay()
        }
        Log.i(
            "PlayerActivity",
            "COLD_START prepare armed source=$source type=$streamType countdown=${_coldStartCountdown.value}s streamId=$streamId"
        )
        liveTele("preparing source=$source type=$streamType countdown=${_coldStartCountdown.value}")
    }

    private fun armPressPlayToStartIfNeeded(url: String) {
        // Press-to-start is armed only for live playback of a server DVR playlist.
        liveHlsTimeshift = playbackIsLive && LivePlaybackConfig.isServerDvrPlaylist(url)
        if (liveHlsTimeshift) {
            _awaitPressPlayToStart.value = true
            _showControls.value = true
            // runCatching makes a malformed URL log a null host instead of throwing.
            Log.i("PlayerActivity", "TIMESHIFT arm press_play_to_start urlHost=${runCatching { URI(url).host }.getOrNull()}")
        } else {
            _awaitPressPlayToStart.value = false
        }
        refreshHudConfig()
    }

    private fun attemptVodScrubParserRecovery(): Boolean {
        val wrapper = this.wrapper ?: return false
        // A negative position is clamped to 0 before seeking.
        val seekPos = _currentPosition.value.coerceAtLeast(0L)
        Log.w("PlayerActivity", "VOD scrub parser recovery: seekTo ${seekPos}ms + play")
        // The abandoned flag is cleared before polling restarts, so the resumed playback is
        // tracked.
        playbackAbandoned = false
        startPositionPolling()
        wrapper.seekTo(seekPos)
        wrapper.play()
        return true
    }

    /**
     * Returns true once a new, set UF1 epoch is seen, or once the fetched generation exceeds a
     * positive oldNumericId. Polls every 400 ms, so a 4000 ms timeout gives about 10 checks.
     * Returns false when finishing or when the deadline passes.
     */
    suspend fun awaitTs10SwapComplete(oldNumericId: Long, oldUf1Epoch: Long, timeoutMs: Long): Boolean {
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        while (SystemClock.elapsedRealtime() < deadline) {
            if (isFinishing) return false
            if (lastUf1Epoch != oldUf1Epoch && lastUf1Epoch != Long.MIN_VALUE) return true
            getPlayQoEReporter().fetchGeneration(streamUrl)?.let {
                // lastFanoutGeneration only ever increases.
                if (it > lastFanoutGeneration) lastFanoutGeneration = it
                if (oldNumericId > 0L && it > oldNumericId) return true
            }
            delay(400L)
        }
        return false
    }

    private fun buildPlaybackCauseChain(error: Throwable?): String {
        val parts = mutableListOf<String>()
        var cur: Throwable? = error
        var hops = 0
        // The walk is capped at six throwables, so even a cyclic cause chain ends.
        while (cur != null && hops < 6) {
            val name = cur.javaClass.simpleName
            // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it must be
            // matched first.
            val detail = when (cur) {
                is HttpDataSource.InvalidResponseCodeException ->
                    "http=${cur.responseCode} ${cur.responseMessage}"
                is HttpDataSource.HttpDataSourceException ->
                    "dataSpec=${cur.dataSpec?.uri?.host}"
                else ->
                    cur.message?.take(120) ?: "?"
            }
            parts.add("$name:$detail")
            cur = cur.cause
            hops++
        }
        // Produces, for example, "InvalidResponseCodeException:http=404 Not Found ->
        // IOException:timeout".
        return parts.joinToString(" -> ")
    }
}
