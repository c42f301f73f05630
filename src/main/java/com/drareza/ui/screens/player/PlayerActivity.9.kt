package com.drareza.ui.screens.player

import W4.l_2
import W4.s_2
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.unwrapExoPlayer
import com.drareza.player.LivePlayHandoff
import com.drareza.player.MediaTekAvcGuard
import com.drareza.player.MediaTekDecoderHealth
import com.drareza.player.MintPathCode
import com.drareza.player.PlaybackCounters
import com.drareza.player.SubtitlePrefs
import com.drareza.player.UnifiedPlayerPool
import com.drareza.player.config.LivePlaybackConfig
import dagger.hilt.android.AndroidEntryPoint
import java.net.URLDecoder
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.navigation2.FocusMemory
import app.playback.ActivePlaybackSession

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), SurfaceHolder.Callback, IPlayerListener {

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings. All children start on the
     * main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    internal var wrapper: IPlayer? = null

    private var playerPendingTeardown: IPlayer? = null

    @Volatile
    private var playerHeavyTeardownDone = false

    private companion object {
        private const val TAG = "PlayerActivity"
    }

    private var contentDuration: String? = null

    private var releaseYear: String? = null

    private var rating: String? = null

    internal var seasonNumber: Int? = null

    internal var episodeNumber: Int? = null

    internal val _showControls = MutableStateFlow(false)

    private val _showSettingsModal = MutableStateFlow(false)

    internal val _isSeeking = MutableStateFlow(false)

    private val _showEndedPage = MutableStateFlow(false)

    internal val _showLiveRetune = MutableStateFlow(false)

    internal val _showUpNextOverlay = MutableStateFlow(false)

    internal val _showEpisodeRail = MutableStateFlow(false)

    private val _showStreamIsCold = MutableStateFlow(false)

    @Volatile
    internal var vodBrokenNoticeActive = false

    private val _vodBrokenNotice = MutableStateFlow<String?>(null)
    private val _vodBrokenNoticeTitle = MutableStateFlow<String?>(null)

    /** Auto-exit job launched with the notice; a previous one is cancelled first. */
    private var vodBrokenNoticeExitJob: Job? = null

    private val exitTeardownHandler = Handler(Looper.getMainLooper())

    private val deferredHeavyPlayerTeardownRunnable = Runnable {
        performHeavyPlayerTeardown("handler")
    }

    private var lastSeekHoldEndMs = 0L

    internal var streamType = ""

    internal var streamId = ""

    internal var streamName = ""

    internal var streamIcon: String? = null

    internal var tmdbId: String? = null

    internal var seriesId: String? = null

    internal var extension: String? = null

    internal var playbackIsLive = false

    internal var rawIsLiveLog = ""

    /** Scrub target position while a seek hold is active. */
    private var scrubTargetMs = 0L

    internal var catalogTemplate: String? = null
    private var seekHoldActive = false

    private val _seekFeedback = MutableStateFlow<String?>(null)

    private val _seekHoldDirection = MutableStateFlow<Int?>(null)

    internal var catalogIsLive = false

    @Volatile
    internal var coldStartAwaitingStable = false

    @Volatile
    private var composeOverlayLive = false

    private var controlsOverlay: ComposeView? = null

    private var forceLiveIntent = false

    internal var rawPlayTemplate: String? = null

    internal var returnRoute: String? = null

    internal var startPosition = 0L

    private var startPositionExplicitInIntent = false

    internal var streamUrl: String? = null

    internal var surfaceView: SurfaceView? = null

    private var userSeekTargetMs: Long? = null

    private var userSeekTargetSetMs = 0L

    /**
     * coldStartAwaitingStable is a plain volatile field rather than a flow, so changes to it are
     * seen only when this is called.
     */
    private fun overlayNeedsComposition(): Boolean {
        val shouldBeVisible = _showStreamIsCold.value ||
            coldStartAwaitingStable ||
            _showEndedPage.value ||
            _showUpNextOverlay.value ||
            _showControls.value ||
            _showSettingsModal.value ||
            _showEpisodeRail.value ||
            _isSeeking.value ||
            _seekFeedback.value != null ||
            _seekHoldDirection.value != null

        return shouldBeVisible
    }

    /**
     * This is a no-op when the overlay is absent or already parked. A failed dispose is logged,
     * and the overlay is still hidden and marked parked.
     */
    private fun parkComposeOverlay() {
        val overlay = controlsOverlay ?: return
        if (!composeOverlayLive) return

        try {
            overlay.disposeComposition()
        } catch (e: Exception) {
            Log.w(TAG, "disposeComposition failed: ${e.message}")
        }
        overlay.visibility = View.GONE
        composeOverlayLive = false
        Log.i(TAG, "Compose overlay parked (idle chrome)")
    }

    /**
     * If a forceLive extra exists, it is read as a boolean. A string value stored under that key
     * then reads as false, because of the Bundle type mismatch. The string "true" is only checked
     * when the key is absent.
     */
    private fun parseForceLiveExtra(intent: Intent?): Boolean =
        when {
            intent?.hasExtra("forceLive") == true ->
                intent.getBooleanExtra("forceLive", false)
            else ->
                intent?.getStringExtra("forceLive")
                    ?.equals("true", ignoreCase = true) == true
        }

    private fun parseIntent(intent: Intent?) {
        if (intent == null) return

        streamType = intent.getStringExtra("streamType") ?: ""
        // URLDecoder.decode throws IllegalArgumentException on malformed percent escapes, and
        // parseIntent does not catch it.
        streamId = intent.getStringExtra("streamId")?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        streamName = intent.getStringExtra("streamName")?.let { URLDecoder.decode(it, "UTF-8") } ?: "Unknown"
        
        // Either a string "true" (any case) or a boolean true marks the catalog entry as live.
        val isLiveExtra = intent.getStringExtra("isLive")?.equals("true", ignoreCase = true) == true ||
                intent.getBooleanExtra("isLive", false)
        val streamTypeLive = LivePlaybackConfig.isLiveStreamType(streamType)
        catalogTemplate = intent.getStringExtra("catalogTemplate")?.let { URLDecoder.decode(it, "UTF-8") }
        catalogIsLive = isLiveExtra
        rawIsLiveLog = intent.getStringExtra("rawIsLive")
            ?.let { java.net.URLDecoder.decode(it, "UTF-8") }
            ?: "absent"
        rawPlayTemplate = intent.getStringExtra("streamUrl")?.let { URLDecoder.decode(it, "UTF-8") }
        // The forceLive extra is read, but live forcing stays off further down.
        parseForceLiveExtra(intent)

        applyUseMedia3TsExtra(intent)

        val pathCode = MintPathCode.fromUrl(rawPlayTemplate)
        val mpvTs = pathCode?.isMpvTs() == true ||
            UnifiedPlayerPool.isMpvPath(rawPlayTemplate) ||
            MintPathCode.isM3u8Url(rawPlayTemplate)

        // Templated play URLs are resolved through the credentials manager.
        streamUrl = when {
            // Live stream types that are not on the MPV/TS path get no streamUrl here.
            streamTypeLive && !mpvTs -> null
            // A null template stays null, because the let body never runs.
            rawPlayTemplate == null || l_2.p0(rawPlayTemplate!!, "{osp", true) ->
                rawPlayTemplate?.let { credentialsManager.resolvePlayUrl(it) }
            else -> rawPlayTemplate
        }
        streamIcon = intent.getStringExtra("streamIcon")?.let { URLDecoder.decode(it, "UTF-8") }
        seriesId = intent.getStringExtra("seriesId")
        extension = intent.getStringExtra("extension")
        // The explicit flag is recorded even when the value is negative. For example, -5 gives
        // explicit=true and startPosition=0.
        val hasExplicitStartJava = intent.hasExtra("startPosition")
        startPositionExplicitInIntent = hasExplicitStartJava
        val rawStart = if (hasExplicitStartJava) {
            intent.getLongExtra("startPosition", 0L)
        } else {
            -1L
        }
        // An explicit 0 is kept; a missing or negative value falls back to 0.
        startPosition = rawStart.takeIf { it >= 0L } ?: 0L
        android.util.Log.i(TAG,
            "🎬 RESUME INTENT: explicit=$hasExplicitStartJava raw=$rawStart " +
                "final=$startPosition ms"
        )
        releaseYear = intent.getStringExtra("releaseYear")?.let { URLDecoder.decode(it, "UTF-8") }
        contentDuration = intent.getStringExtra("contentDuration")?.let { URLDecoder.decode(it, "UTF-8") }
        rating = intent.getStringExtra("rating")?.let { URLDecoder.decode(it, "UTF-8") }
        // -1 means "unknown" and is stored as null.
        seasonNumber = intent.getIntExtra("seasonNumber", -1).takeIf { it >= 0 }
        episodeNumber = intent.getIntExtra("episodeNumber", -1).takeIf { it >= 0 }
        tmdbId = intent.getStringExtra("tmdbId")
        returnRoute = intent.getStringExtra("returnRoute")
            ?.let { URLDecoder.decode(it, "UTF-8") }
        forceLiveIntent = false
        val livePathCode = MintPathCode.fromUrl(streamUrl)
        if ((livePathCode?.isMpvTs() == true || UnifiedPlayerPool.isMpvPath(streamUrl) || forceLiveIntent) &&
            !streamUrl.isNullOrBlank()
        ) {
            playbackIsLive = true
            catalogIsLive = true
            if (s_2.h0(streamType, "movie") || s_2.h0(streamType, "vod") || streamType.isBlank()) {
                streamType = if (!s_2.h0(streamType, "247")) "live" else "247"
            }
            if (forceLiveIntent) {
                android.util.Log.i(TAG, "FORCE_LIVE adb: streamType=$streamType engine=ProgressiveTsPlayer")
            } else {
                Log.i(TAG, "PANEL_TS /10/: streamType=$streamType engine=media3 (progressive MPEG-TS)")
            }
        } else if (streamTypeLive) {
            // A live stream type off the TS path is live only if the intent said so.
            playbackIsLive = catalogIsLive
        }

        // Adult VOD never plays as live.
        if (s_2.h0(streamType, "xxx")) {
            playbackIsLive = false
            catalogIsLive = false
            Log.i(TAG, "ADULT_VOD: force playbackIsLive=false streamId=$streamId")
        }

        // Episode ids are sanitized after the live and adult rules have settled streamType.
        if (s_2.h0(streamType, "episode")) {
            streamId = sanitizeEpisodeStreamId(streamId)
            normalizeEpisodeSeriesIds()
        }

        refreshHudConfig()
    }

    /**
     * This runs at most once. The flag is set before any work, so the handler runnable and a
     * direct call cannot both release the player.
     */
    private fun performHeavyPlayerTeardown(source: String) {
        if (playerHeavyTeardownDone) return
        playerHeavyTeardownDone = true
        cancelDeferredResumeSeek()
        // The posted runnable is removed so a direct call does not leave a second teardown queued.
        exitTeardownHandler.removeCallbacks(deferredHeavyPlayerTeardownRunnable)
        Log.i(TAG, "performHeavyPlayerTeardown source=$source")
        val player = playerPendingTeardown
        playerPendingTeardown = null
        try {
            surfaceView?.holder?.removeCallback(this)
        } catch (e: Exception) {
            Log.w(TAG, "removeCallback during heavy teardown", e)
        }
        // After this no coroutine launched on scope runs, including a pending VOD-broken
        // auto-exit.
        scope.cancel()
        // The surface and listener are detached before release. A failure anywhere in this block
        // skips the remaining steps but still clears the handoff.
        try {
            player?.stopImmediately()
            player?.setVideoSurface(null)
            player?.removeListener(this)
            player?.release()
        } catch (e: Exception) {
            Log.e(TAG, "Error during deferred player cleanup", e)
        }
        LivePlayHandoff.clear()
    }

    private fun performManualLiveRetune() {
        _showLiveRetune.value = false
        // The retune prompt is dismissed even when playback is not live.
        if (!playbackIsLive) return
        scope.launch { performManualLiveRetuneBody() }
    }

    internal fun persistActivePlaybackSession(startPositionMs: Long) {
        // Without a streamId nothing is saved, and FocusMemory is left unchanged.
        if (streamId.isBlank()) return
        activePlaybackSessionStore.saveSession(
            ActivePlaybackSession(
                streamType = streamType,
                streamId = streamId,
                streamName = streamName,
                seriesId = seriesId,
                streamIcon = streamIcon,
                extension = extension,
                tmdbId = tmdbId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                startPositionMs = startPositionMs.coerceAtLeast(0L),
                savedAtMs = System.currentTimeMillis(),
                isForegroundActive = true,
            )
        )
        // FocusMemory is updated from the session as stored, not from the object built above.
        activePlaybackSessionStore.loadSession()?.let(FocusMemory::updatePlayerNavArgs)
    }

    private fun persistSubtitlesEnabledDefault(enabled: Boolean) {
        SubtitlePrefs.setEnabledByDefault(this, enabled)
    }

    /**
     * User seek writes an optimistic playback target and position polls read
     * library state that can briefly still report the pre-seek position.
     */
    internal fun pollPositionForHud(playerPos: Long): Long {
        // An active seek hold always wins, so the HUD shows the scrub target rather than the
        // player's lagging position.
        if (seekHoldActive) return scrubTargetMs

        val now = System.currentTimeMillis()
        val userSeek = userSeekTargetMs
        // A user seek target is honoured for 5 s. Example: with a target of 60_000, a poll of
        // 58_500 is within 2_000, so the target is cleared and 58_500 is shown. A poll of 30_000
        // is still behind, so 60_000 is shown.
        if (userSeek != null && now - userSeekTargetSetMs < 5_000) {
            val adv = playerPos > userSeek + 2_000 || abs(playerPos - userSeek) <= 2_000
            if (adv) {
                userSeekTargetMs = null
                return playerPos
            }
            if (playerPos < userSeek - 500) return userSeek
            return playerPos
        }

        // For 5 s after a hold ends, the scrub target is shown until the player reports a position
        // within 2 s of it.
        if (now - lastSeekHoldEndMs < 5_000 && scrubTargetMs > 0L) {
            if (abs(playerPos - scrubTargetMs) <= 2_000) {
                userSeekTargetMs = null
            } else {
                return scrubTargetMs
            }
        }

        userSeekTargetMs = null
        return playerPos
    }

    private fun preparePlayerForExitTransition() {
        val player = wrapper ?: return
        // On affected MediaTek devices, non-VOD playback releases the engine instead. The early
        // return skips the pause and surface detach below.
        if (!isVodPlayback() && MediaTekAvcGuard.isAffectedDevice(this)) {
            releaseEngineForMtkTeardown("exit_transition")
            return
        }
        try {
            // The player is paused only when streamType matches neither "live" nor "247" through
            // s_2.h0. The surface is detached in every case.
            if (!s_2.h0(streamType, "live") && !s_2.h0(streamType, "247")) {
                player.pause()
            }
            player.setVideoSurface(null)
        } catch (e: Exception) {
            Log.w(TAG, "preparePlayerForExitTransition failed", e)
        }
    }

    internal fun presentVodBrokenNoticeAndExit(
        message: String,
        title: String = streamName,
        contentId: String = streamId,
        reason: String,
        errorCode: String?,
        errorSummary: String?,
        report: Boolean,
    ) {
        // Only one notice is shown per activity, and none once the activity is finishing.
        if (vodBrokenNoticeActive || isFinishing) return
        vodBrokenNoticeActive = true
        stopVodBrokenCountdownPoll()
        cancelColdStartGuard("vod_broken_notice")
        _showStreamIsCold.value = false
        _vodBrokenNoticeTitle.value = title
        _vodBrokenNotice.value = message
        runOnUiThread { ensureComposeOverlay() }
        // If stop throws, pause is the fallback. An exception from pause is not caught.
        try {
            wrapper?.stop()
        } catch (_: Exception) {
            wrapper?.pause()
        }
        if (report) {
            vodBrokenReporter.reportBroken(
                vodBrokenKind(),
                contentId,
                title,
                reason,
                errorCode,
                errorSummary,
                streamUrl,
            )
        }
        Log.w(
            TAG,
            "VOD_BROKEN notice shown holdMs=10000 reason=$reason id=$contentId",
        )
        // A new notice replaces any pending auto-exit, so the exit fires 10 s after the latest
        // notice.
        vodBrokenNoticeExitJob?.cancel()
        vodBrokenNoticeExitJob = scope.launch {
            delay(10000L)
            withContext(Dispatchers.Main) {
                vodBrokenNoticeExitBody()
            }
        }
    }

    internal fun publishPlaybackCounters() {
        // Nothing is published unless the underlying player unwraps to ExoPlayer and video decoder
        // counters exist.
        val p = wrapper?.underlyingPlayer?.unwrapExoPlayer() ?: return
        val dc = p.videoDecoderCounters ?: return
        // Decoder counters are written on the playback thread. ensureUpdated syncs them before
        // they are read here.
        dc.ensureUpdated()
        PlaybackCounters.update(buildMap<String, Any> {
            put("rendered_frames", dc.renderedOutputBufferCount)
            put("dropped_frames", dc.droppedBufferCount)
            put("skipped_frames", dc.skippedOutputBufferCount)
            put("decoder_inits", dc.decoderInitCount)
            // For example, buffered 12_000 and current 10_500 give 1_500. Negative gaps are
            // clamped to 0.
            put("buffer_ahead_ms", (p.bufferedPosition - p.currentPosition).coerceAtLeast(0L))
            put("player_state", p.playbackState)
            p.videoFormat?.let { fmt ->
                put("video_format", "${fmt.sampleMimeType} ${fmt.width}x${fmt.height}")
            }
            if (MediaTekAvcGuard.isAffectedDevice(this@PlayerActivity)) {
                MediaTekDecoderHealth.hungThisBoot(this@PlayerActivity)?.let { put("mtk_decoder_hung", it) }
            }
        })
    }
}
