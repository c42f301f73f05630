package com.drareza.ui.screens.player

import app.crash.PlayQoeClient
import favorites.ChannelWatchHistory
import app.image.CronetImageLoader
import app.playback.ActivePlaybackStore
import app.playback.ExpiringBarcodeCache
import android.util.Log
import android.view.SurfaceHolder
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.DrawHelpers
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.AuthRepository
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.player.FrameRateSampler
import com.drareza.player.IPlayerListener
import com.drareza.player.config.PlayerHudConfig
import com.drareza.player.config.RemoteAction
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerActivity :
    Hilt_PlayerActivity(),
    SurfaceHolder.Callback,
    IPlayerListener {
    @Inject
    lateinit var cronetApiClient: CronetApiClient

    @Inject
    lateinit var credentialsManager: CredentialsManager

    @Inject
    lateinit var contentApiService: ContentApiService

    @Inject
    lateinit var applicationScope: CoroutineScope

    @Inject
    lateinit var contentRepository: ContentRepository

    @Inject
    lateinit var activityTracker: ActivityTracker

    @Inject
    lateinit var playQoEReporter: PlayQoeClient

    @Inject
    lateinit var channelWatchHistoryManager: ChannelWatchHistory

    @Inject
    lateinit var imageLoader: CronetImageLoader

    private var frameRateSampler: FrameRateSampler? = null

    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var offAirAudioSeenStore: ExpiringBarcodeCache

    @Inject
    lateinit var activePlaybackSessionStore: ActivePlaybackStore

    private lateinit var hudConfig: PlayerHudConfig

    private var streamUrl: String? = null
    private var streamType: String? = null

    private var ts10RecoveryJob: Job? = null

    private var prepare247PollJob: Job? = null

    private var seekHoldJob: Job? = null

    private val scope: CoroutineScope

    private val _showSettingsModal: MutableStateFlow<Boolean>
    private val _showControls: MutableStateFlow<Boolean>
    private val _inTopBar: MutableStateFlow<Boolean>
    private val _episodeRailItems: MutableStateFlow<List<*>>
    private val _showEpisodeRail: MutableStateFlow<Boolean>
    private val _showEndedPage: MutableStateFlow<Boolean>

    @Suppress("PrivatePropertyName")
    private val _showContentFaultDialog = MutableStateFlow(false)

    /**
     * Both the set of the guard and its clear happen here: the flag is raised before the coroutine
     * starts, and cleared in the coroutine's finally block. Every exit therefore releases it,
     * including the blank-URL abort and any exception.
     */
    private fun zapAfterFeedSwap(epoch: Long) {
        // Only one zap may run at a time; a second request while one is in
        // flight is logged and skipped.
        if (uf1ZapInFlight) {
            DrawHelpers.logInfoWithLong(
                "UF1 zap epoch=",
                " skipped — already zapping",
                epoch,
                "PlayerActivity",
            )
            return
        }
        uf1ZapInFlight = true
        // Both jobs are cancelled before the reopen is attempted, and they stay cancelled even
        // when the zap later aborts for lack of a URL.
        ts10RecoveryJob?.cancel()
        prepare247PollJob?.cancel()
        showSourceSwitchNotice()
        frameRateSampler?.notePossibleRateChange("uf1_zap=$epoch")
        // Reopen the current stream URL instead of requesting a new one.
        scope.launch {
            try {
                // Read once into a local so the whole zap works on one URL even if the field
                // changes while the coroutine runs. Null and blank are both treated as "nothing to
                // reuse".
                val url = streamUrl
                if (url.isNullOrBlank()) {
                    Log.e(
                        "PlayerActivity",
                        "UF1 zap epoch=$epoch aborted — no session URL to reuse",
                    )
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    // The reopen is switched onto the main dispatcher; the rest of the coroutine
                    // stays on the scope's own dispatcher.
                    reopenSameMint(this@PlayerActivity, url)
                }
                // A malformed URL logs host=null instead of throwing, so the telemetry call below
                // still runs.
                Log.i(
                    "PlayerActivity",
                    "UF1 zap epoch=$epoch reopened same mint host=${runCatching { java.net.URI(url).host }.getOrNull()}",
                )
                liveTele("uf1_zap_same_mint epoch=$epoch")
            } finally {
                uf1ZapInFlight = false
            }
        }
    }

    /**
     * In-flight guard for [zapAfterFeedSwap]: set while a zap runs so that a
     * second request is skipped.
     */
    private var uf1ZapInFlight = false

    /**
     * Routes remote-control keys to the player overlay using the key mapping
     * of [PlayerHudConfig].
     */
    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        // Until the HUD config is set, every key gets default handling and the overlay is not
        // created.
        if (!::hudConfig.isInitialized) return super.dispatchKeyEvent(event)

        // Bring up the Compose overlay on key-down of any navigation, select,
        // back, menu or media key.
        val interceptsBefore =
            event.action == android.view.KeyEvent.ACTION_DOWN &&
                when (event.keyCode) {
                    4,
                    19,
                    20,
                    21,
                    22,
                    23,
                    66,
                    82,
                    85,
                    87,
                    88,
                    89,
                    90,
                    126,
                    127,
                    -> true

                    else -> false
                }
        // The overlay is ensured before any state check below, so it exists even when a dialog or
        // modal then consumes the key.
        if (interceptsBefore) {
            ensureComposeOverlay()
        }

        val action =
            hudConfig.getActionForKey(event.keyCode)

        // While the content fault dialog is shown, Back dismisses it and every
        // other key goes to the default handling.
        if (_showContentFaultDialog.value) {
            // Back is consumed on both down and up, so the key-up never reaches default handling.
            // The dismissal happens only on key-down.
            if (event.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                if (event.action == android.view.KeyEvent.ACTION_DOWN) {
                    dismissContentFaultDialog()
                }
                return true
            }
            return super.dispatchKeyEvent(event)
        }

        // MENU toggles the settings modal; opening it also shows the controls.
        if (event.keyCode == android.view.KeyEvent.KEYCODE_MENU &&
            event.action == android.view.KeyEvent.ACTION_DOWN
        ) {
            _showSettingsModal.value = !_showSettingsModal.value
            if (_showSettingsModal.value) _showControls.value = true
            return true
        }

        // While the settings modal is open, Back closes it and shows the
        // controls; other keys go to the default handling.
        if (_showSettingsModal.value) {
            if (event.keyCode == android.view.KeyEvent.KEYCODE_BACK &&
                event.action == android.view.KeyEvent.ACTION_DOWN
            ) {
                _showSettingsModal.value = false
                _showControls.value = true
                return true
            }
            return super.dispatchKeyEvent(event)
        }

        // Ended page: every key-down is consumed; select/play moves on, exit
        // leaves the player.
        if (event.action == android.view.KeyEvent.ACTION_DOWN && _showEndedPage.value) {
            when (action) {
                RemoteAction.TOGGLE_CONTROLS, RemoteAction.PLAY_PAUSE -> skipEndedPage(exitImmediately = false)
                RemoteAction.EXIT_PLAYER -> skipEndedPage(exitImmediately = true)
                else -> Unit // all other keys ignored on the ended page
            }
            return true
        }

        // Episode rail: UP closes it, BACK closes it and returns to the
        // controls; other keys go to the rail.
        if (_showEpisodeRail.value) {
            // UP and BACK both close the rail. Only BACK also brings the controls back.
            val upWhileOpen = event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP
            if (event.action == android.view.KeyEvent.ACTION_DOWN && upWhileOpen) {
                _showEpisodeRail.value = false
                _inTopBar.value = false
                return true
            }
            if (event.action == android.view.KeyEvent.ACTION_DOWN &&
                event.keyCode == android.view.KeyEvent.KEYCODE_BACK
            ) {
                _showEpisodeRail.value = false
                _inTopBar.value = false
                _showControls.value = true
                return true
            }
            return super.dispatchKeyEvent(event)
        }

        // ── ACTION_DOWN ──────────────────────────────────────────────────────
        if (event.action == android.view.KeyEvent.ACTION_DOWN) {
            when (action) {
                RemoteAction.TOGGLE_CONTROLS -> {
                    // The first press only reveals the controls; a later press goes to the focused
                    // widget.
                    if (!_showControls.value) {
                        _showControls.value = true
                        _inTopBar.value = false
                        return true
                    } else {
                        // Controls visible — let the focused widget handle the key
                        return super.dispatchKeyEvent(event)
                    }
                }
                RemoteAction.PLAY_PAUSE -> {
                    // While the controls are hidden, a single press both reveals them and toggles
                    // playback.
                    if (!_showControls.value) {
                        _showControls.value = true
                        _inTopBar.value = false
                        onPlayPause()
                        return true
                    } else if (_inTopBar.value) {
                        // In the top bar, let the focused widget handle the key.
                        return super.dispatchKeyEvent(event)
                    } else {
                        // Otherwise toggle playback
                        onPlayPause()
                        return true
                    }
                }
                RemoteAction.EXIT_PLAYER -> {
                    // Close an open settings modal first, then the controls,
                    // and only then leave the player.
                    if (_showSettingsModal.value) {
                        _showSettingsModal.value = false
                        _showControls.value = true
                        return true
                    }
                    if (_showControls.value) {
                        _showControls.value = false
                        _inTopBar.value = false
                        _showEpisodeRail.value = false
                        return true
                    }
                    onBackPressed() // exit player unconditionally
                    return true
                }
                RemoteAction.NONE -> return true // consume; do not leak to focused widget
                RemoteAction.SHOW_CONTROLS -> {
                    // UP/DOWN keys: show the controls, move into (UP) or out of
                    // (DOWN) the top bar, or open the episode rail (DOWN below
                    // the top bar).
                    val upKey = event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP
                    val downKey = event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN
                    if (!_showControls.value) {
                        _showControls.value = true
                        _inTopBar.value = false
                        return true
                    } else if (upKey && !_inTopBar.value) {
                        _inTopBar.value = true
                        // delegate so the default focus handling moves focus
                        return super.dispatchKeyEvent(event)
                    } else if (downKey && _inTopBar.value) {
                        _inTopBar.value = false
                        // delegate so the default focus handling moves focus
                        return super.dispatchKeyEvent(event)
                    }
                    // Reached only with the controls visible, after the two focus-moving cases
                    // above have returned.
                    if (upKey && _inTopBar.value) return true // UP in top bar = no-op
                    // DOWN from the control bar opens the episode rail for
                    // episodes that have rail items.
                    if (downKey && !_inTopBar.value && streamType == "episode") {
                        if (_episodeRailItems.value.isNotEmpty()) _showEpisodeRail.value = true
                    }
                    return true
                }
                // The key is consumed whenever the controls are hidden or focus is out of the top
                // bar.
                RemoteAction.SEEK_FORWARD -> {
                    // With the controls up and focus in the top bar, let the
                    // focused widget handle the key.
                    if (_inTopBar.value && _showControls.value) return super.dispatchKeyEvent(event)
                    _showControls.value = true
                    // The first press seeks one fixed increment.
                    if (event.repeatCount == 0) {
                        seekBy(hudConfig.remote.seekIncrementMs, showFeedback = true)
                    }
                    // Holding the key starts a repeating seek; only one hold
                    // job runs at a time.
                    if (seekHoldJob?.isActive != true) {
                        startSeekHold(direction = +1)
                    }
                    return true
                }
                RemoteAction.SEEK_BACKWARD -> {
                    if (_inTopBar.value && _showControls.value) return super.dispatchKeyEvent(event)
                    _showControls.value = true
                    if (event.repeatCount == 0) {
                        // Same handling as forward, with the increment negated and the hold
                        // direction reversed.
                        seekBy(-hudConfig.remote.seekIncrementMs, showFeedback = true)
                    }
                    if (seekHoldJob?.isActive != true) {
                        startSeekHold(direction = -1)
                    }
                    return true
                }
                RemoteAction.CHANNEL_NEXT -> {
                    // In-player channel zapping is disabled.
                    Log.i("PlayerActivity", "CHANNEL_NEXT ignored — in-player zap disabled")
                    return true
                }
                RemoteAction.CHANNEL_PREVIOUS -> {
                    Log.i("PlayerActivity", "CHANNEL_PREVIOUS ignored — in-player zap disabled")
                    return true
                }
            }
        } else if (event.action == android.view.KeyEvent.ACTION_UP) {
            when (action) {
                // The top-bar check matches the key-down branch, so a press and its release go to
                // the same place.
                RemoteAction.SEEK_FORWARD, RemoteAction.SEEK_BACKWARD -> {
                    if (_inTopBar.value && _showControls.value) return super.dispatchKeyEvent(event)
                    // Releasing a seek key ends the hold seek.
                    stopSeekHold()
                    return true
                }
                RemoteAction.TOGGLE_CONTROLS, RemoteAction.PLAY_PAUSE -> {
                    // With focus in the top bar, deliver the key-up to the
                    // focused widget.
                    if (_showControls.value && _inTopBar.value) return super.dispatchKeyEvent(event)
                    return true
                }
                // These actions do all their work on key-down; their key-ups are swallowed.
                RemoteAction.EXIT_PLAYER,
                RemoteAction.NONE,
                RemoteAction.CHANNEL_NEXT,
                RemoteAction.CHANNEL_PREVIOUS,
                -> return true
                RemoteAction.SHOW_CONTROLS -> {
                    // While the controls are visible, deliver the key-up for
                    // native focus traversal.
                    if (_showControls.value) return super.dispatchKeyEvent(event)
                    return true
                }
            }
        }

        // Reached by any other event action, and by any key-down or key-up whose branch above did
        // not return.
        return super.dispatchKeyEvent(event)
    }
}
