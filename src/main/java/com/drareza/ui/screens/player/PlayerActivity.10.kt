package com.drareza.ui.screens.player

import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.media3.exoplayer.ExoPlayer
import com.drareza.player.FrameRateSampler
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.UnifiedPlayerPool
import com.drareza.player.config.PlayerHudConfig
import favorites.ContentType
import java.net.URI
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import app.crash.PlayQoeClient

class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    internal var wrapper: IPlayer? = null
    internal var surfaceView: SurfaceView? = null
    internal var streamUrl: String? = null

    internal var streamType: String? = null
    internal var streamId: String? = null
    internal var streamName: String? = null
    internal var extension: String? = null

    @Inject
    lateinit var playQoEReporter: PlayQoeClient

    internal var qoeStartedReported = false
    internal var stallBufferingStartedElapsedMs = 0L
    internal var lastFanoutGeneration = 0L

    /** Last surface dimensions applied to the player, reused on hard recreate. */
    internal var lastSurfaceWidth: Int = 0
    internal var lastSurfaceHeight: Int = 0

    // Visibility of the player controls.
    internal val _showControls = MutableStateFlow(false)

    // True while the player is rebuffering.
    internal val _isRebuffering = MutableStateFlow(false)

    // Whether the rebuffer spinner is shown.
    internal val _showRebufferSpinner = MutableStateFlow(false)

    internal lateinit var hudConfig: PlayerHudConfig

    internal var prepare247PollJob: Job? = null

    private var frameRateSampler: FrameRateSampler? = null

    /** Binds FrameRateSampler to the ExoPlayer instance that owned [frameRateSampler]. */
    private var frameRateSamplerPlayer: ExoPlayer? = null

    internal var playbackIsLive = false

    private var liveHlsTimeshift = false

    /**
     * Rebuffering is flagged while the spinner itself stays hidden.
     */
    internal fun raiseLiveRecoverySpinner() {
        _isRebuffering.value = true
        _showRebufferSpinner.value = false
    }

    private fun recordAudioTrackSeenIfPresent(reason: String) {
        // An audio sighting is only remembered for live playback with a known URL and a present
        // audio track.
        if (!playbackIsLive) return
        val url = streamUrl ?: return
        if (!liveHasAudioTrack()) return
        offAirAudioSeenStore.remember(url)
        Log.i(
            "OFF_AIR_SLATE_DETECT",
            "audio_seen_write reason=$reason source=audio_track streamId=$streamId"
        )
    }

    /** Records a live or 24/7 channel in the watch history. */
    internal fun recordLiveChannelWatch(channelId: String? = streamId, channelName: String? = streamName) {
        if (channelId.isNullOrBlank()) return
        // Only "live" and "247" stream types are written to history; any other type records
        // nothing.
        val contentType = when (streamType) {
            "live" -> ContentType.LIVE_TV
            "247" -> ContentType.STREAM_247
            else -> return
        }
        channelWatchHistoryManager.recordWatch(contentType, channelId, channelName)
    }

    internal suspend fun refreshFanoutGeneration(url: String) {
        val generation = playQoEReporter.fetchGeneration(url) ?: return
        // The generation only moves forward; a null fetch or an equal or lower value leaves it
        // unchanged.
        if (generation > lastFanoutGeneration) {
            lastFanoutGeneration = generation
            // A URL that cannot be parsed logs a null host instead of throwing.
            val host = runCatching { URI(url).host }.getOrNull()
            Log.i("PlayerActivity", "fanout generation=$generation urlHost=$host")
        }
    }

    private fun refreshHudConfig() {
        hudConfig = PlayerHudConfig.forPlayback(playbackIsLive, streamType, liveHlsTimeshift)
        if (playbackIsLive) {
            // Only live playback forces the start-up controls state; for VOD the current
            // visibility is kept.
            _showControls.value = hudConfig.timing.showControlsOnStart
        }
        val hudLabel = when (hudConfig) {
            PlayerHudConfig.LIVE_TIMESHIFT -> "LIVE_TIMESHIFT"
            PlayerHudConfig.LIVE -> "LIVE"
            else -> "VOD"
        }
        Log.i("PlayerActivity", "HUD=$hudLabel playbackIsLive=$playbackIsLive liveHlsTimeshift=$liveHlsTimeshift streamType=$streamType")
    }

    internal fun refreshOffAirAudioSeenAndGate(reason: String) {
        // The audio sighting is recorded before the gate syncs, so the gate sees it.
        recordAudioTrackSeenIfPresent(reason)
        syncOffAirDetectionGate(reason)
    }

    private fun releaseEngineForMtkTeardown(source: String) {
        val player = wrapper ?: return
        Log.i("PlayerActivity", "mtk_teardown release_engine source=$source")
        try {
            player.stopImmediately()
            player.removeListener(this)
            player.release()
        } catch (e: Exception) {
            Log.w("PlayerActivity", "mtk_teardown release failed source=$source", e)
        }
    }

    private fun releaseFrameRateSampler() {
        try {
            frameRateSampler?.release()
        } catch (_: Exception) { /* safety — never block caller */ }
        // Both references are cleared even when release throws, so a failed sampler is never
        // reused.
        frameRateSampler = null
        frameRateSamplerPlayer = null
    }

    internal suspend fun remintHardRecreateAfterSwap(reason: String): Boolean {
        if (isFinishing || !playbackIsLive) return false
        val sv = surfaceView ?: return false
        val holder = sv.holder ?: return false
        val url = streamUrl
        if (url.isNullOrBlank()) {
            Log.e("PlayerActivity", "ts10 same-mint reconnect aborted reason=$reason — no session URL")
            return false
        }

        if (isFinishing) return false
        val host = runCatching { URI(url).host }.getOrNull()
        Log.i("PlayerActivity", "ts10 same-mint reconnect ok reason=$reason host=$host")
        liveTele("ts10_same_mint_reconnect reason=$reason")
        // Switching to Main can suspend, so finishing is checked again before touching the player.
        withContext(Dispatchers.Main) {
            if (isFinishing) return@withContext
            prepare247PollJob?.cancel()

            val old = wrapper
            if (old != null) {
                try {
                    old.stopImmediately()
                } catch (e: Exception) {
                    Log.w("PlayerActivity", "ts10 same-mint stopImmediately failed: ${e.message}")
                }
                // The listener is detached before the pool takes the old player back, so its late
                // callbacks never reach this activity.
                old.removeListener(this@PlayerActivity)
                UnifiedPlayerPool.releasePlayer(old)
            }
            wrapper = null
            // QoE state is reset and the URL forgotten so the new player reports its start and
            // stalls as a fresh session.
            qoeStartedReported = false
            stallBufferingStartedElapsedMs = 0L
            playQoEReporter.forget(url)

            val newWrapper = UnifiedPlayerPool.acquirePlayer(url, streamType, extension)
            wrapper = newWrapper
            configureSurfaceForEngine(newWrapper.playerType)
            newWrapper.addListener(this@PlayerActivity)
            // With no surface yet, the new player gets one later through the surface callbacks.
            holder.surface?.let { newWrapper.setVideoSurface(it) }
            // Zero means no surface size was ever recorded; the size is only reapplied when both
            // sides are positive.
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                newWrapper.setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }
            newWrapper.set247CatalogueChannel(is247HlsTransport(url))
            newWrapper.prepare(url, playWhenReady = true)
        }
        return true
    }

}
