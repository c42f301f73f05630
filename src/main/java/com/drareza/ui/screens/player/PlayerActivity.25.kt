package com.drareza.ui.screens.player

import android.util.Log
import android.view.SurfaceHolder
import android.widget.Toast
import app.crash.PlayQoeClient
import app.image.CronetImageLoader
import app.playback.ActivePlaybackStore
import app.playback.ExpiringBarcodeCache
import app.playback.StreamFaultSuppressStore
import app.watched.WatchedManager
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.VodBrokenReporter
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.AuthRepository
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.PlaybackSavesSyncCoordinator
import com.drareza.data.repository.PlaybackStateCollector
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.network.CronetApiClient
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.LivePlayHandoff
import com.drareza.player.MediaTekAvcGuard
import com.drareza.player.MiniPreviewLimiter
import com.drareza.player.PlayerType
import com.drareza.player.config.LivePlaybackConfig
import dagger.hilt.android.AndroidEntryPoint
import favorites.ChannelWatchHistory
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), IPlayerListener, SurfaceHolder.Callback {

    companion object {
        private const val TAG = "PlayerActivity"

        /**
         * Volatile because other threads read this flag through isForegroundResumed().
         */
        @Volatile
        private var isForegroundResumed: Boolean = false

        fun isForegroundResumed(): Boolean = isForegroundResumed

        /** Maps raw engine/network error text to a user-facing message. */
        fun sanitizeErrorForDisplay(message: String?): String {
            // A null, empty or whitespace-only message gets the generic text rather than an empty
            // toast.
            if (message.isNullOrBlank()) {
                return "Something went wrong. Please try again."
            }
            // These checks must stay ahead of the broader "ERR_" test below, because
            // "ERR_NETWORK_CHANGED" also contains "ERR_" and would otherwise get the less specific
            // connection message.
            if (message.contains("QuicException", ignoreCase = true) ||
                message.contains("CronetUrlRequest", ignoreCase = true) ||
                message.contains("ErrorCode=", ignoreCase = true) ||
                message.contains("ERR_NETWORK_CHANGED", ignoreCase = true)
            ) {
                return "Your network connection changed. Please check your internet and try again."
            }
            if (message.contains("ERR_", ignoreCase = true)) {
                return "Connection problem. Please try again."
            }
            // Any other message is shown to the user exactly as received.
            return message
        }
    }


    @Inject lateinit var contentRepository: ContentRepository
    @Inject lateinit var contentApiService: ContentApiService
    @Inject lateinit var cronetApiClient: CronetApiClient
    @Inject lateinit var imageLoader: CronetImageLoader
    @Inject lateinit var streamErrorReporter: StreamErrorReporter
    @Inject lateinit var playQoEReporter: PlayQoeClient
    @Inject lateinit var credentialsManager: CredentialsManager
    @Inject lateinit var playbackStateCollector: PlaybackStateCollector
    @Inject lateinit var watchProgressRepository: WatchProgressRepository
    @Inject lateinit var streamFaultSuppressStore: StreamFaultSuppressStore
    @Inject lateinit var offAirAudioSeenStore: ExpiringBarcodeCache
    @Inject lateinit var watchedManager: WatchedManager
    @Inject lateinit var vodBrokenReporter: VodBrokenReporter
    @Inject lateinit var channelWatchHistoryManager: ChannelWatchHistory
    @Inject lateinit var activityTracker: ActivityTracker
    @Inject lateinit var activePlaybackSessionStore: ActivePlaybackStore

    @Inject @ApplicationScope lateinit var applicationScope: CoroutineScope
    @Inject lateinit var playbackSavesSyncCoordinator: PlaybackSavesSyncCoordinator
    @Inject lateinit var authRepository: AuthRepository

    private var wrapper: IPlayer? = null
    private var lastSurfaceWidth: Int = 0
    private var lastSurfaceHeight: Int = 0
    private var streamUrl: String? = null
    private var streamId: String? = null
    private var streamType: String? = null
    private var rawIsLiveLog: String? = null
    private var seasonNumber: Int? = null
    private var episodeNumber: Int? = null
    private var extension: String? = null
    private var catalogTemplate: String? = null
    private var playbackIsLive = false
    /**
     * Main dispatcher so that resolved-URL toasts and startPlayback run on the UI thread.
     * SupervisorJob so that one failed launch does not cancel the other jobs in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onVideoAspectChanged(aspect: Double) {
        // Engine callbacks are marshalled to the UI thread before touching views, surface sizes or
        // resize state.
        runOnUiThread {
            // A zero or negative aspect carries no usable ratio, so layout stays as it is.
            if (aspect <= 0.0) return@runOnUiThread
            // While the early tablet letterbox lock still needs another attempt, the layout is not
            // applied from this aspect. Only the retry is rescheduled.
            if (playerResizeExecutor.shouldRetryEarlyTabletLetterboxLockOnly(
                    playerMode = playerMode,
                    engineValid = playerEnginePlayerType != null &&
                        playerResizeExecutor.isVideoEngineValidForSurfaceApply(
                            playerEnginePlayerType,
                            streamType,
                            playerModeToPlayerType(playerMode),
                        ),
                    surfaceValid = holder?.surface?.isValid == true,
                    surfaceWidth = lastSurfaceWidth,
                    surfaceHeight = lastSurfaceHeight,
                    playerViewWidth = playerView.width,
                    playerViewHeight = playerView.height,
                    attempt = early4k169LetterboxRetryAttempts,
                    lastLockedMode = early4k169TabletLetterboxLockedMode,
                )
            ) {
                maybeRescheduleEarly4k169TabletLetterboxLock()
                return@runOnUiThread
            }
            playerResizeExecutor.applyVideoLayoutFromRawVideoAspect(
                aspectRatio = aspect,
                streamId = streamId,
                playerMode = playerMode,
                appliedResizeMode = appliedResizeMode,
                manualResizeMode = manualResizeMode,
                autoCycleResizeTrack = autoCycleResizeTrack,
                track = track,
                streamSource = null,
            )
            // Rescheduled again after applying, so a pending early letterbox lock can still run
            // once the new layout is in place.
            maybeRescheduleEarly4k169TabletLetterboxLock()
        }
    }

    override fun onVodSeekAbandoned(reason: String) {
        // Posted to the UI thread because a Toast must be shown from the main thread.
        runOnUiThread { toastVodSeekFailureOnce(reason) }
    }

    fun configureSurfaceForEngine(@Suppress("UNUSED_PARAMETER") playerType: PlayerType?) {
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.e(TAG, "surfaceCreated streamUrl=${if (streamUrl.isNullOrBlank()) "null" else "set"}")
        // Live streams first try to adopt a player that is already running for this stream, either
        // from a handoff or from the mini preview. The return after each adoption keeps a second
        // player from being started.
        if (LivePlaybackConfig.isLiveStreamType(streamType)) {
            LivePlayHandoff.takeIfMatches(streamId)?.let {
                adoptHandoffPlayer(holder, it)
                return
            }
            MiniPreviewLimiter.takeOrStopActivePreview("surfaceCreated", streamId)?.let { player ->
                adoptHandoffPlayer(
                    holder,
                    LivePlayHandoff.Session(
                        streamId = streamId,
                        catalogTemplate = catalogTemplate,
                        playbackIsLive = playbackIsLive,
                        rawIsLiveLog = rawIsLiveLog,
                        player = player,
                    ),
                )
                return
            }
        }
        // A URL containing the "{osp" template marker, or any episode stream, needs resolving
        // before it can be played.
        val needsResolve = !streamUrl.isNullOrBlank() &&
            (streamUrl?.contains("{osp", ignoreCase = true) == true ||
                streamType.equals("episode", ignoreCase = true))
        val url = streamUrl
        // Playback starts directly only for a concrete URL on a type other than VOD or episode.
        // VOD always goes through resolution, even when a URL is already set.
        if (!url.isNullOrBlank() && !needsResolve &&
            !streamType.equals("vod", ignoreCase = true) &&
            !streamType.equals("episode", ignoreCase = true)
        ) {
            startPlayback(holder)
        } else {
            scope.launch {
                val resolved = resolveStreamUrl()
                if (resolved != null) {
                    streamUrl = resolved
                    PlaybackLogger.emit(
                        PlaybackEventType.STREAM_RESOLVED,
                        streamType = streamType,
                        streamId = streamId,
                        reason = "startPlayback",
                    )
                } else {
                    Toast.makeText(this@PlayerActivity, "Failed to resolve stream URL", Toast.LENGTH_LONG).show()
                    return@launch
                }
                // The resolver can return a non-null but blank URL, so this second check still
                // stops playback.
                if (streamUrl.isNullOrBlank()) {
                    Toast.makeText(this@PlayerActivity, "No playback URL", Toast.LENGTH_LONG).show()
                    return@launch
                }
                startPlayback(holder)
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The surface size is kept so later aspect callbacks can check it for the early letterbox
        // lock.
        lastSurfaceWidth = width
        lastSurfaceHeight = height
        // #region agent log
        run {
            val surfaceValid = holder.surface?.isValid ?: false
            val isPlaying = wrapper?.isPlaying()
            val state = wrapper?.getPlaybackState()
            agentLog("H4", "PlayerActivity.kt:surfaceChanged", "surface changed",
                "\"width\":$width,\"height\":$height,\"surfaceValid\":$surfaceValid,\"isPlaying\":$isPlaying,\"state\":$state")
        }
        // #endregion
        wrapper?.setVideoSurfaceSize(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // #region agent log
        run {
            val isPlaying = wrapper?.isPlaying()
            val state = wrapper?.getPlaybackState()
            val posMs = wrapper?.getCurrentPosition()
            val bufMs = wrapper?.getBufferedPosition()
            agentLog("H4", "PlayerActivity.kt:surfaceDestroyed", "surface destroyed",
                "\"isPlaying\":$isPlaying,\"state\":$state,\"posMs\":$posMs,\"bufferedMs\":$bufMs")
        }
        // #endregion
        if (!isVodPlayback && MediaTekAvcGuard.isAffectedDevice(this)) {
            releaseEngineForMtkTeardown("surface_destroyed")
            return
        }
        // Detaches the surface so the engine does not keep rendering into a surface that has been
        // destroyed.
        wrapper?.setVideoSurface(null)
    }

    /** No-op debug logging hook. */
    @Suppress("UNUSED_PARAMETER")
    private fun agentLog(hypothesisId: String, location: String, message: String, data: String) {
    }

    fun is247HlsTransport(@Suppress("UNUSED_PARAMETER") url: String?): Boolean = false

    override fun onPositionDiscontinuity() {}

    enum class EndedPageKind {
        EXIT,
        UP_NEXT
    }

    /** One tile in the season episode rail. */
    data class EpisodeRailItem(
        val episodeId: String,
        val seasonNumber: Int,
        val episodeNumber: Int,
        val title: String?,
        val extension: String?,
        val playUrlTemplate: String?,
        val durationSecs: Int?,
        val imageUrl: String?,
        val isCurrent: Boolean,
        val watchProgress: Float
    )

}
