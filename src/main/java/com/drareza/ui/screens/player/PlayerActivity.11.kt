package com.drareza.ui.screens.player

import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.drareza.data.repository.ContentRepository
import com.drareza.network.CronetApiClient
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.PlaySessionMintStore
import com.drareza.player.UnifiedPlayerPool
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    private var catalogIsLive = false
    private var catalogTemplate: String? = null

    @Inject
    lateinit var contentRepository: ContentRepository

    @Inject
    lateinit var cronetApiClient: CronetApiClient

    private var extension: String? = null
    private var lastLiveHttpStatus: Int? = null
    private var lastSurfaceHeight = 0
    private var lastSurfaceWidth = 0

    @Volatile
    private var playbackAbandoned = false

    private var playbackIsLive = false
    private var playbackReachedReady = false
    private var prepare247PollJob: Job? = null
    private var qoeStartedReported = false
    private var stallBufferingStartedElapsedMs = 0L
    private var streamUrl: String? = null
    private var surfaceView: SurfaceView? = null
    private var ts10DecoderRecoveryConsumed = false
    private var ts10DecoderRecoveryScheduled = false
    private var wrapper: IPlayer? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var streamType: String? = null
    private var streamId: String? = null

    companion object {
        private const val TAG = "PlayerActivity"

        /**
         * Maps low-level network error text to user-visible copy for the player UI.
         */
        fun sanitizeErrorForDisplay(message: String?): String {
            // Null or blank text gets generic copy, never an empty message.
            if (message.isNullOrBlank()) return "Something went wrong. Please try again."
            return when {
                message.contains("QuicException", ignoreCase = true) ||
                    message.contains("CronetUrlRequest", ignoreCase = true) ||
                    message.contains("ErrorCode=", ignoreCase = true) ||
                    message.contains("ERR_NETWORK_CHANGED", ignoreCase = true) ->
                    "Your network connection changed. Please check your internet and try again."
                // ERR_NETWORK_CHANGED is matched by the first branch, so this one only catches
                // other ERR_ codes.
                message.contains("ERR_", ignoreCase = true) ->
                    "Connection problem. Please try again."
                else -> message
            }
        }

        @Volatile
        var isForegroundResumed: Boolean = false
            private set
    }

    /**
     * Single-attempt hard re-mint: tears down the current player, resolves a fresh play URL
     * and starts a new player on it.
     */
    private suspend fun remintLivePlayFromApi(reason: String): Boolean {
        // Returns false before any teardown, so a non-live or surface-less screen keeps its
        // current player.
        if (isFinishing || !playbackIsLive) return false
        val holder = surfaceView?.holder ?: return false

        // Teardown runs on Main before the resolve. The listener is removed before release so the
        // released player sends no callbacks here, and the old mint and URL are cleared so nothing
        // reuses the dead session.
        withContext(Dispatchers.Main) {
            prepare247PollJob?.cancel()
            // A failing stop is swallowed so listener removal and release still run.
            try { wrapper?.stopImmediately() } catch (_: Exception) {}
            wrapper?.removeListener(this@PlayerActivity)
            wrapper?.let { UnifiedPlayerPool.releasePlayer(it) }
            wrapper = null
            qoeStartedReported = false
            stallBufferingStartedElapsedMs = 0L
            PlaySessionMintStore.clear()
            streamUrl = null
        }

        val resolution = try {
            activityTracker.armLiveRecoverGet()
            withContext(Dispatchers.IO) {
                contentRepository.getLivePlayResolution(
                    streamId = streamId,
                    catalogTemplate = catalogTemplate,
                    catalogIsLive = catalogIsLive,
                    caller = "PlayerActivity.remintLivePlayFromApi",
                    priorityHint = true,
                )
            }
        } catch (e: Exception) {
            // After teardown the old player is already gone, so a false here leaves no player
            // running.
            Log.e(TAG, "remintLivePlayFromApi resolve failed reason=$reason", e)
            return false
        } finally {
            // Runs on success, failure and cancellation, so the recover request is always closed
            // once armed.
            activityTracker.closeLiveRecoverGet()
        }

        return withContext(Dispatchers.Main) {
            // The activity may have finished during the IO resolve, so no player is created for
            // it.
            if (isFinishing) return@withContext false
            applyLivePlayResolution(resolution)
            noteAttemptedPlayUrl(resolution.url)
            reportPlayUrlUsed("dead_token_remint", "PlayerActivity.remintLivePlayFromApi")
            liveTele("hard_remint_ok reason=$reason")
            // Reset per-playback state for the new player.
            playbackAbandoned = false
            playbackReachedReady = false
            lastLiveHttpStatus = null
            ts10DecoderRecoveryScheduled = false
            ts10DecoderRecoveryConsumed = false
            val w = UnifiedPlayerPool.acquirePlayer(resolution.url, streamType, extension)
            wrapper = w
            configureSurfaceForEngine(w.playerType)
            w.addListener(this@PlayerActivity)
            holder.surface?.let { w.setVideoSurface(it) }
            // Zero means no surface size is known yet; the player then keeps its default size.
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                w.setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }
            // Re-apply the catalogue hint on the recreated player.
            w.set247CatalogueChannel(is247HlsTransport(resolution.url))
            playQoEReporter.forget(resolution.url)
            // A URL that fails to parse logs a null host instead of throwing.
            Log.i(TAG, "hard remint ok reason=$reason streamId=$streamId host=${runCatching { java.net.URI(resolution.url).host }.getOrNull()}")
            w.prepare(resolution.url, autoPlay = true)
            refreshOffAirAudioSeenAndGate("hard_remint")
            true
        }
    }

    private fun reportLiveHlsPlaylistStuck(url: String, reason: String, attempt: Int) {
        // Only live HLS playlists that are not 24/7 transports are reported.
        if (!isLiveHlsPlaylist(url)) return
        if (is247HlsTransport(url)) return

        val broadcastBase = runCatching {
            val uri = java.net.URI(url)
            val scheme = uri.scheme ?: return@runCatching null
            val host = uri.host ?: return@runCatching null
            buildString {
                append(scheme).append("://").append(host)
                if (uri.port >= 0) append(":").append(uri.port)
                append("/v1/playlist-stuck")
            }
        }.getOrNull() ?: return

        // Fire-and-forget: failures are only logged and never reach playback.
        scope.launch(Dispatchers.IO) {
            try {
                val payload = cronetApiClient.serializeBody(
                    mapOf("channel_id" to streamId, "play_url" to url, "reason" to reason, "attempt" to attempt)
                )
                val resp = cronetApiClient.post(broadcastBase, payload, priority = com.drareza.network.RequestPriority.TELEMETRY)
                Log.i(
                    TAG,
                    "playlist-stuck notify http=${resp.statusCode} attempt=$attempt reason=$reason " +
                        "host=${runCatching { java.net.URI(url).host }.getOrNull()}"
                )
            } catch (e: Exception) {
                Log.w(TAG, "playlist-stuck notify failed reason=$reason attempt=$attempt", e)
            }
        }
    }
}
