package com.drareza.ui.screens.player

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import app.playback.StreamFaultSuppressStore
import app.watched.WatchedManager
import com.drareza.DrareZaApp
import com.drareza.R
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.VodBrokenReporter
import com.drareza.data.repository.PlaybackSavesSyncCoordinator
import com.drareza.data.repository.PlaybackStateCollector
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.MediaTekAvcGuard
import com.drareza.player.PlaySessionMintStore
import com.drareza.player.PlayerEvents
import com.drareza.player.UnifiedPlayerPool
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class PlayerActivity :
    Hilt_PlayerActivity(),
    IPlayerListener,
    SurfaceHolder.Callback {

    @Inject
    lateinit var watchProgressRepository: WatchProgressRepository

    @Inject
    lateinit var playbackSavesSyncCoordinator: PlaybackSavesSyncCoordinator

    @Inject
    lateinit var playbackStateCollector: PlaybackStateCollector

    @Inject
    lateinit var streamErrorReporter: StreamErrorReporter

    @Inject
    lateinit var watchedManager: WatchedManager

    @Inject
    lateinit var streamFaultSuppressStore: StreamFaultSuppressStore

    @Inject
    lateinit var vodBrokenReporter: VodBrokenReporter

    private val scope: CoroutineScope = MainScope()

    private val _showEndedPage = MutableStateFlow(false)
    private val _showContentFaultDialog = MutableStateFlow(false)

    @Volatile
    private var coldStartAwaitingStable = false
    private var composeOverlayWatchJob: Job? = null
    private var mtkDecoderWatchJob: Job? = null
    private var exitHeavyTeardownScheduled = false

    @Volatile
    private var playerHeavyTeardownDone = false
    private val exitTeardownHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var playbackAbandoned = false

    internal var playbackIsLive = false
    internal var lastLiveHttpStatus: Int? = null
    private var playerPendingTeardown: IPlayer? = null
    internal var prepare247PollJob: Job? = null
    internal var returnRoute: String? = null
    internal var seriesId: String? = null
    internal var streamUrl: String? = null
    internal var surfaceView: SurfaceView? = null
    internal var viewingEndReason: String? = null
    internal var wrapper: IPlayer? = null
    internal var streamType: String = ""
    internal var streamId: String? = null
    private val positionUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * Reads wrapper each time it runs, so it saves whichever player is current at that moment.
     */
    private val fetchProgressRunnable =
        object : Runnable {
            override fun run() {
                saveCurrentProgressSnapshot(wrapper)
            }
        }

    override fun onFileLoaded() {
        PlayerEvents.notifyStarted(this)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            completeFetchingOverlay()
            if (coldStartAwaitingStable) {
                confirmColdStartStable("is_playing")
            }
        }
        runOnUiThread {
        }
    }

    /**
     * Picks a recovery per transport; returns early when playback is not live, the activity is
     * finishing, or no stream URL is set.
     */
    override fun onLiveWatchdogNeedsRemint(attempt: Int) {
        if (!playbackIsLive || isFinishing) return
        val playUrl = streamUrl ?: return
        when {
            // Progressive MPEG-TS: reconnect on the same mint unless the last HTTP status was 403/404.
            UnifiedPlayerPool.isProgressiveTsPath(playUrl) -> {
                // On 403 or 404 the same mint is not retried; a hard remint is scheduled instead.
                if (lastLiveHttpStatus == 403 || lastLiveHttpStatus == 404) {
                    scheduleLiveHardRemint("watchdog_after_$lastLiveHttpStatus")
                    return
                }
                Log.i(TAG, "watchdog reconnect same mint /10/ attempt=$attempt (no /v10/channel remint)")
                liveTele("watchdog_reconnect_same_mint attempt=$attempt")
                // The resume watchdog is scheduled on the UI thread, since this callback may
                // arrive on another thread.
                runOnUiThread {
                    UnifiedPlayerPool.scheduleLiveResumeWatchdog(playUrl, attempt = attempt)
                }
                return
            }
            isLiveHlsPlaylist(playUrl) && lastLiveHttpStatus == 401 -> {
                scheduleLiveHlsAuthRemint("watchdog_after_401")
                return
            }
            // 24/7 HLS transports skip this branch and fall through to the redirect-cache check
            // below.
            isLiveHlsPlaylist(playUrl) && !is247HlsTransport(playUrl) -> {
                reportLiveHlsPlaylistStuck(playUrl, "watchdog_playlist_stuck", attempt)
                // Cleared before the hard remint, as on the mobile path below.
                playbackAbandoned = false
                scheduleLiveHardRemint("watchdog_playlist_stuck")
                return
            }
        }
        // Fallback for every other case; the redirect code is read under the same mutex that
        // guards invalidation.
        scope.launch {
            val rc =
                com.drareza.data.repository.ChannelPlaybackCache.mutex.withLock {
                    com.drareza.data.repository.ChannelPlaybackCache.lastRedirectCode
                }
            // On non-mobile builds a 404 redirect drops the cached channel playback before the
            // watchdog retries the same URL.
            if (rc == 404 && !app.core2.AppBuildConfig89.isMobileBuild89) {
                com.drareza.data.repository.ChannelPlaybackCache.mutex.withLock {
                    com.drareza.data.repository.ChannelPlaybackCache.invalidate()
                }
            }
            // Mobile builds always hard-remint here, whatever the redirect code was.
            if (app.core2.AppBuildConfig89.isMobileBuild89) {
                playbackAbandoned = false
                scheduleLiveHardRemint("watchdog_404")
            } else {
                UnifiedPlayerPool.scheduleLiveResumeWatchdog(playUrl, attempt = attempt)
            }
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        runOnUiThread {
        }
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        composeOverlayWatchJob?.cancel()
        composeOverlayWatchJob = null
        mtkDecoderWatchJob?.cancel()
        mtkDecoderWatchJob = null
        cancelDeferredResumeSeek()
        prepare247PollJob?.cancel()
        prepare247PollJob = null
        stopOffAirAudioSeenHeartbeat()
        stopOffAirSlateDetector()
        restoreFrameRateMatchIfApplied()
        // Captured before wrapper is nulled so the progress snapshot and the deferred teardown
        // both see this player.
        val p = wrapper
        saveCurrentProgressSnapshot(p)
        // Runs after the snapshot so the final flush includes the position just saved.
        watchProgressRepository.stopPlaybackFlushLoopAndFlushFinal()
        activityTracker.clearPlaybackState()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        stopPositionPolling()
        positionUpdateHandler.removeCallbacks(fetchProgressRunnable)
        endViewingSession(viewingEndReason ?: "app_killed")
        // If wrapper was already null, an earlier pending player is kept rather than overwritten.
        playerPendingTeardown = p ?: playerPendingTeardown
        wrapper = null
        if (!exitHeavyTeardownScheduled && !playerHeavyTeardownDone) {
            // Posted to the main looper, so heavy teardown runs after onDestroy returns; skipped
            // when already scheduled or done.
            exitTeardownHandler.post { runPlayerHeavyExitTeardown() }
        }
        playbackSavesSyncCoordinator.syncAfterPlayback(applicationScope)
        com.drareza.player.PlaySessionMintStore.clear()
        super.onDestroy()
    }

    /**
     * super is not called; each branch either consumes the press or leaves through exitPlayer.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // First back dismisses the fault dialog.
        if (_showContentFaultDialog.value) {
            dismissContentFaultDialog()
            return
        }
        // The ended page comes second: back skips it and exits immediately.
        if (_showEndedPage.value) {
            skipEndedPage(exitImmediately = true)
            return
        }
        exitPlayer(returnRoute)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the stored intent is replaced; fields parsed in onCreate keep their earlier values.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        isForegroundResumed = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        intent
        val launchIntent = intent!!
        // If recovery rejects the launch intent, the activity finishes before any parsing or view
        // setup.
        if (!applyActivePlaybackRecoveryToLaunchIntent(launchIntent)) {
            finish()
            return
        }
        parseIntent(launchIntent)
        (application as DrareZaApp).initializePlaybackInfra()
        imageLoader.clearMemoryCache()
        imageLoader.cancelLoaderJobs()
        // A failed browse-cache clear is only logged; the player still opens.
        try {
            EntryPointAccessors.fromApplication(applicationContext, DrareZaApp.AppEntryPoint::class.java).also { entry ->
                entry.appLifecycleTracker().reset()
                entry.playbackRepository().clearCache()
                entry.userProfileRepository()
                entry.jsonEpgManager().clearNegativeCache()
                entry.roomMetadataCache().clearRam()
            }
        } catch (e: Exception) {
            Log.w("PlayerActivity", "Browse cache clear on player enter failed", e)
        }
        val root = layoutInflater.inflate(R.layout.activity_player, null)
        surfaceView = root.findViewById(R.id.sv_player)
        controlsOverlay = root.findViewById(R.id.player_controls_overlay)
        subtitleOverlay = root.findViewById(R.id.tv_subtitle_overlay)
        controlsOverlay?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        setContentView(root)
        // Only whether streamUrl is set is logged, never the URL itself.
        Log.e(
            "PlayerActivity",
            "PlayerActivity onCreate streamType=$streamType streamId=$streamId seriesId=$seriesId streamUrl=${if (streamUrl.isNullOrBlank()) "null" else "set"}",
        )
        surfaceView?.holder?.addCallback(this)
        startComposeOverlayMemoryWatch()
        // On affected devices the decoder is checked once a second until onDestroy cancels the
        // job.
        if (MediaTekAvcGuard.isAffectedDevice(this)) {
            mtkDecoderWatchJob =
                scope.launch {
                    while (isActive) {
                        delay(1000L)
                        checkMtkDecoderResponsive()
                    }
                }
        }
        // The preparing overlay is armed only when a stream type is present.
        if (!streamType.isBlank()) {
            armPreparingOverlay("onCreate")
            ensureComposeOverlay()
        }
    }

    private var controlsOverlay: ComposeView? = null
    private var subtitleOverlay: TextView? = null

    companion object {
        private const val TAG = "PlayerActivity"

        /**
         * Held in the companion, so all PlayerActivity instances share this flag; volatile makes
         * writes visible across threads.
         */
        @Volatile
        private var isForegroundResumed = false
    }
}
