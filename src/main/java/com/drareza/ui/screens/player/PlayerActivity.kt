/*
 * Runs full-screen playback on a SurfaceView for live, 247, movie, episode and xxx streams, and
 * turns player events into MutableStateFlows that a Compose overlay collects. onCreate rebuilds
 * the launch intent from any saved session, parses it into stream fields and arms a cold-start
 * guard. surfaceCreated then either adopts a mini-preview player handed over for the same live
 * stream, or resolves a URL and acquires an engine from UnifiedPlayerPool. IPlayerListener
 * callbacks drive buffering, ended pages, cold-start confirmation, off-air detection and error
 * recovery: VOD errors end in a broken-title notice or a silent exit, while live errors lead to
 * same-mint reconnects or capped hard re-mints. Every exit goes through finishWithResult, which
 * saves state, stops the player and defers the heavy release by 400 ms.
 */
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
import kotlinx.coroutines.CoroutineStart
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
import android.os.Build
import android.os.SystemClock
import android.view.Display
import androidx.activity.ComponentActivity
import androidx.core.view.DisplayCompat
import androidx.media3.datasource.HttpDataSource
import app.crash.PlayQoeClient
import com.drareza.player.LivePlayResolver
import com.drareza.player.config.LivePlaybackConfig
import kotlin.math.abs
import kotlin.math.round
import kotlinx.coroutines.delay
import android.media.MediaCodec
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import com.drareza.crash.StreamContext
import com.drareza.crash.StreamErrorReporter
import com.drareza.player.PathPlayerEngine
import com.drareza.player.unwrapExoPlayer
import playtemplate.PlayTemplateBuilder
import android.view.SurfaceView
import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.drareza.data.repository.AuthRepository
import com.drareza.player.FrameRateSampler
import com.drareza.player.OffAirSlateDetector
import com.drareza.player.PlaySessionMintStore
import com.drareza.player.PlaybackCounters
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.MainScope
import app.watched.MediaType
import app.watched.WatchedManager
import android.util.Base64
import app.catalog.DeviceUtil
import app.catalog.ImageUrls
import com.drareza.data.model.CdnSeriesDetail
import com.drareza.data.model.Episode
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesInfo
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.resolveEpisodePlayUrl
import com.drareza.data.repository.WatchProgressRepository
import kotlinx.coroutines.withContext
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import com.drareza.data.model.VodUnplayableException
import com.drareza.player.MintPathCode
import com.drareza.player.UnifiedPlayerPool
import telemetry.LiveTeleLog
import androidx.media3.exoplayer.PlayerMessage
import com.drareza.player.MediaTekDecoderHealth
import java.io.File
import util.StringUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.drareza.player.SubtitlePrefs
import androidx.appcompat.app.AppCompatActivity
import com.drareza.player.MediaTekAvcGuard
import java.net.URLDecoder
import kotlinx.coroutines.cancel
import app.playback.ActivePlaybackSession
import com.drareza.player.config.PlayerHudConfig
import favorites.ContentType
import com.drareza.network.CronetApiClient
import app.catalog.ContentIds
import com.drareza.player.LiveHardRemintPolicy
import kotlinx.coroutines.flow.first
import kotlin.math.max
import kotlin.math.min
import theme.AppTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.asStateFlow
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextOverflow
import com.drareza.player.VodTransferMeter
import kotlinx.coroutines.isActive
import app.playback.MainThreadHandler
import com.drareza.player.MiniPreviewLimiter
import com.drareza.data.api.ContentApiService
import favorites.ChannelWatchHistory
import app.image.CronetImageLoader
import app.playback.ExpiringBarcodeCache
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.player.config.RemoteAction
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import app.playback.StreamFaultSuppressStore
import com.drareza.DrareZaApp
import com.drareza.R
import com.drareza.data.api.VodBrokenReporter
import com.drareza.data.repository.PlaybackSavesSyncCoordinator
import com.drareza.data.repository.PlaybackStateCollector
import com.drareza.player.PlayerEvents
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.sync.withLock
import com.drareza.player.Uf1Wire
import java.util.Locale
import com.drareza.player.PlayerType

/**
 * Player activity: wraps an [IPlayer], hosts the Compose controls overlay,
 * reports viewing telemetry and writes watch progress.
 */
@AndroidEntryPoint
@OptIn(ExperimentalMaterial3Api::class, UnstableApi::class)
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {
    /** Which action the ended page completes with. */
    enum class EndedPageKind { EXIT, UP_NEXT }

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

    // Active player wrapper.
    var wrapper: IPlayer? = null

    // Playback params & session flags
    var streamUrl: String? = null
    /**
     * Empty until parseIntent reads the extra. Most branches compare it to "live", "247",
     * "episode", "vod", "movie" and "xxx" while ignoring case, though loadSeriesEpisodes and
     * recordLiveChannelWatch compare exactly. parseIntent turns a movie, vod or blank type into
     * "live" when the resolved URL is a /10/ path, so every later check sees the rewritten value.
     */
    internal var streamType: String = ""
    /**
     * URL-decoded from the intent. For episodes it passes through sanitizeEpisodeStreamId, and
     * applyEpisodeRailItems or switchToEpisode can replace it with a rail episode id. It keys
     * saved progress, the active session, the subtitle preference latch, off-air gating and
     * re-mint lookups.
     */
    internal var streamId: String = ""

    // Compose UI state
    val _isPlaying = MutableStateFlow(false)

    // Per-activity coroutine scope.
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Duration in milliseconds, clamped at 0 by its writers. 0 means unknown, which
     * endViewingSession reports as a null completion percentage.
     */
    val _duration = MutableStateFlow(0L)
    /**
     * Name shown on the overlay's audio chip. onTracksChangedAction copies the player's selected
     * track name into it, and agentAudio writes "none" when cycling returns null.
     */
    private val _currentAudioTrackName = MutableStateFlow<String?>(null)

    /**
     * Published as forceLive by agentSnapshotJson. parseIntent sets it to false on every launch,
     * so the /10/ live detection there depends only on the URL.
     */
    private var forceLiveIntent: Boolean = false
    /**
     * HUD position in milliseconds. Tap seeks, scrub holds, seek commits and the deferred resume
     * seek write their target here before the player arrives, so it can briefly lead the player's
     * own position. pollPositionForHud decides when polled positions may overwrite it again.
     */
    val _currentPosition = MutableStateFlow(0L)

    /**
     * True from STATE_BUFFERING until STATE_READY, including the initial prepare.
     * abandonPlaybackLoading and switchToEpisode also clear it.
     */
    val _isBuffering = MutableStateFlow(false)

    /** STATE_BUFFERING after first STATE_READY — never true during initial prepare. */
    val _isRebuffering = MutableStateFlow(false)
    /**
     * Cleared together with _isRebuffering by every shown reset path. raiseLiveRecoverySpinner
     * raises _isRebuffering and writes false here.
     */
    val _showRebufferSpinner = MutableStateFlow(false)

    // ── Episode rail ──
    private val _episodeRailItems = MutableStateFlow<List<EpisodeRailItem>>(emptyList())

    // ── Series/episode context for Up Next ──────────────────────────────────

    internal var seriesId: String? = null

    /**
     * Injected during super.onCreate. applyActivePlaybackRecoveryToLaunchIntent checks
     * isInitialized before reading it, and finishWithResult clears the saved session on a clean
     * exit.
     */
    @Inject
    lateinit var activePlaybackSessionStore: ActivePlaybackStore

    // ── Agent-control state (consumed by agentSnapshotJson) ──────
    private var agentRecipe: String? = null
    /**
     * Published as the error key of agentSnapshotJson, next to agentRecipe as the recipe key.
     */
    private var agentFault: String? = null

    // ── Fetch progress ────────────────────────────────
    private val positionUpdateHandler = Handler(Looper.getMainLooper())

    /**
     * Each run saves a progress snapshot of the current wrapper through
     * saveCurrentProgressSnapshot. startFetchingOverlay posts it once on the main looper.
     * completeFetchingOverlay, abandonPlaybackLoading, startFetchingOverlay and onDestroy remove
     * any pending run.
     */
    private val fetchProgressRunnable =
        object : Runnable {
            override fun run() {
                saveCurrentProgressSnapshot(wrapper)
            }
        }
    /**
     * Coroutine on Dispatchers.Default that runs pollPlaybackPosition. startPositionPolling
     * cancels the previous job before replacing it, so only one poll loop is held here at a time.
     */
    private var positionPollJob: Job? = null

    // ── Playback session state ────────────────────────
    private var bufferLogCounter: Int = 0

    /** Last surface dimensions applied to the player, reused on hard recreate. */
    internal var lastSurfaceWidth: Int = 0
    /**
     * Last size from surfaceChanged, 0 until the first change. Every player set-up path skips
     * setVideoSurfaceSize while either side is 0.
     */
    internal var lastSurfaceHeight: Int = 0
    /**
     * Number of rebuffer_start events in the current live session. It is reset at each live
     * session start and printed as n= in the rebuffer telemetry.
     */
    var liveTeleRebufferCount: Int = 0

    // Live rebuffer telemetry: rebuffer_start / rebuffer_end pairs with buffer-ahead and duration.
    var liveTeleRebufferOpen: Boolean = false
    /**
     * Elapsed-realtime start of the open live rebuffer. A 0 here makes rebuffer_end report
     * durMs=0.
     */
    private var liveTeleRebufferStartedElapsedMs: Long = 0L
    /**
     * Last live buffer-ahead sample. -1.0 means none yet, and each live session start restores it.
     */
    internal var liveTeleLastBufSec: Double = -1.0

    /** Set once playback was abandoned; later state callbacks are ignored. */
    @Volatile
    private var playbackAbandoned: Boolean = false

    /**
     * Selects live or VOD behaviour almost everywhere: seeking, HUD layout, error recovery,
     * off-air detection and progress saving. parseIntent, applyLivePlayResolution and
     * adoptHandoffPlayer set it, and each of them forces false for the xxx stream type.
     */
    var playbackIsLive: Boolean = false
    /**
     * Set by onReady and cleared when episode switch or hard re-mint starts a new player. It
     * separates rebuffering from initial buffering, splits warmup restarts, and STATE_ENDED before
     * it is treated as a load failure.
     */
    var playbackReachedReady: Boolean = false
    /**
     * Wall-clock time the current player was started. It feeds playPressedAtMs, the viewing-start
     * offset and the live session age, which reads -1 while this is 0.
     */
    private var playbackStartWallMs: Long = 0L

    /**
     * QoE client. It receives started, failed and stalled events for progressive TS paths and
     * answers fetchGeneration for the ts10 recovery baseline.
     */
    @Inject
    lateinit var playQoEReporter: PlayQoeClient
    /**
     * Display name, "Unknown" when the intent has none. switchToEpisode rebuilds it from the part
     * before " - ".
     */
    internal var streamName: String = ""
    /**
     * Copied from the last LivePlayResolver resolution. buildViewingContext derives a key from the
     * template when this is null.
     */
    internal var playSourceKey: String? = null
    /**
     * Template from the last resolution. It comes first wherever it is chained with
     * rawPlayTemplate and catalogTemplate.
     */
    internal var playTemplateRef: String? = null

    /** Elapsed-realtime start of the live cold-start session; 0 when not started. */
    @Volatile
    internal var liveColdStartSessionStartedMs: Long = 0L

    // ── Cold-start / overlay state ─────────────────────────────────────────────
    @Volatile
    private var coldStartWarmupInProgress = false

    @Volatile
    private var coldStartGuardArmed = false
    /**
     * armPreparingOverlay, cancelColdStartGuard and disarmColdStartGuard set it false.
     * disarmColdStartGuard treats a true value as a guard that still needs tearing down.
     */
    @Volatile internal var liveWarmWaiting = false

    /**
     * Main cold-start flag. It is true from armPreparingOverlay until confirmColdStartStable,
     * cancelColdStartGuard, disarmColdStartGuard or showCalmLiveRetuneUi. While it is true a
     * second arm is ignored; the countdown ticker and the broken-VOD poll loop only while it
     * holds; and the 60 s timeout acts only if it is still set when it fires.
     */
    @Volatile
    internal var coldStartAwaitingStable = false
    /**
     * Reset to 0 at every guard transition, together with the cold-start session start time.
     */
    internal var coldStartForwardTicks = 0

    // Position polling state (PositionPollingLoop): the last sampled position (-1 = none yet), polls
    // without movement, the progress-save and live buffer telemetry tick counters, and the
    // watched latch.
    internal var lastObservedPositionMs: Long = -1L
    internal var unchangedPositionTicks = 0
    internal var progressSaveCounter = 0
    internal var liveBufferTeleCounter = 0
    internal var markedAsWatched = false

    // Fanout generation logged as the baseline for ts10 decoder recovery.
    var lastFanoutGeneration: Long = 0L
    /**
     * Epoch of the last UF1 marker; Long.MIN_VALUE means none yet. A repeat of the same epoch is
     * dropped, and awaitTs10SwapComplete treats any other non-minimum value as proof that the swap
     * finished.
     */
    internal var lastUf1Epoch = Long.MIN_VALUE

    /**
     * Shared by scheduleTs10SwapRemint and scheduleLiveHardRemint, so scheduling either cancels
     * whatever job the other left here. A stream URL change in applyLivePlayResolution can cancel
     * it too.
     */
    internal var ts10RecoveryJob: Job? = null
    /**
     * Together with ts10DecoderRecoveryConsumed it limits unforced same-mint reconnects:
     * scheduleTs10SwapRemint skips while either flag is set unless force is passed. A UF1 marker
     * that arrives while this is set is logged as satisfying the recovery instead of starting a
     * zap.
     */
    var ts10DecoderRecoveryScheduled: Boolean = false

    // ts10 decoder recovery state.
    var ts10DecoderRecoveryConsumed: Boolean = false

    /**
     * True only for live playback of a server DVR playlist, as set by armPressPlayToStartIfNeeded.
     * It re-enables play/pause and seeking on live, selects the LIVE_TIMESHIFT HUD, and makes the
     * first prepare start paused.
     */
    private var liveHlsTimeshift = false

    // Visibility of the player controls.
    internal val _showControls = MutableStateFlow(false)

    /** Cold-stream notice while the cold-start guard runs. */
    private val _showStreamIsCold = MutableStateFlow(false)
    /**
     * Seconds left on the cold overlay. It is set to 60 when armed, decremented once a second by
     * the countdown ticker, and floored at 0.
     */
    private val _coldStartCountdown = MutableStateFlow(0)
    /**
     * Headline and sub line of the cold overlay. armPreparingOverlay fills them only while the
     * headline is blank, and confirmColdStartStable empties both.
     */
    internal val _prepare247Headline = MutableStateFlow("")
    internal val _prepare247Sub = MutableStateFlow("")

    /**
     * Raised for timeshift playlists so the user must press play first. onPlayPause clears it on
     * the first play, and while it is set cancelColdStartGuard does not restore audio.
     */
    internal val _awaitPressPlayToStart = MutableStateFlow(false)

    // ===================== FRAME-RATE MATCH =====================
    private var originalDisplayModeId = 0
    /**
     * Modes that failed hitch verification. They stay excluded from every later candidate list for
     * the life of this activity.
     */
    private val frameRateBadModeIds = mutableSetOf<Int>()
    /**
     * True during the 3.5 s settle after switchDisplayMode. New matches and hitch verdicts are
     * refused meanwhile.
     */
    private var frameRateSwitchInFlight = false
    /**
     * Measured fps of the last accepted match attempt, printed when the original mode is restored.
     */
    private var frameRateContentFps = 0.0

    /** Last applied fps; reset when the sampled player changes. */
    private var frameRateLastAppliedFps: Double = Double.NaN
    /**
     * Refresh rate of the matched mode, printed when the original mode is restored.
     */
    private var frameRateMatchedHz = 0f
    /**
     * Container extension from the intent or the rail episode. "m3u8" marks a live HLS playlist
     * even when the URL does not end in .m3u8, and markPlaybackActiveForAppGuards maps it to a
     * format label.
     */
    internal var extension: String? = null
    /**
     * Season and episode numbers. A missing intent extra (-1) is stored as null, and matching by
     * number only works when both are set.
     */
    internal var seasonNumber: Int? = null
    internal var episodeNumber: Int? = null
    /**
     * URL-decoded catalogue template. It is passed to live re-resolution and is the last template
     * fallback.
     */
    internal var catalogTemplate: String? = null
    /**
     * The streamUrl extra before credential resolution, which may contain {osp placeholders.
     * switchToEpisode clears it.
     */
    internal var rawPlayTemplate: String? = null
    /**
     * Route handed back in the result intent under returnRoute. Exit paths pass it through, and
     * the logs show home when it is null.
     */
    var returnRoute: String? = null

    /**
     * Receives viewing start, heartbeat and end, failure logs, content faults, off-air slate hits
     * and play-URL reports.
     */
    @Inject
    lateinit var streamErrorReporter: StreamErrorReporter

    /**
     * Starts true. completeFetchingOverlay turns it off once, setting progress to 100 and removing
     * the snapshot runnable.
     */
    internal val _showFetchingOverlay = MutableStateFlow(true)
    private val _sourceSwitchNotice = MutableStateFlow(false)
    private val _fetchingProgressPercent = MutableStateFlow(0)
    /**
     * Episode offered on the Up Next page. It is null for an EXIT page and after skipEndedPage
     * exits.
     */
    private val _upNextEpisode = MutableStateFlow<EpisodeRailItem?>(null)
    /**
     * True while the ended page shows UP_NEXT; cleared whenever the page is hidden or skipped.
     */
    internal val _showUpNextOverlay = MutableStateFlow(false)
    /**
     * Ended page visibility. While it is true every key-down goes to skipEndedPage, and the
     * countdown loop stops as soon as it turns false.
     */
    private val _showEndedPage = MutableStateFlow(false)
    private val _endedPageKind = MutableStateFlow(EndedPageKind.EXIT)
    /**
     * While true, Back in dispatchKeyEvent and onBackPressed dismisses it and exits home; other
     * keys fall through to the default handling.
     */
    private val _showContentFaultDialog = MutableStateFlow(false)
    private val _showDecoderRestartPrompt = MutableStateFlow(false)

    /**
     * Marks that the natural-end flow is running, so STATE_ENDED callbacks are logged and ignored.
     * onPlaybackStateChangedAction clears it on READY, and completeEndedPage clears it before
     * switching to the next episode.
     */
    @Volatile
    private var handlingNaturalEnd: Boolean = false
    /**
     * Reset to 0 when the cold start is confirmed stable.
     */
    @Volatile internal var liveRelaunchAttempt = 0

    /**
     * Latch that makes presentVodBrokenNoticeAndExit one-shot. While it holds, cancel and disarm
     * leave the cold overlay state alone, audio is not restored, and the VOD retry and
     * broken-title poll stop.
     */
    @Volatile
    internal var vodBrokenNoticeActive = false
    /**
     * Holds the 60 s overlay timeout from startColdStartOverlayTimeout. Every guard transition
     * cancels it.
     */
    private var coldStartGuardJob: Job? = null

    // Job for the ended page; cancelled on exit.
    private var endedPageJob: Job? = null
    private var sourceSwitchNoticeJob: Job? = null
    /**
     * Background 247 poll that prepares the player. Guard transitions, re-mints, zaps and
     * onDestroy cancel it.
     */
    internal var prepare247PollJob: Job? = null
    /**
     * Delayed cold-start re-prepare for VOD errors inside the grace window; each new error
     * replaces the previous job.
     */
    private var vodColdStartRetryJob: Job? = null

    /**
     * Main-looper handler for the deferred resume seek. resumeSeekRunnable holds the one pending
     * task, which scheduleDeferredResumeSeek replaces.
     */
    private val resumeSeekHandler = Handler(Looper.getMainLooper())
    private var resumeSeekRunnable: Runnable? = null
    /**
     * Elapsed-realtime time of the outstanding ping to the playback thread; 0 means no ping is
     * outstanding.
     */
    private var mtkPingSentAtMs = 0L

    /**
     * Written by the ping message on the playback looper and read on the main thread, hence
     * volatile. A value below mtkPingSentAtMs means the current ping is still unanswered.
     */
    @Volatile private var mtkPingAnsweredAtMs = 0L
    /**
     * Player the pings target. When the unwrapped ExoPlayer changes, ping and frame state restart.
     */
    private var mtkPingPlayer: ExoPlayer? = null

    /** Once set, later player errors are only logged. */
    private var mtkDecoderHungHandled: Boolean = false

    /**
     * Sum of rendered, dropped and skipped output buffers at the last change; -1 until the first
     * count.
     */
    private var mtkFramesSeen = -1
    /**
     * When that sum last changed, or when the stall clock was reset because the player was paused,
     * had no video format or no counters.
     */
    private var mtkFramesChangedAtMs = 0L
    /**
     * Makes the video-stall report one-shot for this activity.
     */
    private var mtkVideoStallReported = false

    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var watchedManager: WatchedManager
    var surfaceView: SurfaceView? = null

    internal var streamIcon: String? = null

    internal var tmdbId: String? = null

    /**
     * Non-null while a viewing session is open. startViewingSession does nothing while it is set,
     * and the heartbeat loops stop once endViewingSession clears it.
     */
    private var viewingSessionId: String? = null
    private var viewingStartTimeMs: Long = 0L
    /**
     * 60 s heartbeat loop. endViewingSession cancels it and startViewingSession replaces it.
     */
    private var viewingHeartbeatJob: Job? = null
    /**
     * 30 s live watch-progress loop; null for non-live types.
     */
    private var liveWatchHeartbeatJob: Job? = null
    /**
     * Restart counters reset for each viewing session and sent with heartbeats and the session
     * end. tallyRestart counts a restart before READY, or in the first minute of viewing, as
     * warmup.
     */
    @Volatile
    private var journalPostWarmupRestarts: Int = 0
    @Volatile
    private var journalWarmupRestarts: Int = 0
    /**
     * Restart count per reason. encodeRestartReasons lists it by descending count.
     */
    private val journalRestartReasons = ConcurrentHashMap<String, Int>()

    /**
     * Created on first use by ensureOffAirSlateDetector and kept for the activity's life.
     */
    private var offAirSlateDetector: OffAirSlateDetector? = null

    /** Compose controls overlay host; may be null. */
    private var controlsOverlay: ComposeView? = null

    /**
     * True while the Compose overlay is set up; checked by [ensureComposeOverlay]
     * so it is not set up twice.
     */
    @Volatile
    private var composeOverlayLive: Boolean = false

    /**
     * Frame-rate sampler attached to the current ExoPlayer; re-attached in
     * [ensureFrameRateSamplerAttached] when the player changes.
     */
    private var frameRateSampler: FrameRateSampler? = null

    /** Binds FrameRateSampler to the ExoPlayer instance that owned [frameRateSampler]. */
    private var frameRateSamplerPlayer: ExoPlayer? = null

    @Inject
    lateinit var contentRepository: ContentRepository

    /**
     * Player handed to performHeavyPlayerTeardown; finishWithResult and onDestroy fill it.
     */
    private var playerPendingTeardown: IPlayer? = null

    /**
     * Why the viewing session ended. finishWithResult, onStop and the natural-end handler only
     * fill it when it is null, so the first of them wins. Errors, decoder hangs and episode
     * switches overwrite it, and onDestroy falls back to app_killed when it is still null.
     */
    var viewingEndReason: String? = null

    // Episode navigation data (for the "Up Next" ended page)
    /** One-shot guard so the episode rail is loaded only once per session. */
    private var episodeRailPrefetchLoadStarted = false

    val _showLiveRetune = MutableStateFlow(false)

    /**
     * VOD rebuffer count and total stall time for the health telemetry. The start time is 0 while
     * no rebuffer is open.
     */
    private var vodRebufferCount: Int = 0
    private var vodRebufferStallMs: Long = 0L
    private var vodRebufferBufferingStartedMs: Long = 0L
    /**
     * Mode under hitch verification and the mode to roll back to; a trial id of 0 means no trial
     * is running.
     */
    private var frameRateTrialModeId = 0
    private var frameRateRevertModeId = 0
    /**
     * Elapsed-realtime end of the settle plus the 16 s verification window. Hitch reports before
     * it are ignored.
     */
    private var frameRateTrialDeadlineMs = 0L
    /**
     * True while a non-original mode is requested, so restoreFrameRateMatchIfApplied puts
     * originalDisplayModeId back.
     */
    private var frameRateMatchApplied = false
    /**
     * Wall-clock time of the last canonical health line; the next one goes out 30 s later.
     */
    private var lastVodCanonHealthMs = 0L

    /**
     * Wall-clock time of the last 5 s health snapshot.
     */
    private var lastVodTeleSnapshotMs = 0L
    /**
     * Lowest buffer floor already logged. Int.MAX_VALUE means none, and it returns there once the
     * buffer is back at 30 s or more.
     */
    private var lastVodBufferFloorLogged = Int.MAX_VALUE

    // ===================== DEBUG PANEL HELPERS =====================
    private val _debugResolvedPlayUrl = MutableStateFlow<String?>(null)

    @Inject
    lateinit var activityTracker: ActivityTracker
    /**
     * Plain TextView for subtitle text, drawn outside Compose.
     */
    private var subtitleOverlay: TextView? = null
    /**
     * Resume position in ms. It comes from the intent, or from saved progress in startPlayback
     * when the intent gave none. Episode switches and an abandoned seek reset it to 0.
     */
    var startPosition: Long = 0L

    /** Stream id whose subtitle preference has already been applied. */
    private var subtitlePreferenceAppliedForStreamId: String? = null

    /** Resume position applied once the player reports ready. */
    private var pendingResumeSeekMs: Long = 0L

    /** Resume-seek retries for "xxx" titles before restarting from 0. */
    private var adultResumeSeekRetries = 0

    /** Target of a user-issued seek in flight. */
    private var userSeekTargetMs: Long? = null

    /**
     * Set by switchToEpisode so the old player's STATE_ENDED is ignored; cleared on the next
     * READY.
     */
    @Volatile
    var switchingEpisode: Boolean = false

    /**
     * Also suppresses STATE_ENDED, and is cleared on READY together with switchingEpisode.
     */
    @Volatile
    var switchingChannel: Boolean = false

    /**
     * Track flags for the controls, refreshed by onTracksChangedAction.
     */
    private val _hasSubtitles = MutableStateFlow(false)
    private val _isSubtitleEnabled = MutableStateFlow(false)
    private val _hasMultipleAudioTracks = MutableStateFlow(false)

    /**
     * Raised during ts10 swap reconnects and VOD cold-start re-prepares; onRenderedFirstFrame
     * lowers it again.
     */
    val _uf1Switching = MutableStateFlow(false)

    /**
     * HTTP status from the first InvalidResponseCodeException within 8 causes of the last player
     * error, or null. The watchdog reads 403 or 404 to choose a hard re-mint, and 401 to choose
     * the HLS auth re-mint.
     */
    var lastLiveHttpStatus: Int? = null
    private var lastLiveErrorName: String? = null

    /**
     * Elapsed-realtime start of a post-READY buffering stall on a progressive TS path; 0 while
     * none is open. READY turns it into a stalled QoE event when the stall lasted 3 s or more.
     */
    var stallBufferingStartedElapsedMs: Long = 0L

    /**
     * Latch that makes performHeavyPlayerTeardown run once, whether the 400 ms handler or
     * onDestroy triggers it.
     */
    @Volatile
    private var playerHeavyTeardownDone = false

    /**
     * Metadata strings from the intent, URL-decoded and passed to PlayerControls.
     */
    private var contentDuration: String? = null

    private var releaseYear: String? = null

    private var rating: String? = null

    /**
     * Settings modal flag. MENU toggles it, and Back closes it and shows the controls.
     */
    private val _showSettingsModal = MutableStateFlow(false)

    /**
     * True while the user previews a seek; the controls then show _seekPosition in place of
     * _currentPosition.
     */
    internal val _isSeeking = MutableStateFlow(false)

    /**
     * Episode rail flag. Hiding the controls closes it.
     */
    internal val _showEpisodeRail = MutableStateFlow(false)

    /**
     * Message and title of the broken-VOD notice. A non-null message hides the cold overlay and
     * keeps the overlay composed.
     */
    private val _vodBrokenNotice = MutableStateFlow<String?>(null)
    private val _vodBrokenNoticeTitle = MutableStateFlow("")

    /** Auto-exit job launched with the notice; a previous one is cancelled first. */
    private var vodBrokenNoticeExitJob: Job? = null

    /**
     * Main-looper handler for the deferred heavy teardown. Having its own handler lets the task be
     * removed without touching other posts.
     */
    private val exitTeardownHandler = Handler(Looper.getMainLooper())

    /**
     * Entry point of the 400 ms deferred teardown, tagged handler in the log.
     */
    private val deferredHeavyPlayerTeardownRunnable = Runnable {
        performHeavyPlayerTeardown("handler")
    }

    /**
     * Wall-clock end of the last seek hold. For 5 s after it, pollPositionForHud holds the scrub
     * target, and a malformed-container VOD error counts as a scrub parser glitch.
     */
    private var lastSeekHoldEndMs = 0L
    /**
     * isLive extra as received, or "absent". It appears in logs and in the handoff session.
     */
    internal var rawIsLiveLog: String? = null

    /** Scrub target position while a seek hold is active. */
    private var scrubTargetMs = 0L
    /**
     * True once a hold passed its 250 ms debounce and entered scrubbing mode. stopSeekHold only
     * finalises a hold while it is set.
     */
    private var seekHoldActive = false

    /**
     * Seconds of the last tap seek, shown as feedback and cleared after a second.
     */
    private val _seekFeedback = MutableStateFlow<Int?>(null)

    /**
     * Direction of the active hold, +1 or -1. On screen it takes precedence over _seekFeedback.
     */
    private val _seekHoldDirection = MutableStateFlow<Int?>(null)

    /**
     * Catalogue live flag. parseIntent forces it true for /10/ paths and false for xxx, and live
     * re-resolution receives it.
     */
    internal var catalogIsLive = false

    /**
     * True when the intent carried startPosition, even a value of 0. startPlayback then skips the
     * saved-progress fallback.
     */
    private var startPositionExplicitInIntent = false

    /**
     * Wall-clock time userSeekTargetMs was set; pollPositionForHud trusts that target for 5 s.
     */
    private var userSeekTargetSetMs = 0L

    /**
     * Latches the started QoE event for one player. Both re-mint paths reset it for the new
     * player.
     */
    internal var qoeStartedReported = false

    /**
     * Set by refreshHudConfig, which parseIntent calls. dispatchKeyEvent uses the default handling
     * until it is initialised.
     */
    lateinit var hudConfig: PlayerHudConfig

    @Inject
    lateinit var cronetApiClient: CronetApiClient

    /**
     * Set once finishWithResult has posted the teardown, so onDestroy does not post another.
     */
    private var exitHeavyTeardownScheduled = false

    /**
     * Details of the last VOD PlaybackException; resetVodTelemetrySession clears them.
     */
    private var lastVodErrorName: String? = null

    private var lastVodErrorPosMs: Long? = null

    /**
     * Hard re-mint attempts so far. LiveHardRemintPolicy turns this count into a backoff, or into
     * null at the cap.
     */
    internal var liveHardRemintCount = 0

    /**
     * Blocks a second hard re-mint while one is in flight.
     */
    internal var liveHardRemintInFlight = false

    /** Last VOD playback error, recorded in [onPlayerError]. */
    private var lastVodErrorCode: Int? = null

    private var lastVodErrorByte: Long? = null

    /**
     * Time of the last accepted tap seek, used by shouldAcceptTapSeek to reject taps under 600 ms
     * apart.
     */
    private var lastTapSeekAcceptedMs = 0L

    /**
     * Start of the current 4 s tap burst window and the taps counted in it.
     */
    private var tapSeekBurstWindowStartMs = 0L

    private var tapSeekBurstCount = 0

    /**
     * One-shot flag for scheduleDeferredEpisodeRailPrefetch.
     */
    private var episodeRailPrefetchScheduled = false

    /**
     * UF1 epoch and fanout generation captured when a swap reconnect waits for the swap to finish.
     */
    internal var ts10AwaitUf1Epoch: Long = 0L

    internal var ts10AwaitBaselineGeneration: Long = 0L

    /** How long a TS-10 recovery waits for the feed swap to complete (polled every 400 ms). */
    internal val ts10SwapAwaitTimeoutMs: Long = 4_000L
    /**
     * Position being previewed while _isSeeking is true.
     */
    private val _seekPosition = MutableStateFlow(0L)
    /**
     * Seconds left on the ended page, drawn large; _upNextCountdown mirrors it.
     */
    private val _endedCountdown = MutableStateFlow(0)

    /** Local fault latch so a content fault is reported once. */
    @Volatile internal var contentFaultReported = false
    private val _upNextCountdown = MutableStateFlow(0)

    /**
     * Elapsed cold-start time, published every 250 ms by the ticker. It is null before the first
     * tick and 0 once the ticker stops.
     */
    private val _liveColdStartElapsedMs = MutableStateFlow<Long?>(null)
    private var coldStartElapsedTickerJob: Job? = null
    /**
     * Loop that composes or parks the overlay, started in onCreate.
     */
    private var composeOverlayWatchJob: Job? = null
    /**
     * Wall-clock start of the fetching overlay.
     */
    private var fetchOverlayStartMs: Long = 0L

    // ── Watch Progress ──────────────────────────────────
    @Inject lateinit var watchProgressRepository: WatchProgressRepository

    /**
     * Handler state for the 30 s audio-seen heartbeat used by off-air detection.
     */
    private val offAirAudioSeenHeartbeat = MainThreadHandler()
    private var coldStartCountdownTickerJob: Job? = null
    private var liveDiskCacheLogged: Boolean = false
    /**
     * Whether playback was running when the hold started, so stopSeekHold can resume it.
     */
    private var playingBeforeSeekHold: Boolean = false
    /**
     * The debounce-and-step loop of a hold.
     */
    private var seekHoldJob: Job? = null
    /**
     * Direction still held. Clearing or changing it ends the loop at its next check.
     */
    private var seekHoldPendingDirection: Int? = null

    @Inject
    lateinit var channelWatchHistoryManager: ChannelWatchHistory

    @Inject
    lateinit var contentApiService: ContentApiService

    /**
     * 5 s poll from startVodBrokenCountdownPoll; at most one runs, because each start stops the
     * previous one.
     */
    private var vodBrokenPollJob: Job? = null

    /**
     * Maps each stream URL to an expiry until which audio counts as seen. syncOffAirDetectionGate
     * reads it and removes expired entries.
     */
    @Inject
    internal lateinit var offAirAudioSeenStore: ExpiringBarcodeCache

    /** [streamId] the off-air slate detector was last armed for. */
    private var offAirGateStreamId: String? = null

    @Inject
    lateinit var credentialsManager: CredentialsManager

    @Inject
    lateinit var applicationScope: CoroutineScope

    @Inject
    lateinit var imageLoader: CronetImageLoader
    /**
     * Whether focus is in the controls' top bar. It decides whether play/pause keys toggle
     * playback or go to the focused widget.
     */
    internal val _inTopBar: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * In-flight guard for [zapAfterFeedSwap]: set while a zap runs so that a
     * second request is skipped.
     */
    private var uf1ZapInFlight = false

    @Inject
    lateinit var playbackSavesSyncCoordinator: PlaybackSavesSyncCoordinator

    @Inject
    lateinit var playbackStateCollector: PlaybackStateCollector

    @Inject
    internal lateinit var streamFaultSuppressStore: StreamFaultSuppressStore

    @Inject
    lateinit var vodBrokenReporter: VodBrokenReporter
    /**
     * 1 s decoder-responsiveness loop, started in onCreate on affected devices and cancelled in
     * onDestroy.
     */
    private var mtkDecoderWatchJob: Job? = null

    /**
     * Elapsed-realtime time of the first live READY, set once and kept.
     */
    @Volatile
    internal var liveFirstReadyElapsedMs: Long = 0L

    /** Compact JSON view of the agent-readable player state. */
    @Throws(JSONException::class)
    private fun agentSnapshotJson(): String {
        // Reads wrapper once so every field comes from the same player. Position and duration fall
        // back to the HUD flows when there is no player, bufferSec is -1.0 without cache info, and
        // host and token stay empty when streamUrl is null or not a valid URI.
        val w = wrapper
        val metrics = resources.displayMetrics
        val host = runCatching { java.net.URI(streamUrl).host }.getOrNull().orEmpty()
        // First 8 characters of the last path segment after trailing slashes are trimmed: a path
        // ending "/abcdefghij/" yields "abcdefgh".
        val token = runCatching {
            java.net.URI(streamUrl).path.orEmpty().trimEnd('/').substringAfterLast('/').take(8)
        }.getOrNull().orEmpty()
        val cache = w?.getCacheInfo()
        return org.json.JSONObject()
            .put("recipe", agentRecipe)
            .put("streamId", streamId)
            .put("streamType", streamType)
            .put("engine", w?.getPlayerType()?.name ?: "")
            .put("playing", (w?.isPlaying ?: false))
            .put("reachedReady", playbackReachedReady)
            .put("posMs", w?.currentPosition ?: _currentPosition.value)
            .put("durMs", w?.duration ?: _duration.value)
            .put("bufferSec", cache?.durationSeconds ?: -1.0)
            .put("error", agentFault)
            .put("forceLive", forceLiveIntent)
            .put("playHost", host)
            .put("tokenPrefix", token)
            .put("wmSize", "${metrics.widthPixels}x${metrics.heightPixels}")
            .put("audio", w?.selectedAudioTrackName ?: "")
            .put("subtitleOn", w?.isSubtitleEnabled ?: false)
            .toString()
    }

    /**
     * Returns "no_player" without a wrapper; otherwise sets playWhenReady to false, pauses and
     * returns "ok".
     */
    private fun agentPause(): String {
        val w = wrapper ?: return "no_player"
        w.setPlayWhenReady(false); w.pause()
        return "ok"
    }

    /**
     * Mirror of agentPause: playWhenReady true, then play.
     */
    private fun agentResume(): String {
        val w = wrapper ?: return "no_player"
        w.setPlayWhenReady(true); w.play()
        return "ok"
    }

    /**
     * Stops the player at once through stopImmediately; the wrapper field stays set.
     */
    private fun agentStop(): String {
        val w = wrapper ?: return "no_player"
        w.stopImmediately()
        return "ok"
    }

    /**
     * Accepts 0.25 to 4.0 inclusive: 4.0 is applied, while 4.5 returns "bad_speed" and leaves the
     * player alone.
     */
    private fun agentSpeed(speed: Float): String {
        val w = wrapper ?: return "no_player"
        if (speed < 0.25f || speed > 4.0f) return "bad_speed"
        w.setPlaybackSpeed(speed)
        return "ok"
    }

    /**
     * Cycles subtitle tracks. With none selected it picks index 0, each later call moves one on,
     * and past the last track it passes -1 to turn subtitles off. With 3 tracks and index 2
     * selected, next is 3, so subtitles go off. An empty track list falls back to toggleSubtitles.
     */
    private fun agentSubtitle(): String {
        val w = wrapper ?: return "no_player"
        val tracks = w.subtitleTracks
        if (tracks.isEmpty()) { w.toggleSubtitles(); return "ok" }
        val currentIdx = tracks.indexOfFirst { it.isSelected }
        val next = if (currentIdx < 0) 0 else currentIdx + 1
        if (next >= tracks.size) { w.setSubtitleTrack(-1); return "ok" }
        w.setSubtitleTrack(next); return "ok"
    }

    // Cycles to the next audio track and mirrors its name into
    // _currentAudioTrackName so the Compose overlay's audio chip follows.
    private fun agentAudio(): String {
        // Cycles to the next audio track and publishes its name.
        val w = wrapper ?: return "no_player"
        _currentAudioTrackName.value = w.cycleAudioTrack() ?: "none"
        return "ok"
    }

    /**
     * Relative seek, clamped to 0..duration when the duration is known and only at 0 otherwise.
     * From 50 000 with -60 000 the target is 0. The HUD position is updated straight away.
     */
    private fun agentSeekBy(deltaMs: Long): String {
        val w = wrapper ?: return "no_player"
        val dur = w.duration
        val target = if (dur > 0) (w.currentPosition + deltaMs).coerceIn(0L, dur)
        else (w.currentPosition + deltaMs).coerceAtLeast(0L)
        w.seekTo(target); _currentPosition.value = target
        return "ok"
    }

    /**
     * Absolute seek with no clamping; the HUD position takes the value as given.
     */
    private fun agentSeekTo(ms: Long): String {
        val w = wrapper ?: return "no_player"
        w.seekTo(ms); _currentPosition.value = ms
        return "ok"
    }

    // Restores a playback session saved before process death into the launch intent.
    private fun applyActivePlaybackRecoveryToLaunchIntent(launchIntent: Intent): Boolean {
        // Returns true on every path, so onCreate carries on. When the store is not injected yet,
        // or PlaybackRecovery finds no session, the intent stays as launched.
        if (!::activePlaybackSessionStore.isInitialized) return true
        val rawSt = launchIntent.getStringExtra("streamType")
        val rawSid = launchIntent.getStringExtra("streamId")
        val decision = PlaybackRecovery.resolveRecovery(activePlaybackSessionStore, rawSt, rawSid)
        if (decision.popPlayerRoute) {
            android.util.Log.e("PlayerActivity", "PROCESS_DEATH_STALE — unexpected pop flag; continuing play")
        }
        val session = decision.session ?: return true
        // Copies the saved session into the launch intent and sets it as the activity intent
        // before parseIntent reads it, so the restored streamId and start position replace the
        // original extras.
        PlaybackRecovery.putSessionExtras(launchIntent, session)
        setIntent(launchIntent)
        FocusMemory.updatePlayerNavArgs(session)
        android.util.Log.e("PlayerActivity", "PROCESS_DEATH_RECOVER applied streamId=${session.streamId} posMs=${session.startPositionMs}")
        return true
    }

    // Stops polling and loading UI once the current load is given up.
    internal fun abandonPlaybackLoading() {
        // Marks playback abandoned so onPlaybackStateChangedAction ignores later state callbacks,
        // stops position polling and the snapshot runnable, and resets the playing and buffering
        // flows. The recovery paths set playbackAbandoned back to false before restarting.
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
        // Called when surfaceCreated finds a live mini-preview player for this stream. On any
        // exception the handoff is cleared and the normal resolve-and-start path runs on this
        // surface.
        Log.i("PlayerActivity", "HANDOFF: reusing mini-preview player for ${session.streamId}")
        playbackIsLive = if (streamType.equals("xxx", ignoreCase = true)) false else session.isLive
        refreshHudConfig()
        Log.i("IsLiveProof",
            "channel_id=$streamId | raw_is_live=${session.rawIsLiveLog} | isLive=${session.isLive}" +
            " | seekbar_visible=${!session.isLive}"
        )
        try {
            // wrapper is assigned before the listener and surface are attached, so callbacks
            // during attachment already see the new player.
            val w = session.player
            wrapper = w
            configureSurfaceForEngine(w.getPlayerType())
            w.addListener(this)
            w.setVideoSurface(holder.surface)
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                w.setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }
            // Live always forces playWhenReady and play; VOD only resumes a paused player.
            if (playbackIsLive) { w.setPlayWhenReady(true); w.play() }
            else if (!w.isPlaying) { w.play() }
            playbackStartWallMs = System.currentTimeMillis()
            // A live handoff resets rebuffer telemetry, records the channel watch and arms the
            // preparing overlay, just as a fresh start does.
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
            // When no URL came from the intent, the tracker's last attempted URL becomes streamUrl
            // before the report.
            activityTracker.lastAttemptedPlayUrl?.let { url ->
                if (streamUrl.isNullOrBlank()) streamUrl = url
                reportPlayUrlUsed("handoff_fullscreen", "PlayerActivity.adoptHandoff")
            }
            ensureComposeOverlay()
        } catch (e: Exception) {
            Log.e("PlayerActivity", "Handoff adopt failed", e)
            LivePlayHandoff.clear()
            scope.launch { resolveStreamUrlAndStart(holder) }
        }
    }

    internal fun applyEpisodeRailItems(items: List<EpisodeRailItem>) {
        // An empty list leaves the existing rail untouched.
        if (items.isEmpty()) return
        _episodeRailItems.value = items
        val currentIdx = resolveCurrentEpisodeRailIndex(items)
        // A broken current id (blank, or carrying query leftovers) is replaced by the matched rail
        // episode id, so later saves and matching use a real id.
        if (currentIdx >= 0 && isBrokenEpisodeStreamId(streamId)) {
            streamId = items[currentIdx].episodeId
            Log.i("PlayerActivity", "Episode rail: adopted streamId=$streamId from rail index $currentIdx")
        }
        Log.i("PlayerActivity", "Episode rail loaded: ${items.size} episodes for seriesId=$seriesId currentIdx=$currentIdx")
    }

    /**
     * Picks a display mode for the measured content fps at the current resolution: first a 2x or
     * 3x refresh multiple, then an exact rate, otherwise nothing changes. Any exception is logged
     * and playback carries on.
     */
    private fun applyFrameRateMatch(
        contentFps: Double,
        source: String,
    ) {
        if (frameRateSwitchInFlight) {
            Log.i("FrameRateMatch", "SKIP switch_in_flight fps=${String.format("%.3f", contentFps)} reason=$source")
            return
        }
        try {
            // Rates below 20 or above 240 fps are ignored.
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
            // The first mode seen is kept as the one to restore on exit.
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
            for (m in activeDisplay.supportedModes) {
                modesById.putIfAbsent(m.modeId, m)
            }

            // Only modes with the current physical resolution are considered, so matching never
            // changes resolution.
            val sameRes = modesById.values.filter {
                it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight
            }
            val candidates = sameRes.filter { it.modeId !in frameRateBadModeIds }

            // Refresh rates that are a 2x or 3x multiple of the content frame rate.
            val multiples = candidates.mapNotNull { m ->
                val n = round(m.refreshRate / targetHz).toInt()
                if (n in 2..3) {
                    val err = abs(m.refreshRate - n * targetHz)
                    if (err <= 0.15f) Triple(m, n, err) else null
                } else {
                    null
                }
            }
            // The smallest error wins, and equal errors prefer the lower multiple.
            val best = multiples.minWithOrNull(
                compareBy<Triple<Display.Mode, Int, Float>> { it.third }.thenBy { it.second }
            )
            if (best != null) {
                val (target, n) = best
                // Already on the best mode: the fps is recorded so onMeasuredContentFps does not
                // retry, and no switch happens.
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

            // Exact fallback within 0.1 Hz. 24 fps content on a 24 Hz mode ends up here, because
            // n=1 is outside 2..3.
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
            Log.w("FrameRateMatch", "FAILED ${e.message} device=${Build.MODEL}")
        }
    }

    // ── Player extensions / event handlers ────────────────────────────────────
    private fun applyLiveHlsPlayUrl(url: String): String {
        isLiveHlsPlaylist(url)
        return url
    }

    /**
     * xxx streams are never live. Otherwise a progressive TS URL counts as live even when the
     * resolution says it is not.
     */
    fun applyLivePlayResolution(
        resolution: LivePlayResolver.Resolution,
    ) {
        playbackIsLive = !streamType.equals("xxx", ignoreCase = true) && (resolution.isLive || isProgressiveTsPath(resolution.url))
        playSourceKey = resolution.playSourceKey
        playTemplateRef = resolution.playTemplate
        // On a new URL with no ts10 recovery pending or used, any ts10 job is cancelled and the
        // UF1 epoch forgotten, so the new feed's first marker is not compared with the old
        // stream's.
        if (streamUrl != resolution.url) {
            if (!ts10DecoderRecoveryScheduled && !ts10DecoderRecoveryConsumed) {
                ts10RecoveryJob?.cancel()
                ts10DecoderRecoveryScheduled = false
                ts10DecoderRecoveryConsumed = false
                lastUf1Epoch = Long.MIN_VALUE
            }
        }
        streamUrl = resolution.url
        refreshHudConfig()
    }

    /**
     * Only logs; the legacy extras do not affect engine choice.
     */
    private fun applyUseMedia3TsExtra(intent: Intent) {
        if (intent.hasExtra("useMpvTs") || intent.hasExtra("useMedia3Ts")) {
            Log.i("PlayerActivity", "Ignoring legacy useMpvTs/useMedia3Ts extras — /10/ is Media3 only")
        }
    }

    /**
     * Arms the cold-start guard and preparing overlay. A blank streamType does nothing, and a
     * second call while the guard awaits stable only logs, keeping the first session start time.
     */
    fun armPreparingOverlay(source: String) {
        if (streamType.isBlank()) {
            return
        }
        if (coldStartAwaitingStable) {
            Log.i("PlayerActivity", "COLD_START prepare already armed source=$source type=$streamType")
            return
        }
        // This time is the zero point for the 60 s grace, the 90 s VOD slow-start cap and the
        // elapsed ticker.
        val now = SystemClock.elapsedRealtime()
        liveColdStartSessionStartedMs = now
        coldStartGuardArmed = true
        coldStartWarmupInProgress = true
        coldStartAwaitingStable = true
        coldStartForwardTicks = 0
        liveWarmWaiting = false
        _coldStartCountdown.value = 60
        _showStreamIsCold.value = true
        if (_prepare247Headline.value.isBlank()) {
            // A blank name reads "Rendering this"; the sub line comes from defaultPrepareIgniteSub
            // for the stream type.
            val safeName = streamName.trim().ifBlank { "this" }
            _prepare247Headline.value = "Rendering $safeName"
            _prepare247Sub.value = defaultPrepareIgniteSub(streamType)
        }
        // Starts the elapsed ticker, the 60 s countdown ticker and the 60 s timeout; VOD also gets
        // the 5 s broken-title poll.
        startColdStartElapsedTicker()
        startPrepareCountdownTicker()
        startColdStartOverlayTimeout()
        if (isVodPlayback()) startVodBrokenCountdownPoll()
        runOnUiThread {
            ensureComposeOverlay()
        }
        Log.i(
            "PlayerActivity",
            "COLD_START prepare armed source=$source type=$streamType countdown=${_coldStartCountdown.value}s streamId=$streamId"
        )
        liveTele("preparing source=$source type=$streamType countdown=${_coldStartCountdown.value}")
    }

    /**
     * Timeshift is on only for live playback of a server DVR playlist, and it then asks for a play
     * press and shows the controls; otherwise the prompt is cleared. The HUD config is rebuilt in
     * both cases.
     */
    private fun armPressPlayToStartIfNeeded(url: String) {
        liveHlsTimeshift = playbackIsLive && LivePlaybackConfig.isServerDvrPlaylist(url)
        if (liveHlsTimeshift) {
            _awaitPressPlayToStart.value = true
            _showControls.value = true
            Log.i("PlayerActivity", "TIMESHIFT arm press_play_to_start urlHost=${runCatching { URI(url).host }.getOrNull()}")
        } else {
            _awaitPressPlayToStart.value = false
        }
        refreshHudConfig()
    }

    /**
     * Recovers from a VOD parser error after a scrub or resume by seeking to the HUD position (at
     * least 0) and playing again. It clears playbackAbandoned and restarts polling first, and
     * returns false only when there is no player.
     */
    private fun attemptVodScrubParserRecovery(): Boolean {
        val wrapper = this.wrapper ?: return false
        val seekPos = _currentPosition.value.coerceAtLeast(0L)
        Log.w("PlayerActivity", "VOD scrub parser recovery: seekTo ${seekPos}ms + play")
        playbackAbandoned = false
        startPositionPolling()
        wrapper.seekTo(seekPos)
        wrapper.play()
        return true
    }

    /**
     * Polls every 400 ms until the deadline. It returns true as soon as a new UF1 epoch appears or
     * the fetched fanout generation passes oldNumericId (when that is above 0), and false when
     * finishing or at timeout. With a 4000 ms timeout that is about ten polls. Fetched generations
     * also raise lastFanoutGeneration.
     */
    suspend fun awaitTs10SwapComplete(oldNumericId: Long, oldUf1Epoch: Long, timeoutMs: Long): Boolean {
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        while (SystemClock.elapsedRealtime() < deadline) {
            if (isFinishing) return false
            if (lastUf1Epoch != oldUf1Epoch && lastUf1Epoch != Long.MIN_VALUE) return true
            playQoEReporter.fetchGeneration(streamUrl.orEmpty())?.let {
                if (it > lastFanoutGeneration) lastFanoutGeneration = it
                if (oldNumericId > 0L && it > oldNumericId) return true
            }
            delay(400L)
        }
        return false
    }

    /**
     * Walks up to 6 causes into "Name:detail" parts joined by " -> ". InvalidResponseCodeException
     * is matched before its parent HttpDataSourceException so the status code shows; other
     * messages are cut to 120 characters, or "?" when absent.
     */
    private fun buildPlaybackCauseChain(error: Throwable?): String {
        val parts = mutableListOf<String>()
        var cur: Throwable? = error
        var hops = 0
        while (cur != null && hops < 6) {
            val name = cur.javaClass.simpleName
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
        return parts.joinToString(" -> ")
    }

    /**
     * A raw or catalogue template only counts as the reference when it contains {osp.
     * playSourceKey falls back to the key derived from that template, and blank id, type and name
     * become null.
     */
    internal fun buildViewingContext(): StreamContext {
        val templateRef = playTemplateRef
            ?: rawPlayTemplate?.takeIf { it.contains("{osp", ignoreCase = true) }
            ?: catalogTemplate?.takeIf { it.contains("{osp", ignoreCase = true) }
        return StreamContext(
            streamUrl = streamUrl,
            streamId = streamId.takeIf { it.isNotBlank() },
            contentType = streamType.takeIf { it.isNotBlank() },
            contentName = streamName.takeIf { it.isNotBlank() },
            extension = extension,
            null,
            playSourceKey = playSourceKey
                ?: templateRef?.let { PlayTemplateBuilder.playSourceKeyFor(it) },
            playTemplate = templateRef,
            null,
            reachedReady = playbackReachedReady,
            playPressedAtMs = playbackStartWallMs,
            seriesId = seriesId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
        )
    }

    /**
     * Tears down the guard without marking it stable: clears every guard flag and the session
     * start, and cancels the timeout, 247 poll, broken-title poll, VOD retry and both tickers. The
     * cold overlay stays up while a broken notice is active. Audio is restored unless the reason
     * is exit, the timeshift prompt is up, or the notice is active.
     */
    internal fun cancelColdStartGuard(reason: String) {
        coldStartGuardArmed = false
        coldStartWarmupInProgress = false
        liveWarmWaiting = false
        coldStartAwaitingStable = false
        liveColdStartSessionStartedMs = 0L
        coldStartForwardTicks = 0
        coldStartGuardJob?.cancel()
        coldStartGuardJob = null
        prepare247PollJob?.cancel()
        prepare247PollJob = null
        stopVodBrokenCountdownPoll()
        vodColdStartRetryJob?.cancel()
        vodColdStartRetryJob = null
        stopColdStartElapsedTicker()
        stop247CountdownTicker()
        if (!vodBrokenNoticeActive) {
            _showStreamIsCold.value = false
            _coldStartCountdown.value = 0
        }
        if (reason != "exit" && !_awaitPressPlayToStart.value && !vodBrokenNoticeActive) {
            runOnUiThread {
                restoreLivePlaybackAudio("cancel_$reason")
            }
        }
        android.util.Log.i(
            "PlayerActivity",
            "COLD_START cancelled reason=$reason awaitPressPlay=${_awaitPressPlayToStart.value}",
        )
    }

    /** Reports a stall when the video decoder stops producing frames while playing. */
    private fun checkMtkVideoFrames(exo: ExoPlayer, now: Long) {
        // Stall check for the video decoder. Missing counters, a paused player or no video format
        // restart the stale clock, so only time spent playing with a video track counts.
        val counters = exo.videoDecoderCounters ?: run {
            mtkFramesChangedAtMs = now
            return
        }
        if (!exo.isPlaying || exo.videoFormat == null) {
            mtkFramesChangedAtMs = now
            return
        }
        // ensureUpdated is called so the counter values read next are current.
        counters.ensureUpdated()
        val rendered = counters.renderedOutputBufferCount + counters.droppedBufferCount +
            counters.skippedOutputBufferCount
        if (rendered != mtkFramesSeen) {
            mtkFramesSeen = rendered
            mtkFramesChangedAtMs = now
            return
        }
        // If the sum stays the same from 10 000 ms to 18 000 ms elapsed, staleMs reaches 8000 and
        // the stall is reported, once per activity.
        val staleMs = now - mtkFramesChangedAtMs
        if (staleMs >= 8_000L && !mtkVideoStallReported) {
            mtkVideoStallReported = true
            android.util.Log.e(
                "PlayerActivity",
                "MTK_VIDEO_STALLED ms=$staleMs frames=$rendered posMs=${exo.currentPosition} stream=$streamId",
            )
            publishPlaybackCounters()
            streamErrorReporter.reportPlaybackFailureLogs(
                context = buildViewingContext(),
                reason = "mtk_video_stalled",
                extra = mapOf("stalled_ms" to staleMs),
            )
        }
    }

    /** Pings the playback thread; a ping left unanswered for 5 s counts as a hung decoder. */
    private fun checkMtkDecoderResponsive() {
        // Runs every second from the onCreate loop. Nothing is checked once a hang was handled,
        // while finishing, or when the player is not READY or BUFFERING; those last cases also
        // drop the outstanding ping.
        if (mtkDecoderHungHandled || isFinishing) return
        val exo = unwrapExoPlayer(wrapper?.getUnderlyingPlayer()) ?: run {
            mtkPingPlayer = null
            mtkPingSentAtMs = 0L
            return
        }
        val state = exo.playbackState
        if (state != Player.STATE_READY && state != Player.STATE_BUFFERING) {
            mtkPingPlayer = null
            mtkPingSentAtMs = 0L
            return
        }
        val now = SystemClock.elapsedRealtime()
        // A new ExoPlayer instance restarts ping and frame tracking, so an old unanswered ping is
        // not charged to it.
        if (exo !== mtkPingPlayer) {
            mtkPingPlayer = exo
            mtkPingSentAtMs = 0L
            mtkFramesSeen = -1
            mtkFramesChangedAtMs = now
        }
        // A ping sent but not yet answered: a wait of 5000 ms or more, such as sent at 1000 and
        // still unanswered at 6000, counts as a hang. Either way no new ping is sent until this
        // one is answered.
        if (mtkPingSentAtMs != 0L && mtkPingAnsweredAtMs < mtkPingSentAtMs) {
            val blockedForMs = now - mtkPingSentAtMs
            if (blockedForMs >= 5_000L) {
                onMtkDecoderHung(blockedForMs)
            }
            return
        }
        // The message runs on the playback looper and stamps the answer time there, so a blocked
        // playback thread leaves it unanswered. The frame check runs only on ticks that send a
        // ping.
        mtkPingSentAtMs = now
        exo.createMessage { _, _ ->
            mtkPingAnsweredAtMs = SystemClock.elapsedRealtime()
        }
            .setLooper(exo.playbackLooper)
            .send()
        checkMtkVideoFrames(exo, now)
    }

    /**
     * Collects codec details from up to 8 causes. Decoder init and codec decoder exceptions write
     * their keys whenever met, while a platform CodecException only fills diagnostic and error
     * code when no earlier cause set them.
     */
    private fun decoderErrorDetails(error: Throwable?): Map<String, Any?> {
        val out = mutableMapOf<String, Any?>()
        var current: Throwable? = error
        var depth = 0
        while (current != null && depth < 8) {
            when (current) {
                is MediaCodecRenderer.DecoderInitializationException -> {
                    out["decoder_init_failed"] = true
                    current.codecInfo?.name?.let { out["codec_name"] = it }
                    current.mimeType?.let { out["codec_mime"] = it }
                    current.diagnosticInfo?.let { out["codec_diagnostic"] = it }
                }
                is MediaCodecDecoderException -> {
                    current.codecInfo?.name?.let { out["codec_name"] = it }
                    current.diagnosticInfo?.let { out["codec_diagnostic"] = it }
                    out["codec_error_code"] = current.errorCode
                }
                is MediaCodec.CodecException -> {
                    if (!out.containsKey("codec_diagnostic")) {
                        out["codec_diagnostic"] = current.diagnosticInfo
                    }
                    out["codec_recoverable"] = current.isRecoverable
                    out["codec_transient"] = current.isTransient
                    if (!out.containsKey("codec_error_code")) {
                        out["codec_error_code"] = current.errorCode
                    }
                }
            }
            current = current.cause
            depth++
        }
        return out
    }

    /**
     * Cancels any pending notice job and hides the notice.
     */
    internal fun clearSourceSwitchNotice() {
        sourceSwitchNoticeJob?.cancel()
        sourceSwitchNoticeJob = null
        _sourceSwitchNotice.value = false
    }

    /**
     * Finishes the ended page; it acts only while the page shows or its countdown job is active.
     * UP_NEXT with an episode clears handlingNaturalEnd and switches to it; UP_NEXT without one
     * and EXIT both leave to returnRoute.
     */
    private fun completeEndedPage() {
        if (!_showEndedPage.value && endedPageJob?.isActive != true) return
        endedPageJob?.cancel()
        endedPageJob = null
        val kind = _endedPageKind.value
        val nextEpisode = _upNextEpisode.value
        _showEndedPage.value = false
        _showUpNextOverlay.value = false
        when (kind) {
            EndedPageKind.UP_NEXT -> {
                if (nextEpisode != null) {
                    handlingNaturalEnd = false
                    android.util.Log.i(
                        "PlayerActivity",
                        "ENDED_PAGE complete \u2192 switchToEpisode S${nextEpisode.seasonNumber}E${nextEpisode.episodeNumber}",
                    )
                    switchToEpisode(nextEpisode)
                } else {
                    android.util.Log.i("PlayerActivity", "ENDED_PAGE complete \u2192 exit (no next episode)")
                    exitPlayer(returnRoute)
                }
            }
            EndedPageKind.EXIT -> {
                android.util.Log.i(
                    "PlayerActivity",
                    "ENDED_PAGE complete \u2192 exit return=" + (returnRoute ?: "home"),
                )
                exitPlayer(returnRoute)
            }
        }
    }

    /**
     * After the first call the flag is false, so later calls return at once.
     */
    internal fun completeFetchingOverlay() {
        if (!_showFetchingOverlay.value) return
        _fetchingProgressPercent.value = 100
        _showFetchingOverlay.value = false
        positionUpdateHandler.removeCallbacks(fetchProgressRunnable)
    }

    /**
     * Called on the first frame or when playing starts; only the first call after arming acts. It
     * clears the guard flags and relaunch attempt, cancels every guard job and blanks the overlay
     * text on the UI thread.
     */
    internal fun confirmColdStartStable(source: String) {
        if (!coldStartAwaitingStable) return
        coldStartAwaitingStable = false
        coldStartGuardArmed = false
        coldStartWarmupInProgress = false
        liveRelaunchAttempt = 0
        liveColdStartSessionStartedMs = 0L
        coldStartForwardTicks = 0
        vodColdStartRetryJob?.cancel()
        vodColdStartRetryJob = null
        coldStartGuardJob?.cancel()
        coldStartGuardJob = null
        prepare247PollJob?.cancel()
        prepare247PollJob = null
        stopVodBrokenCountdownPoll()
        stopColdStartElapsedTicker()
        stop247CountdownTicker()
        android.util.Log.i("PlayerActivity", "COLD_START stable source=$source streamId=$streamId")
        liveTele("stable source=$source")
        runOnUiThread {
            _showStreamIsCold.value = false
            _coldStartCountdown.value = 0
            _prepare247Headline.value = ""
            _prepare247Sub.value = ""
        }
    }

    /**
     * Removes the pending resume-seek runnable; pendingResumeSeekMs is left as it is.
     */
    private fun cancelDeferredResumeSeek() {
        resumeSeekRunnable?.let { resumeSeekHandler.removeCallbacks(it) }
        resumeSeekRunnable = null
    }

    internal fun clearLiveRecoverySpinner() {
        _isRebuffering.value = false
        _showRebufferSpinner.value = false
    }

    /**
     * Buffer ahead in seconds for live telemetry. A PathPlayerEngine refreshes its cache first;
     * the result is 0.0 without a player or cache info.
     */
    private fun currentBufferAheadSec(): Double {
        val w = wrapper ?: return 0.0
        if (w is PathPlayerEngine) {
            w.refreshPlaybackCache()
        }
        return w.getCacheInfo()?.durationSeconds ?: 0.0
    }

    /**
     * Like cancelColdStartGuard, except that it does nothing when nothing is armed, it leaves
     * vodColdStartRetryJob running, and its audio restore always seeks to the live edge unless a
     * broken notice is active.
     */
    private fun disarmColdStartGuard(reason: String) {
        if (!coldStartGuardArmed && !_showStreamIsCold.value && !liveWarmWaiting &&
            !coldStartAwaitingStable
        ) {
            return
        }
        coldStartGuardArmed = false
        coldStartWarmupInProgress = false
        liveWarmWaiting = false
        coldStartAwaitingStable = false
        liveColdStartSessionStartedMs = 0L
        coldStartForwardTicks = 0
        coldStartGuardJob?.cancel()
        coldStartGuardJob = null
        prepare247PollJob?.cancel()
        prepare247PollJob = null
        stopVodBrokenCountdownPoll()
        stopColdStartElapsedTicker()
        stop247CountdownTicker()
        runOnUiThread {
            if (!vodBrokenNoticeActive) {
                _showStreamIsCold.value = false
                _coldStartCountdown.value = 0
            }
            if (!vodBrokenNoticeActive) {
                restoreLivePlaybackAudio("disarm_$reason", seekLiveEdge = true)
            }
        }
        android.util.Log.i("PlayerActivity", "COLD_START disarmed reason=$reason")
    }

    /**
     * Both dialogs dismiss by exiting to home rather than to returnRoute.
     */
    private fun dismissContentFaultDialog() {
        _showContentFaultDialog.value = false
        exitPlayer("home")
    }

    private fun dismissDecoderRestartPrompt() {
        _showDecoderRestartPrompt.value = false
        exitPlayer("home")
    }

    // "reason:count" pairs joined by commas; null when there are none.
    private fun encodeRestartReasons(): String? =
        journalRestartReasons.entries.takeIf { it.isNotEmpty() }
            ?.sortedByDescending { it.value }
            ?.joinToString(",") { "${it.key}:${it.value}" }

    /**
     * Closes the open viewing session, or does nothing when none is open. The id is cleared first
     * so heartbeat loops stop at their next check. Watch seconds come from the wall clock;
     * position 30 000 with duration 120 000 gives 25.0 percent, and a duration of 0 gives null.
     */
    fun endViewingSession(endReason: String) {
        val sessionId = viewingSessionId ?: return
        val startMs = viewingStartTimeMs
        viewingHeartbeatJob?.cancel()
        viewingHeartbeatJob = null
        liveWatchHeartbeatJob?.cancel()
        liveWatchHeartbeatJob = null
        viewingSessionId = null
        viewingStartTimeMs = 0L
        val watchSeconds = if (startMs > 0) {
            (System.currentTimeMillis() - startMs) / 1000
        } else {
            0L
        }
        val position = _currentPosition.value
        val duration = _duration.value
        val completionPct = if (duration > 0) (position.toDouble() / duration * 100) else null
        val ctx = buildViewingContext()
        streamErrorReporter.reportViewingEnd(
            ctx,
            sessionId,
            watchSeconds,
            position,
            duration,
            completionPct,
            endReason,
            0,
            0L,
            journalPostWarmupRestarts,
            journalWarmupRestarts,
            encodeRestartReasons()
        )
        // After the report, the collector is told playback stopped and the shared counters are
        // cleared.
        playbackStateCollector.onPlaybackStopped()
        PlaybackCounters.clear()
        Log.i("PlayerActivity", "Viewing session ended: $sessionId reason=$endReason watchSec=$watchSeconds")
    }

    /**
     * Shows the controls overlay and sets it up unless it is already live;
     * a no-op when there is no overlay.
     */
    private fun ensureComposeOverlay() {
        // A parked overlay is made visible and composed again; an overlay already live is left as
        // it is.
        val overlay = controlsOverlay ?: return
        if (composeOverlayLive) return
        overlay.visibility = View.VISIBLE
        setupComposeOverlay()
    }

    /**
     * Attaches a FrameRateSampler to the current ExoPlayer, once per player. Moving to a new
     * player resets frameRateLastAppliedFps so its content is matched again, and the old sampler
     * is released first.
     */
    private fun ensureFrameRateSamplerAttached() {
        val exo = unwrapExoPlayer(wrapper?.getUnderlyingPlayer()) ?: return
        if (frameRateSampler != null && frameRateSamplerPlayer === exo) return
        if (frameRateSamplerPlayer !== exo) frameRateLastAppliedFps = Double.NaN
        releaseFrameRateSampler()
        val sampler = FrameRateSampler(
            ::postMeasuredContentFps,
            ::postFrameRateHitchReport
        )
        frameRateSampler = sampler
        frameRateSamplerPlayer = exo
        sampler.attach(exo)
        Log.i("FrameRateMatch", "sampler_attached device=${Build.MODEL}")
    }

    /** Creates the off-air slate detector on first use. */
    private fun ensureOffAirSlateDetector(): OffAirSlateDetector {
        // The detector reads surfaceView through a lambda, so it uses whatever view is current;
        // each detection is reported with both hash distances.
        if (offAirSlateDetector == null) {
            offAirSlateDetector = OffAirSlateDetector(scope) { surfaceView }.apply {
                onDetected = { detection ->
                    val result = detection.result
                    streamErrorReporter.reportProviderOffAirSlate(
                        buildViewingContext(),
                        result.dhashHamming,
                        result.phashHamming
                    )
                }
            }
        }
        return offAirSlateDetector!!
    }

    /**
     * Polls device_status when OSP play tokens are missing for the templates
     * about to be played.
     */
    suspend fun ensureOspTokensForPlay(newStreamId: String?) {
        // Checks the new id, an {osp raw template and an {osp stream URL. It polls device_status
        // when any of them lacks tokens, or when no OSP play tokens are held at all; without a
        // device key it returns without polling.
        val templates = listOfNotNull(
            newStreamId,
            rawPlayTemplate?.takeIf { it.contains("{osp", ignoreCase = true) },
            streamUrl?.takeIf { it.contains("{osp") }
        )
        val needsPoll = templates.isNotEmpty() && templates.any { credentialsManager.missingOspTokensForTemplate(it) }
        if (!needsPoll && credentialsManager.hasOspPlayTokens()) return

        val deviceKey = credentialsManager.getDeviceKey() ?: return
        val deviceDrmId = credentialsManager.getDeviceDrmId()
        Log.w(
            "PlayerActivity",
            "OSP play token missing before play — polling device_status " +
                "(live=${LivePlaybackConfig.isLiveStreamType(streamType)})"
        )
        // The poll uses authorized mode when a b2C token or OSP play tokens exist, otherwise
        // active.
        val mode = if (credentialsManager.b2CToken != null || credentialsManager.hasOspPlayTokens()) {
            "authorized"
        } else {
            "active"
        }
        authRepository.pollDeviceStatus(deviceKey, deviceDrmId, mode)
    }

    /**
     * Whether an episode-rail item is the episode now playing: by id unless the
     * current id is broken, otherwise by season and episode number.
     */
    private fun episodeRailItemIsCurrent(episodeId: String, seasonNum: Int, episodeNum: Int): Boolean {
        // seasonMatch needs both current numbers to be set.
        val seasonMatch = seasonNumber != null && episodeNumber != null &&
            seasonNum == seasonNumber && episodeNum == episodeNumber
        return if (isBrokenEpisodeStreamId(streamId)) {
            seasonMatch                                   // broken id — match by season and episode only
        } else {
            episodeId == streamId || seasonMatch
        }
    }

    /**
     * Exit path for Back, the ended page and the fault dialogs. For non-live, non-247 types it
     * saves progress when the position is above 0 and the duration is known (xxx may save with
     * duration 0), and marks completed non-xxx titles watched. It then stops the player, clears
     * the mint store and cancels a pending tune-in before finishWithResult.
     */
    fun exitPlayer(returnRouteForResult: String?) {
        wrapper?.let {
            if (!streamType.equals("live", ignoreCase = true) && !streamType.equals("247", ignoreCase = true)) {
                val currentPos = it.currentPosition
                val duration = it.duration.coerceAtLeast(0L)
                // Save only with a known duration, except for xxx streams.
                if (currentPos > 0 && (duration > 0 || streamType.equals("xxx", ignoreCase = true))) {
                    // Launched UNDISPATCHED on the application scope, so the save starts on the
                    // calling thread and is not cancelled with the activity scope.
                    applicationScope.launch(start = CoroutineStart.UNDISPATCHED) { watchProgressRepository.saveProgress(
                        streamType = streamType,
                        streamId = streamId,
                        position = currentPos,
                        duration = duration,
                        name = streamName,
                        icon = streamIcon,
                        seriesId = seriesId,
                        tmdbId = tmdbId,
                        seasonNumber = seasonNumber,
                        episodeNumber = episodeNumber
                    ) }
                    // xxx streams are not marked as watched.
                    if (!streamType.equals("xxx", ignoreCase = true) && WatchedManager.isCompleted(currentPos, duration)) {
                        scope.launch {
                            // Any type other than episode is recorded as a movie.
                            val mediaType = when (streamType.lowercase()) {
                                "movie", "vod" -> MediaType.MOVIE
                                "episode" -> MediaType.EPISODE
                                else -> MediaType.MOVIE
                            }
                            watchedManager.markWatched(streamId, mediaType)
                            Log.i("PlayerActivity", "✅ Marked as watched: $streamType/$streamId " +
                                "(pos=$currentPos dur=$duration)")
                        }
                    }
                }
            }
        }
        wrapper?.let {
            try {
                it.stopImmediately()
            } catch (e: Exception) {
                Log.w("PlayerActivity", "exitPlayer stopImmediately failed", e)
            }
        }
        PlaySessionMintStore.clear()
        // A tune-in shorter than 10 s is not committed after the player has left.
        channelWatchHistoryManager.pendingJob?.cancel()
        finishWithResult(RESULT_OK, returnRouteForResult)
    }

    /**
     * Sampler callbacks are moved to the UI thread and dropped once the activity is finishing or
     * playback was abandoned.
     */
    private fun postMeasuredContentFps(fps: Double, reason: String) {
        runOnUiThread {
            if (isFinishing || playbackAbandoned) return@runOnUiThread
            onMeasuredContentFps(fps, reason)
        }
    }

    /**
     * Same hop for hitch reports, which feed onFrameRateHitchReport.
     */
    private fun postFrameRateHitchReport(renderedMin: Double, droppedPeak: Double) {
        runOnUiThread {
            if (isFinishing || playbackAbandoned) return@runOnUiThread
            onFrameRateHitchReport(renderedMin, droppedPeak)
        }
    }

    /**
     * Builds the rail from the series detail. The egress slot is armed before and closed in
     * finally on every path. A "url:" seriesId carries a URL-safe base64 source URL; other ids go
     * through catalog uid resolution, which may rewrite seriesId and tmdbId on the main thread.
     * Any missing step returns an empty list.
     */
    private suspend fun fetchEpisodeRailItems(): List<EpisodeRailItem> {
        activityTracker.armEpisodeRailPrefetchGet()
        return try {
        val sid = seriesId
        if (sid.isNullOrBlank()) {
            Log.e(TAG, "fetchEpisodeRailItems: blank seriesId")
            return emptyList()
        }
        val info = if (sid.startsWith("url:")) {
            Log.i(
                TAG,
                "Episode rail prefetch GET starting (one-shot egress slot armed)"
            )
            val encoded = sid.substringAfter("url:")
            val sourceUrl = try {
                String(android.util.Base64.decode(encoded, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP))
            } catch (e: Exception) {
                Log.e(TAG, "fetchEpisodeRailItems: bad url: encoding", e)
                null
            }
            if (sourceUrl == null) {
                null
            } else {
                contentRepository.getCdnSeriesDetailByUrl(sourceUrl, forceRefresh = false).getOrNull()?.toSeriesInfo()
            }
        } else {
            // The catalog uid comes from seriesId, or failing that from the episode id in
            // streamId.
            val resolvedUid = DeviceUtil.extractContentId(sid)
                ?: DeviceUtil.getEpisodeId(streamId)
            if (resolvedUid.isNullOrBlank()) {
                Log.e(
                    TAG,
                    "fetchEpisodeRailItems: no series catalog uid (seriesId=$sid streamId=$streamId)"
                )
                return emptyList()
            }
            if (resolvedUid != sid) {
                Log.w(
                    TAG,
                    "Episode rail: using series catalog uid=$resolvedUid (was seriesId=$sid)"
                )
                withContext(Dispatchers.Main) {
                    seriesId = resolvedUid
                    // tmdbId is replaced only when it is blank or not a recognisable content id.
                    if (tmdbId.isNullOrBlank() || DeviceUtil.extractContentId(tmdbId) == null) {
                        tmdbId = resolvedUid
                    }
                }
            }
            Log.i(
                TAG,
                "Episode rail prefetch GET starting (one-shot egress slot armed)"
            )
            contentRepository.getCdnSeriesDetail(resolvedUid, forceRefresh = false).getOrNull()?.toSeriesInfo()
        }

        if (info == null) {
            Log.e(TAG, "fetchEpisodeRailItems: could not fetch series info for seriesId=$sid")
            return emptyList()
        }
        val seasons = info.seasons ?: return emptyList()
        val items = mutableListOf<EpisodeRailItem>()
        // Seasons and their episodes are sorted by number, so the rail reads S1E1, S1E2, S2E1; a
        // season with null episodes adds nothing.
        seasons.sortedBy { it.seasonNumber }.forEach { season ->
            season.episodes?.sortedBy { it.episodeNum }?.forEach { episode ->
                val progressPct = watchProgressRepository.getProgressPercent(
                    "episode",
                    episode.id
                )
                val holderStill = ImageUrls.episodeStillUrl(
                    season.seasonNumber,
                    episode.episodeNum,
                    seriesId = info.tmdbId
                )
                items.add(
                    EpisodeRailItem(
                        episodeId = episode.id,
                        seasonNumber = season.seasonNumber,
                        episodeNumber = episode.episodeNum,
                        title = episode.title,
                        extension = episode.containerExtension,
                        playUrlTemplate = episode.playUrlTemplate,
                        durationSecs = episode.durationSecs,
                        imageUrl = holderStill,
                        isCurrent = episodeRailItemIsCurrent(episode.id, season.seasonNumber, episode.episodeNum),
                        watchProgress = (progressPct ?: 0) / 100f
                    )
                )
            }
        }
        return items
        } finally {
            activityTracker.closeEpisodeRailPrefetchGet()
            Log.i(TAG, "Episode rail prefetch egress slot closed")
        }
    }

    /**
     * Single exit funnel that returns at once when already finishing. Order: ended page and
     * cold-start guard dropped (reason exit, so no audio restore), end reason defaulted, tracker
     * and session store cleared, player stopped, result set, surface detached, player queued for
     * the 400 ms teardown, then finish.
     */
    internal fun finishWithResult(resultCode: Int, returnRouteForResult: String? = this.returnRoute) {
        if (isFinishing) return
        endedPageJob?.cancel()
        endedPageJob = null
        _showEndedPage.value = false
        _showUpNextOverlay.value = false
        cancelColdStartGuard("exit")
        // Default the end reason for user-initiated exits.
        if (viewingEndReason == null) {
            viewingEndReason = "user_exit"
        }
        imageLoader.cancelLoaderJobs()
        activityTracker.clearPlaybackState()
        // Clear the persisted playback session on a clean exit.
        activePlaybackSessionStore.clear()
        Log.i("ActivePlaybackSession", "ActivePlaybackSession cleared (clean exit)")
        PlaySessionMintStore.clear()
        try {
            // Stop at once rather than through the regular stop path.
            wrapper?.stopImmediately()
        } catch (e: Exception) {
            Log.w(TAG, "finishWithResult stopImmediately failed", e)
        }
        val payload = Intent().apply {
            returnRouteForResult?.let { putExtra("returnRoute", it) }
        }
        setResult(resultCode, payload)
        preparePlayerForExitTransition()
        playerPendingTeardown = wrapper
        scheduleDeferredHeavyPlayerTeardown()
        finish()
    }

    /**
     * 3 725 000 ms gives "1:02:05", 65 000 gives "1:05", and 0 or less gives "0:00".
     */
    private fun formatOverlayClock(ms: Long): String {
        if (ms <= 0L) return "0:00"
        val totalSec = ms / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return if (h > 0) {
            String.format("%d:%02d:%02d", h, m, s)
        } else {
            String.format("%d:%02d", m, s)
        }
    }

    /**
     * Natural end of an episode. The rail item after the current one gets an UP_NEXT page. With an
     * empty rail and a seriesId the series is loaded first; otherwise, including when the current
     * item is last or not found, an EXIT page is shown.
     */
    private fun handleEpisodeNaturalEnd() {
        handlingNaturalEnd = true

        val items = _episodeRailItems.value
        val currentIdx = resolveCurrentEpisodeRailIndex(items)
        // With 5 items and current index 4 there is no next; index -1 gives none either.
        val nextEp =
            if (currentIdx >= 0 && currentIdx < items.size - 1) items[currentIdx + 1] else null

        if (nextEp != null) {
            Log.i("PlayerActivity", "Episode ended, Up Next page: S${nextEp.seasonNumber}E${nextEp.episodeNumber}")
            showEndedPage(EndedPageKind.UP_NEXT, nextEp)
        } else {
            if (items.isEmpty() && !seriesId.isNullOrBlank()) {
                Log.i("PlayerActivity", "Episode ended with empty rail — loading series for auto-next")
                scope.launch(Dispatchers.IO) {
                    try {
                        if (!episodeRailPrefetchLoadStarted) {
                            episodeRailPrefetchLoadStarted = true
                        }
                        val seasons = fetchEpisodeRailItems()
                        withContext(Dispatchers.Main) { handleEpisodeNaturalEndRailLoaded(seasons) }
                    } catch (e: Exception) {
                        Log.e("PlayerActivity", "Failed to load episode rail for auto-next", e)
                        withContext(Dispatchers.Main) {
                            handleEpisodeNaturalEndExit()
                        }
                    }
                }
                return
            }
            val restEmpty = items.size
            val dest = returnRoute ?: "home"
            Log.i("PlayerActivity", "Last episode in series, Ended page (currentIdx=$currentIdx railSize=$restEmpty) → $dest")
            showEndedPage(EndedPageKind.EXIT)
        }
    }

    /**
     * Backend flagged the stream as un-playable. Reasons other than `stream_unplayable`
     * without a toast message go to the silent content-fault dialog; everything else
     * shows the broken-stream notice and exits.
     */
    internal fun handleVodUnplayable(ex: VodUnplayableException) {
        if (ex.reason != "stream_unplayable" && ex.toastMessage.isNullOrBlank()) {
            cancelColdStartGuard("vod_unplayable")
            Log.i("PlayerActivity", "VOD_UNPLAYABLE silent reason=${ex.reason} id=${ex.contentId}")
            showContentFaultDialog(ex.message ?: "not_playable", false)
            return
        }
        // The server toast comes first, otherwise a toast built for the title; a blank contentId
        // falls back to streamId.
        val toastMessage = ex.toastMessage?.takeIf { it.isNotBlank() }
            ?: vodBrokenReporter.toastForTitle(ex.title ?: streamName)
        presentVodBrokenNoticeAndExit(
            toastMessage,
            ex.title ?: streamName,
            ex.contentId.ifBlank { streamId },
            ex.reason ?: "stream_unplayable",
            "mint_hide_fav",
            ex.message,
            true,
        )
    }

    /** True for blank ids or ids that carry query-style leftovers instead of a plain stream id. */
    private fun isBrokenEpisodeStreamId(id: String): Boolean {
        val trimmed = id.trim()
        return trimmed.isBlank() ||
            trimmed.startsWith("?") ||
            trimmed.contains("streamName=") ||
            trimmed.contains("streamUrl=")
    }

    /**
     * 0 while no cold-start session is running.
     */
    internal fun liveColdStartElapsedMs(): Long {
        val startedMs = liveColdStartSessionStartedMs
        if (startedMs == 0L) return 0L
        return SystemClock.elapsedRealtime() - startedMs
    }

    /**
     * True during timeshift, which makes the first prepare start paused until the play press.
     */
    internal fun liveColdStartHoldPaused(): Boolean {
        return liveHlsTimeshift
    }

    private fun liveHasAudioTrack(): Boolean =
        wrapper?.audioTracks?.isNotEmpty() == true

    /** Grep-friendly live-cold-start line → logcat tag LIVE_TELE + disk mirror. */
    internal fun liveTele(event: String) {
        // Lines are prefixed with the first 8 characters of streamId. Under the shared lock, a
        // file over 512 KiB is rewritten as a marker plus its last 256 K characters before the
        // append; file errors are swallowed.
        val msg = "LIVE_TELE id=${streamId.take(8)} $event"
        Log.i("LIVE_TELE", msg)
        LiveTeleLog.file?.let { f ->
            synchronized(LiveTeleLog.lock) {
                try {
                    if (f.length() > 512 * 1024) {
                        val tail = f.readText()
                        val trimmed = "--- truncated ---\n" + tail.takeLast(256 * 1024)
                        f.writeText(trimmed)
                    }
                    f.appendText("$msg\n")
                } catch (_: Exception) {}
            }
        }
    }

    /** Host of the currently-playing URL; "-" for null. Safe against bad strings. */
    internal fun liveTeleHost(): String {
        // Returns "-" for a null URL, a URL with no host, or a parse failure.
        val u = streamUrl ?: return "-"
        return try {
            android.net.Uri.parse(u).host ?: "-"
        } catch (_: Exception) { "-" }
    }

    /**
     * Whole seconds since playback started, at least 0; -1 before a start is recorded.
     */
    internal fun liveTeleSessionAgeSec(): Long {
        if (playbackStartWallMs <= 0L) return -1L
        return ((System.currentTimeMillis() - playbackStartWallMs) / 1000L).coerceAtLeast(0L)
    }

    /**
     * Loads all episodes for the series and applies the episode rail, once per session.
     */
    private fun loadSeriesEpisodes() {
        // The type check here is case-sensitive. The one-shot flag is set before the launch so
        // repeated calls skip; results go to applyLoadedSeriesEpisodes on the main thread, and
        // failures are only logged.
        android.util.Log.i("PlayerActivity", "loadSeriesEpisodes: streamType=$streamType seriesId=$seriesId")
        if (streamType != "episode" || seriesId.isNullOrBlank()) {
            android.util.Log.i("PlayerActivity", "loadSeriesEpisodes: SKIPPED (streamType=$streamType, seriesId=$seriesId)")
            return
        }
        if (episodeRailPrefetchLoadStarted) {
            Log.i("PlayerActivity", "loadSeriesEpisodes: SKIPPED (already started this session)")
            return
        }
        episodeRailPrefetchLoadStarted = true
        scope.launch(Dispatchers.IO) {
            try {
                val seasons = fetchEpisodeRailItems()
                withContext(Dispatchers.Main) { applyLoadedSeriesEpisodes(seasons) }
            } catch (e: Exception) {
                Log.e("PlayerActivity", "Failed to load series episodes for rail", e)
            }
        }
    }

    internal fun logPlayUrlDiagnostic(phase: String, url: String) {
        noteAttemptedPlayUrl(url)
    }

    /** True when a live HLS playlist failed with HTTP 401 somewhere in the first 8 causes. */
    private fun isLiveHlsAuthHttpError(error: Exception): Boolean {
        // A null cause ends the walk early with false.
        if (!isLiveHlsPlaylist(streamUrl)) return false
        var e: Throwable? = error
        repeat(8) {
            when (val t = e) {
                is HttpDataSource.InvalidResponseCodeException ->
                    if (t.responseCode == 401) return true

                null -> return false
                else -> {}
            }
            e = e?.cause
        }
        return false
    }

    /** True when live playback failed with HTTP 403/404 somewhere in the first 8 causes. */
    private fun isDeadMintHttpError(error: Exception): Boolean {
        // Same walk as the 401 check, gated on live playback and matching 403 or 404.
        if (!playbackIsLive) return false
        var e: Throwable? = error
        repeat(8) {
            when (val t = e) {
                is HttpDataSource.InvalidResponseCodeException ->
                    if (t.responseCode == 403 || t.responseCode == 404) return true

                null -> return false
                else -> {}
            }
            e = e?.cause
        }
        return false
    }

    /**
     * An .m3u8 URL or an m3u8 extension marks a live HLS playlist.
     */
    private fun isLiveHlsPlaylist(url: String?): Boolean =
        MintPathCode.isM3u8Url(url) || extension.equals("m3u8", ignoreCase = true)

    /** After connect-error grace, scan [Throwable.getCause] for HTTP status failures. */
    private fun isHardVodOpenFailure(error: Throwable): Boolean {
        // Stay patient while the cold-start open grace is still running.
        if (vodColdStartOpenGraceActive()) {
            // Checks run in order: the cold-start grace answers no; a StuckPlayerException in the
            // first 6 causes answers yes; a position past 15 s, or a cold-start session under 60 s
            // old, answers no; then the HTTP status and error code decide.
            return false
        }
        if (isStuckPlayerError(error)) return true
        // Past the first 15s of playback errors are not treated as hard open failures.
        if (_currentPosition.value > 15_000L) {
            return false
        }
        if (liveColdStartElapsedMs() < 60_000L && liveColdStartSessionStartedMs > 0L) {
            return false
        }
        // An HTTP response code of 400 or above within 8 causes is a hard failure. A 404 at
        // position 5 s, 70 s into the cold start, returns true.
        val httpCode = generateSequence(error) { it.cause }
            .take(8)
            .toList()
            .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
            .firstOrNull()
        if (httpCode != null) return httpCode.responseCode >= 400
        val pe = error as? PlaybackException ?: return false
        // Without an HTTP status, a bad HTTP status or file-not-found is hard at once; a wrong
        // content type or a malformed or unsupported container only once retries are exhausted.
        return when (pe.errorCode) {
            PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> vodOpenRetriesExhausted(pe)
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> true
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED,
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
            -> vodOpenRetriesExhausted(pe)
            else -> false
        }
    }

    private fun isProgressiveTsPath(url: String?): Boolean = UnifiedPlayerPool.isProgressiveTsPath(url)

    /**
     * Matched by simple class name across the first 6 causes.
     */
    private fun isStuckPlayerError(error: Throwable): Boolean {
        return generateSequence(error) { it.cause }
            .take(6)
            .any { cause -> cause.javaClass.simpleName == "StuckPlayerException" }
    }

    /**
     * VOD means neither live playback nor a live stream type.
     */
    internal fun isVodPlayback(): Boolean = !playbackIsLive && !LivePlaybackConfig.isLiveStreamType(streamType)

    /**
     * VOD-only telemetry, run per poll. Buffer floors: 3.2 s ahead maps to floor 5, logged once
     * while below the previous floor, and 30 s or more clears it. A health line goes out every 5 s
     * and the canonical line every 30 s.
     */
    internal fun maybeEmitVodPlaybackTelemetry(w: com.drareza.player.IPlayer) {
        if (!isVodPlayback()) return
        if (streamUrl == null) return
        val now = System.currentTimeMillis()
        val info = w.getCacheInfo()
        val bufferSec = info?.durationSeconds ?: 0.0
        val posMs = w.currentPosition
        val posSec = posMs / 1000
        val bufLabel = bufferSec.toFloat()
        val floor = when {
            bufferSec < 2 -> 2
            bufferSec < 5 -> 5
            bufferSec < 10 -> 10
            bufferSec < 30 -> 30
            else -> Int.MAX_VALUE
        }
        if (floor < lastVodBufferFloorLogged) {
            lastVodBufferFloorLogged = floor
            vodTele("buffer_floor pos=${posSec}s buffer=${"%.1f".format(bufferSec)} playing=${w.isPlaying}")
        } else if (bufferSec >= 30.0) {
            lastVodBufferFloorLogged = Int.MAX_VALUE
        }
        if (now - lastVodTeleSnapshotMs >= 5000L) {
            lastVodTeleSnapshotMs = now
            vodTele(
                "health pos=${posSec}s buffer=${"%.1f".format(bufferSec)} " +
                    "rebuffer=$vodRebufferCount stallMs=$vodRebufferStallMs " +
                    "playing=${w.isPlaying} state=${w.playbackState}",
            )
        }
        if (now - lastVodCanonHealthMs >= 30_000L) {
            lastVodCanonHealthMs = now
            val canonLine =
                "VOD_CANON_HEALTH {posMs=${posMs}, ramSec=${"%.1f".format(bufLabel)}, stallMs=${vodRebufferStallMs}}"
            android.util.Log.i("VOD_CANON_HEALTH", canonLine)
            vodTele(canonLine)
        }
    }

    /**
     * Adds the open stall's length to the total and closes it; nothing happens when none is open.
     */
    private fun noteVodRebufferEnd() {
        if (vodRebufferBufferingStartedMs <= 0L) return
        vodRebufferStallMs += SystemClock.elapsedRealtime() - vodRebufferBufferingStartedMs
        vodRebufferBufferingStartedMs = 0L
    }

    /**
     * Counts a rebuffer only for VOD after READY, and only when none is open, so repeated
     * BUFFERING callbacks make one event.
     */
    private fun noteVodRebufferStart() {
        if (!isVodPlayback() || !playbackReachedReady) return
        if (vodRebufferBufferingStartedMs > 0L) return
        vodRebufferCount++
        vodRebufferBufferingStartedMs = SystemClock.elapsedRealtime()
    }

    private fun onMeasuredContentFps(fps: Double, source: String) {
        android.util.Log.i("FrameRateMatch", "MEASURED fps=${"%.3f".format(fps)} reason=$source lastApplied=${if (frameRateLastAppliedFps.isNaN()) "na" else "%.3f".format(frameRateLastAppliedFps)}")

        // Readings within 0.75 fps of the last applied rate are not re-applied: after 25.0, a
        // reading of 25.4 is skipped while 29.97 starts a new match.
        if (!frameRateLastAppliedFps.isNaN() && kotlin.math.abs(fps - frameRateLastAppliedFps) < 0.75) {
            android.util.Log.i("FrameRateMatch", "ALREADY_EXACT measured=${"%.3f".format(fps)} (no re-apply)")
            return
        }

        applyFrameRateMatch(fps, source)
    }

    /**
     * Ends a display-mode trial once its deadline has passed: keeps the mode if hitches stayed
     * within budget, otherwise marks it bad and restores the previous mode.
     */
    private fun onFrameRateHitchReport(hitchPerMin: Double, renderedFps: Double) {
        // Ignored with no trial running, during the settle, or before the deadline; the first
        // report after the deadline decides the trial.
        if (frameRateTrialModeId == 0 || frameRateSwitchInFlight) return
        if (SystemClock.elapsedRealtime() < frameRateTrialDeadlineMs) return

        val modeId = frameRateTrialModeId
        frameRateTrialModeId = 0
        frameRateTrialDeadlineMs = 0L

        // The budget is 20 hitches a minute: 12 keeps the mode, 35 marks it bad and requests the
        // mode used before the switch.
        if (hitchPerMin <= 20.0) {
            android.util.Log.i(
                "FrameRateMatch",
                "VERIFIED mode=$modeId hitchPerMin=${"%.1f".format(hitchPerMin)} renderedFps=${"%.2f".format(renderedFps)}",
            )
            return
        }

        // ──── ROLLBACK ────
        frameRateBadModeIds.add(modeId)
        val restoreId = frameRateRevertModeId
        android.util.Log.w(
            "FrameRateMatch",
            "ROLLBACK mode=$modeId hitchPerMin=${"%.1f".format(hitchPerMin)} " +
                "renderedFps=${"%.2f".format(renderedFps)} " +
                "budget=20.0 → restoring mode=$restoreId " +
                "device=${android.os.Build.MODEL}",
        )
        // A revert id of 0 means no earlier mode was recorded, so nothing is restored.
        if (restoreId == 0) return
        try {
            window.attributes = window.attributes.apply { preferredDisplayModeId = restoreId }
            // When the restored mode is not the original, the exit restore still has work to do.
            frameRateMatchApplied = (restoreId != originalDisplayModeId)
        } catch (e: Exception) {
            android.util.Log.w("FrameRateMatch", "ROLLBACK_FAILED ${e.message}")
        }
    }

    /**
     * The hang latch is set first so later player errors are ignored. The hang is recorded,
     * counters and logs reported, loading abandoned, and the engine stopped and released.
     */
    private fun onMtkDecoderHung(stallElapsedMs: Long) {
        mtkDecoderHungHandled = true
        MediaTekDecoderHealth.markHung(this, "playback_thread_blocked ms=${stallElapsedMs} stream=$streamId")
        publishPlaybackCounters()
        streamErrorReporter.reportPlaybackFailureLogs(
            context = buildViewingContext(),
            reason = "mtk_decoder_hung",
            extra = mapOf("blocked_ms" to stallElapsedMs),
        )
        viewingEndReason = "decoder_hung"
        abandonPlaybackLoading()
        _showLiveRetune.value = false
        clearLiveRecoverySpinner()
        releaseEngineForMtkTeardown("decoder_hung")
        _showDecoderRestartPrompt.value = false
    }

    /**
     * Live without timeshift ignores play/pause. Playing from the press-to-start prompt also
     * dismisses it.
     */
    private fun onPlayPause() {
        if (playbackIsLive && !liveHlsTimeshift) return
        val w = wrapper ?: return
        if (w.isPlaying) {
            w.pause()
        } else {
            w.play()
            if (_awaitPressPlayToStart.value) {
                _awaitPressPlayToStart.value = false
                android.util.Log.i("PlayerActivity", "TIMESHIFT press_play_to_start dismissed")
            }
        }
    }

    /**
     * Takes the numeric series id from seriesId, otherwise from the streamId route segment, and
     * tmdbId falls back to that series id. Changed values are logged and replace the fields.
     */
    private fun normalizeEpisodeSeriesIds() {
        val episodeIdFromRouteId = StringUtils.episodeIdFromStreamIdRouteSegment(streamId)

        val seriesFromSeriesId = StringUtils.extractPanelNumericId(seriesId)
        val normalizedSeries = seriesFromSeriesId ?: episodeIdFromRouteId

        val tmdbFromTmdbId = StringUtils.extractPanelNumericId(tmdbId)
        val normalizedTmdb = tmdbFromTmdbId ?: normalizedSeries

        if (normalizedSeries != null && normalizedSeries != seriesId) {
            android.util.Log.w("PlayerActivity", "Normalized seriesId '$seriesId' → '$normalizedSeries'")
            seriesId = normalizedSeries
        } else if (seriesId.isNullOrBlank() && normalizedSeries != null) {
            seriesId = normalizedSeries
        }

        if (normalizedTmdb != null && normalizedTmdb != tmdbId) {
            android.util.Log.w("PlayerActivity", "Normalized tmdbId '$tmdbId' → '$normalizedTmdb'")
            tmdbId = normalizedTmdb
        } else if (tmdbId.isNullOrBlank() && normalizedTmdb != null) {
            tmdbId = normalizedTmdb
        }
    }

    /**
     * Publishes the URL about to be attempted to the debug state and records it with the
     * activity tracker.
     */
    internal fun noteAttemptedPlayUrl(url: String) {
        _debugResolvedPlayUrl.value = url
        activityTracker.setLastAttemptedPlay(
            playUrl = url,
            playTemplate = playTemplateRef ?: rawPlayTemplate ?: catalogTemplate,
            playSourceKey = playSourceKey,
        )
    }

    /** Records the active playback with the tracker and collector for the selected stream type. */
    private fun markPlaybackActiveForAppGuards() {
        // Tells the tracker what is playing: live types as live TV, episodes with their numbers (0
        // when unknown), everything else as a movie.
        when {
            com.drareza.player.config.LivePlaybackConfig.isLiveStreamType(streamType) ->
                activityTracker.setLiveTvPlayback(streamName)
            streamType.equals("episode", ignoreCase = true) ->
                activityTracker.setSeriesPlayback(
                    streamName,
                    seasonNumber ?: 0,
                    episodeNumber ?: 0,
                )
            else -> activityTracker.setMoviePlayback(streamName)
        }
        streamUrl?.let { noteAttemptedPlayUrl(it) }
        // Format label: ts and m3u8 become hls, mp4 and mkv keep their extension, anything else
        // keeps it or reads unknown.
        val container = when (extension?.lowercase()) {
            "ts", "m3u8" -> "hls"
            "mp4", "mkv" -> extension ?: "mp4"
            else -> extension ?: "unknown"
        }
        playbackStateCollector.onPlaybackStarted(
            contentType = streamType,
            contentName = streamName,
            contentId = streamId,
            format = container,
            playUrl = streamUrl,
            playTemplate = playTemplateRef ?: rawPlayTemplate ?: catalogTemplate,
            playSourceKey = playSourceKey,
        )
        // Starts the progress flush loop and cancels image jobs and requests held back during
        // playback.
        watchProgressRepository.startPlaybackFlushLoop()
        imageLoader.cancelLoaderJobs()
        cronetApiClient.cancelRequestsBlockedDuringPlayback()
    }

    // While live playback is running, records that this stream has produced audio.
    private fun offAirAudioSeenHeartbeatTick() {
        // Needs live playback, a URL, a player and playing. Either a non-empty audio track list or
        // active audio output counts as audio seen, and remembering the URL lets the gate suppress
        // slate detection.
        if (!playbackIsLive) return
        val url = streamUrl ?: return
        val w = wrapper ?: return
        if (!w.isPlaying) return
        val trackSeen = liveHasAudioTrack()
        val outputSeen = wrapper?.hasActiveAudioOutput() == true
        if (!trackSeen && !outputSeen) return
        offAirAudioSeenStore.remember(url)
        android.util.Log.i(
            "OFF_AIR_SLATE_DETECT",
            "audio_seen_write reason=heartbeat source=" +
                (if (trackSeen) "audio_track" else "audio_output") +
                " streamId=$streamId",
        )
        syncOffAirDetectionGate("audio_heartbeat")
    }

    // Debug hook: a marker file in filesDir blocks the playback thread once to simulate a hung decoder.
    private fun maybeSimulateMtkDecoderStall(w: ExoPlayer) {
        // Deleting the marker before posting makes each marker cause one block.
        val flag = File(filesDir, "debug_mtk_stall")
        if (!flag.exists() || !flag.delete()) return
        android.util.Log.w("PlayerActivity", "debug_mtk_stall: blocking playback thread for 20000ms")
        w.createMessage(
            PlayerMessage.Target { _, _ -> Thread.sleep(20_000L) },
        ).setLooper(w.playbackLooper).send()
    }

    private fun overlayNeedsComposition(): Boolean {
        // Any visible notice, page, panel, seek state or the cold-start wait keeps the overlay
        // composed.
        val shouldBeVisible = _showStreamIsCold.value ||
            coldStartAwaitingStable ||
            _showEndedPage.value ||
            _vodBrokenNotice.value != null ||
            _showUpNextOverlay.value ||
            _showControls.value ||
            _showSettingsModal.value ||
            _showEpisodeRail.value ||
            _isSeeking.value ||
            _seekFeedback.value != null ||
            _seekHoldDirection.value != null

        return shouldBeVisible
    }

    private fun parkComposeOverlay() {
        // Disposes the composition and hides the view; ensureComposeOverlay composes it again
        // later.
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

    private fun parseForceLiveExtra(intent: Intent?): Boolean =
        when {
            intent?.hasExtra("forceLive") == true ->
                intent.getBooleanExtra("forceLive", false)
            else ->
                intent?.getStringExtra("forceLive")
                    ?.equals("true", ignoreCase = true) == true
        }

    /**
     * Reads the launch extras into fields. String extras are URL-decoded; the live flag, stream
     * URL and stream type are then adjusted by path detection and type rules, and the HUD config
     * is rebuilt last.
     */
    private fun parseIntent(intent: Intent?) {
        if (intent == null) return

        streamType = intent.getStringExtra("streamType") ?: ""
        streamId = intent.getStringExtra("streamId")?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        streamName = intent.getStringExtra("streamName")?.let { URLDecoder.decode(it, "UTF-8") } ?: "Unknown"
        
        // isLive may arrive as the string "true" or as a boolean.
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

        // A /10/ path code, an mpv path or an .m3u8 template lets a live type keep its URL here.
        val pathCode = MintPathCode.fromUrl(rawPlayTemplate)
        val mpvTs = pathCode?.isMpvTs == true ||
            UnifiedPlayerPool.isMpvPath(rawPlayTemplate) ||
            MintPathCode.isM3u8Url(rawPlayTemplate)

        // Templated play URLs are resolved through the credentials manager.
        streamUrl = when {
            // Other live types get no URL here, and surfaceCreated resolves one. A null template,
            // or one containing {osp in any case, goes through resolvePlayUrl; anything else is
            // used as given.
            streamTypeLive && !mpvTs -> null
            rawPlayTemplate == null || rawPlayTemplate!!.contains("{osp", true) ->
                rawPlayTemplate?.let { credentialsManager.resolvePlayUrl(it) }
            else -> rawPlayTemplate
        }
        streamIcon = intent.getStringExtra("streamIcon")?.let { URLDecoder.decode(it, "UTF-8") }
        seriesId = intent.getStringExtra("seriesId")
        extension = intent.getStringExtra("extension")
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
        // A /10/ path on the resolved URL forces live and turns a movie, vod or blank type into
        // live.
        val livePathCode = MintPathCode.fromUrl(streamUrl)
        if ((livePathCode?.isMpvTs == true || UnifiedPlayerPool.isMpvPath(streamUrl) || forceLiveIntent) &&
            !streamUrl.isNullOrBlank()
        ) {
            playbackIsLive = true
            catalogIsLive = true
            if (streamType.equals("movie", ignoreCase = true) || streamType.equals("vod", ignoreCase = true) || streamType.isBlank()) {
                streamType = if (!streamType.equals("247", ignoreCase = true)) "live" else "247"
            }
            if (forceLiveIntent) {
                android.util.Log.i(TAG, "FORCE_LIVE adb: streamType=$streamType engine=ProgressiveTsPlayer")
            } else {
                Log.i(TAG, "PANEL_TS /10/: streamType=$streamType engine=media3 (progressive MPEG-TS)")
            }
        } else if (streamTypeLive) {
            // Other live types follow the catalogue flag.
            playbackIsLive = catalogIsLive
        }

        // Adult VOD never plays as live.
        if (streamType.equals("xxx", ignoreCase = true)) {
            playbackIsLive = false
            catalogIsLive = false
            Log.i(TAG, "ADULT_VOD: force playbackIsLive=false streamId=$streamId")
        }

        // Episodes get a repaired id and normalised series ids before the HUD is built.
        if (streamType.equals("episode", ignoreCase = true)) {
            streamId = sanitizeEpisodeStreamId(streamId)
            normalizeEpisodeSeriesIds()
        }

        refreshHudConfig()
    }

    /**
     * One-shot heavy release, triggered by the 400 ms handler or onDestroy. It removes the other
     * pending trigger, detaches the surface callback, cancels the activity scope and with it every
     * coroutine launched there, then stops, detaches, unlistens and releases the pending player
     * and clears the handoff.
     */
    private fun performHeavyPlayerTeardown(source: String) {
        if (playerHeavyTeardownDone) return
        playerHeavyTeardownDone = true
        cancelDeferredResumeSeek()
        exitTeardownHandler.removeCallbacks(deferredHeavyPlayerTeardownRunnable)
        Log.i(TAG, "performHeavyPlayerTeardown source=$source")
        val player = playerPendingTeardown
        playerPendingTeardown = null
        try {
            surfaceView?.holder?.removeCallback(this)
        } catch (e: Exception) {
            Log.w(TAG, "removeCallback during heavy teardown", e)
        }
        scope.cancel()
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
        // Hides the retune prompt; only live playback goes on to manualLiveRetune.
        _showLiveRetune.value = false
        if (!playbackIsLive) return
        scope.launch { manualLiveRetune() }
    }

    internal fun persistActivePlaybackSession(startPositionMs: Long) {
        // A blank id is not saved. The start position is floored at 0 and marked dirty, and the
        // stored session is read back to refresh the player nav args.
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
                updatedAtMs = System.currentTimeMillis(),
                dirty = true,
            )
        )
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
        // HUD position for a polled player position. During a hold it shows the scrub target.
        // Within 5 s of a user seek to 60 000, a poll of 10 000 still shows 60 000, while 58 500
        // counts as arrived and clears the target. Within 5 s of a hold end, polls more than 2 s
        // from the scrub target show the target.
        if (seekHoldActive) return scrubTargetMs

        val now = System.currentTimeMillis()
        val userSeek = userSeekTargetMs
        if (userSeek != null && now - userSeekTargetSetMs < 5_000) {
            val adv = playerPos > userSeek + 2_000 || abs(playerPos - userSeek) <= 2_000
            if (adv) {
                userSeekTargetMs = null
                return playerPos
            }
            if (playerPos < userSeek - 500) return userSeek
            return playerPos
        }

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
        // Non-VOD playback on affected devices releases the engine outright instead of pausing and
        // detaching.
        val player = wrapper ?: return
        if (!isVodPlayback() && MediaTekAvcGuard.isAffectedDevice(this)) {
            releaseEngineForMtkTeardown("exit_transition")
            return
        }
        try {
            // The player is paused only when streamType matches neither "live" nor "247", ignoring
            // case. The surface is detached in every case.
            if (!streamType.equals("live", ignoreCase = true) && !streamType.equals("247", ignoreCase = true)) {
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
        // One-shot per activity and skipped while finishing. The guard is cancelled, the notice
        // shown, the player stopped (paused if stop throws), the failure optionally reported, and
        // after 10 s vodBrokenNoticeHold runs on the main thread.
        if (vodBrokenNoticeActive || isFinishing) return
        vodBrokenNoticeActive = true
        stopVodBrokenCountdownPoll()
        cancelColdStartGuard("vod_broken_notice")
        _showStreamIsCold.value = false
        _vodBrokenNoticeTitle.value = title
        _vodBrokenNotice.value = message
        runOnUiThread { ensureComposeOverlay() }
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
        vodBrokenNoticeExitJob?.cancel()
        vodBrokenNoticeExitJob = scope.launch {
            delay(10000L)
            withContext(Dispatchers.Main) {
                vodBrokenNoticeHold()
            }
        }
    }

    internal fun publishPlaybackCounters() {
        // Snapshots decoder counters, buffer ahead (floored at 0), state and format into
        // PlaybackCounters; it returns early without an ExoPlayer or counters.
        val p = unwrapExoPlayer(wrapper?.getUnderlyingPlayer()) ?: return
        val dc = p.videoDecoderCounters ?: return
        dc.ensureUpdated()
        PlaybackCounters.update(buildMap<String, Any> {
            put("rendered_frames", dc.renderedOutputBufferCount)
            put("dropped_frames", dc.droppedBufferCount)
            put("skipped_frames", dc.skippedOutputBufferCount)
            put("decoder_inits", dc.decoderInitCount)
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

    /**
     * Marks rebuffering for live recovery while keeping the separate spinner flag off.
     */
    internal fun raiseLiveRecoverySpinner() {
        _isRebuffering.value = true
        _showRebufferSpinner.value = false
    }

    private fun recordAudioTrackSeenIfPresent(reason: String) {
        // Live only; remembers the URL when the player lists at least one audio track.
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
        // Only the exact types live and 247 are recorded, and blank ids are skipped.
        if (channelId.isNullOrBlank()) return
        val contentType = when (streamType) {
            "live" -> ContentType.LIVE_TV
            "247" -> ContentType.STREAM_247
            else -> return
        }
        // The tune-in: committed after 10 s on the channel, then by the heartbeat and at exit.
        channelWatchHistoryManager.recordWatch(contentType, channelId, channelName ?: channelId, tuneIn = true)
    }

    internal suspend fun refreshFanoutGeneration(url: String) {
        // Keeps the highest generation seen; lower or equal values are ignored.
        val generation = playQoEReporter.fetchGeneration(url) ?: return
        if (generation > lastFanoutGeneration) {
            lastFanoutGeneration = generation
            val host = runCatching { URI(url).host }.getOrNull()
            Log.i("PlayerActivity", "fanout generation=$generation urlHost=$host")
        }
    }

    private fun refreshHudConfig() {
        // Live playback takes showControls from the HUD timing; VOD keeps its current value.
        hudConfig = PlayerHudConfig.forPlayback(playbackIsLive, streamType, liveHlsTimeshift)
        if (playbackIsLive) {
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
        recordAudioTrackSeenIfPresent(reason)
        syncOffAirDetectionGate(reason)
    }

    /**
     * Stops, unlistens and releases the current engine; errors are logged.
     */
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
        // Release errors are swallowed, and both references are cleared either way.
        try {
            frameRateSampler?.release()
        } catch (_: Exception) { /* safety — never block caller */ }
        frameRateSampler = null
        frameRateSamplerPlayer = null
    }

    /**
     * Same-mint reconnect that keeps streamUrl and builds a fresh engine on it. It returns false
     * when finishing, not live, or without a surface or URL. The old engine goes back to the pool,
     * QoE state for the URL is forgotten so a new started event can be sent, and the new engine
     * prepares with playWhenReady.
     */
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
                old.removeListener(this@PlayerActivity)
                UnifiedPlayerPool.releasePlayer(old)
            }
            wrapper = null
            qoeStartedReported = false
            stallBufferingStartedElapsedMs = 0L
            playQoEReporter.forget(url)

            val newWrapper = UnifiedPlayerPool.acquirePlayer(url, streamType, extension)
            wrapper = newWrapper
            configureSurfaceForEngine(newWrapper.getPlayerType())
            newWrapper.addListener(this@PlayerActivity)
            holder.surface?.let { newWrapper.setVideoSurface(it) }
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                newWrapper.setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }
            newWrapper.set247CatalogueChannel(is247HlsTransport(url))
            newWrapper.prepare(url, playWhenReady = true)
        }
        return true
    }

    /**
     * Single-attempt hard re-mint: tears down the current player, resolves a fresh play URL
     * and starts a new player on it.
     */
    internal suspend fun remintLivePlayFromApi(reason: String): Boolean {
        // Three phases: tear down on the main thread, resolve on IO inside the tracker's recovery
        // slot, then start a new player on the main thread. If resolution throws, it returns false
        // with the old player released and streamUrl null.
        if (isFinishing || !playbackIsLive) return false
        val holder = surfaceView?.holder ?: return false

        withContext(Dispatchers.Main) {
            prepare247PollJob?.cancel()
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
                    source = "PlayerActivity.remintLivePlayFromApi",
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "remintLivePlayFromApi resolve failed reason=$reason", e)
            return false
        } finally {
            activityTracker.closeLiveRecoverGet()
        }

        return withContext(Dispatchers.Main) {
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
            configureSurfaceForEngine(w.getPlayerType())
            w.addListener(this@PlayerActivity)
            holder.surface?.let { w.setVideoSurface(it) }
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                w.setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }
            // Re-apply the catalogue hint on the recreated player.
            w.set247CatalogueChannel(is247HlsTransport(resolution.url))
            playQoEReporter.forget(resolution.url)
            Log.i(TAG, "hard remint ok reason=$reason streamId=$streamId host=${runCatching { java.net.URI(resolution.url).host }.getOrNull()}")
            w.prepare(resolution.url, playWhenReady = true)
            refreshOffAirAudioSeenAndGate("hard_remint")
            true
        }
    }

    /**
     * Tells the stream host that a live HLS playlist is stuck. 247 transports and non-HLS URLs are
     * skipped; the endpoint keeps the URL's scheme, host and any explicit port and replaces the
     * path. The post runs on IO at telemetry priority, and failures are only logged.
     */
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

    internal fun reportPlayUrlUsed(surface: String, caller: String? = null) {
        // A blank or null URL reports nothing; the template chain prefers the resolved template.
        val url = streamUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return
        noteAttemptedPlayUrl(url)
        streamErrorReporter.reportPlayUrlUsed(
            surface,
            streamId,
            streamName,
            streamType,
            url,
            playTemplateRef ?: rawPlayTemplate ?: catalogTemplate,
            playSourceKey,
            caller
        )
    }

    private fun resetVodTelemetrySession() {
        // The canonical timer starts at now, so the first canonical line comes 30 s into the
        // session.
        lastVodTeleSnapshotMs = 0L
        lastVodCanonHealthMs = System.currentTimeMillis()
        lastVodBufferFloorLogged = Int.MAX_VALUE
        lastTapSeekAcceptedMs = 0L
        tapSeekBurstWindowStartMs = 0L
        tapSeekBurstCount = 0
        vodRebufferCount = 0
        vodRebufferStallMs = 0L
        vodRebufferBufferingStartedMs = 0L
        lastVodErrorCode = null
        lastVodErrorName = null
        lastVodErrorPosMs = null
        lastVodErrorByte = null
    }

    /**
     * Finds the rail entry for the content now playing: the flagged current item first, then a
     * matching episode id, then season/episode numbers, then the canonical id parsed from streamId.
     */
    internal fun resolveCurrentEpisodeRailIndex(items: List<EpisodeRailItem>): Int {
        if (items.isEmpty()) return -1

        val currentIndex = items.indexOfFirst { it.isCurrent }
        if (currentIndex >= 0) return currentIndex

        // A broken current id never matches by id.
        val idIndex = items.indexOfFirst { !isBrokenEpisodeStreamId(streamId) && it.episodeId == streamId }
        if (idIndex >= 0) return idIndex

        val season = seasonNumber
        val episode = episodeNumber
        if (season != null && episode != null) {
            val numberIndex = items.indexOfFirst { it.seasonNumber == season && it.episodeNumber == episode }
            if (numberIndex >= 0) return numberIndex
        }

        // Last resort: rebuild the canonical episode id from the key parsed out of streamId.
        val parsed = ContentIds.parseEpisodeKey(streamId) ?: return -1
        val canonicalId = ContentIds.buildEpisodeId(parsed.season, parsed.episode, parsed.seriesUid)
        return items.indexOfFirst { it.episodeId == canonicalId }
    }

    /**
     * Runs on IO. Reuses a non-blank current URL; otherwise looks up a session mint under a key
     * picked by the id kind and applies its resolution; returns null when neither exists.
     */
    internal suspend fun resolveFreshPlayUrl(): String? = withContext(Dispatchers.IO) {
        streamUrl?.takeIf { !it.isBlank() }?.let { url ->
            noteAttemptedPlayUrl(url)
            Log.i(TAG, "PLAY_URL reuse (no remint): $url")
            return@withContext url
        }
        val key = when {
            ContentRepository.isAdultCatalogId(streamId) -> PlaySessionMintStore.xxxKey(streamId)
            ContentRepository.isV11Live247OspId(streamId) -> PlaySessionMintStore.live247Key(streamId)
            else -> PlaySessionMintStore.liveKey(streamId)
        }
        val live = PlaySessionMintStore.getLive(key)
        if (live != null) {
            applyLivePlayResolution(live)
            noteAttemptedPlayUrl(live.url)
            Log.i(TAG, "PLAY_URL session cache (no remint): ${live.url}")
            return@withContext live.url
        }
        Log.w(TAG, "resolveFreshPlayUrl: no session mint \u2014 soft remint cannot invent a URL")
        null
    }

    private fun restoreFrameRateMatchIfApplied() {
        // Releases the sampler and, when a match is in effect, requests the original mode and
        // clears the match state.
        releaseFrameRateSampler()
        if (frameRateMatchApplied && originalDisplayModeId != 0) {
            try {
                val attributes = window.attributes
                attributes.preferredDisplayModeId = originalDisplayModeId
                window.attributes = attributes
                Log.i(
                    "FrameRateMatch",
                    "RESTORED mode=$originalDisplayModeId (was ${frameRateMatchedHz}Hz for " +
                        "${frameRateContentFps}fps content) device=${Build.MODEL}"
                )
            } catch (_: Exception) {
            }
            frameRateMatchApplied = false
            frameRateLastAppliedFps = Double.NaN
        }
    }

    private fun restoreLivePlaybackAudio(reason: String, seekLiveEdge: Boolean = false) {
        // Restarts playback with playWhenReady, after an optional jump to the live edge.
        val player = wrapper ?: return
        if (seekLiveEdge) {
            player.seekToLiveEdge()
        }
        player.setPlayWhenReady(true)
        player.play()
        Log.i(TAG, "COLD_START audio_restore reason=$reason seekLiveEdge=$seekLiveEdge")
    }

    internal fun rewritePlayerIntentForCurrentContent(startPositionMs: Long) {
        // Writes the current content into a copy of the intent and removes streamUrl, so a
        // recreated activity resolves the URL again; the start position is floored at 0.
        val rewritten = Intent(intent)
        rewritten.putExtra("streamType", streamType)
        rewritten.putExtra("streamId", streamId)
        rewritten.putExtra("streamName", streamName)
        seriesId?.let { rewritten.putExtra("seriesId", it) }
        streamIcon?.let { rewritten.putExtra("streamIcon", it) }
        extension?.let { rewritten.putExtra("extension", it) }
        tmdbId?.let { rewritten.putExtra("tmdbId", it) }
        seasonNumber?.let { rewritten.putExtra("seasonNumber", it.toInt()) }
        episodeNumber?.let { rewritten.putExtra("episodeNumber", it.toInt()) }
        rewritten.putExtra("startPosition", startPositionMs.coerceAtLeast(0L))
        rewritten.removeExtra("streamUrl")
        intent = rewritten
        Log.i(TAG, "Rewrote player intent streamId=$streamId startPos=$startPositionMs")
    }

    private fun sanitizeEpisodeStreamId(raw: String): String {
        // Valid ids pass through. Broken ones are rebuilt from tmdbId and the numbers, or returned
        // unchanged when that fails.
        if (!isBrokenEpisodeStreamId(raw)) return raw
        val recovered = ContentIds.resolveContentId(
            "episode",
            raw.takeIf { !it.isBlank() },
            tmdbId,
            seasonNumber,
            episodeNumber
        )
        if (recovered != null) {
            Log.i(TAG, "Recovered episode streamId=$recovered (was corrupt path segment)")
            return recovered
        }
        return raw
    }

    private fun saveCurrentProgressSnapshot(player: IPlayer?) {
        // Live and 247 are skipped, as are positions of 0 or less; a duration of 0 is accepted
        // only for xxx. The active session's position is updated along with saved progress.
        if (streamType.equals("live", ignoreCase = true) || streamType.equals("247", ignoreCase = true)) return
        val currentPosition = player?.currentPosition ?: _currentPosition.value
        val duration = (player?.duration ?: _duration.value).coerceAtLeast(0L)
        if (currentPosition <= 0L) return
        if (duration <= 0L && !streamType.equals("xxx", ignoreCase = true)) return
        applicationScope.launch(start = CoroutineStart.UNDISPATCHED) { watchProgressRepository.saveProgress(
            streamType, streamId, currentPosition, duration, streamName, streamIcon, seriesId, tmdbId,
            seasonNumber, episodeNumber
        ) }
        activePlaybackSessionStore.updatePosition(currentPosition)
    }

    private fun scheduleDeferredEpisodeRailPrefetch() {
        // Episode-only and one-shot: it waits for the controls to show before loading the rail.
        if (streamType != "episode") return
        if (seriesId.isNullOrBlank()) return
        if (episodeRailPrefetchScheduled) return
        episodeRailPrefetchScheduled = true
        Log.i(TAG, "Episode rail prefetch deferred until controls shown")
        scope.launch {
            // Wait until the controls are shown before loading the rail
            _showControls.first { it }
            if (!episodeRailPrefetchLoadStarted) {
                loadSeriesEpisodes()
            }
        }
    }

    private fun scheduleDeferredHeavyPlayerTeardown() {
        // Replaces any pending teardown with one due in 400 ms.
        exitHeavyTeardownScheduled = true
        exitTeardownHandler.removeCallbacks(deferredHeavyPlayerTeardownRunnable)
        exitTeardownHandler.postDelayed(deferredHeavyPlayerTeardownRunnable, 400L)
        Log.i(TAG, "Scheduled deferred player teardown in 400ms")
    }

    private fun scheduleDeferredResumeSeek(resumeMs: Long, delayMs: Long = 1200L) {
        // Replaces any pending resume seek; the default settle is 1200 ms, and adult retries pass
        // longer delays.
        cancelDeferredResumeSeek()
        pendingResumeSeekMs = resumeMs
        val runnable = Runnable { applyDeferredResumeSeek(this, resumeMs, delayMs) }
        resumeSeekRunnable = runnable
        resumeSeekHandler.postDelayed(runnable, delayMs)
    }

    private fun scheduleLiveDeadTokenRemint(reason: String) {
        // Same path as any other hard re-mint; only the reason differs.
        scheduleLiveHardRemint(reason)
    }

    internal fun scheduleLiveHardRemint(reason: String) {
        // Ignored when not live, finishing, or with a re-mint in flight. A null backoff means the
        // cap was reached and only the calm retune UI is shown. Otherwise the attempt count rises,
        // ts10 recovery is cancelled, the spinner raised and the in-flight flag set.
        if (!playbackIsLive || isFinishing) return
        if (liveHardRemintInFlight) return
        val backoffMs = LiveHardRemintPolicy.nextBackoffOrNull(liveHardRemintCount)
        if (backoffMs == null) {
            Log.w(TAG, "hard remint cap (5) \u2014 Channel unavailable reason=$reason")
            showCalmLiveRetuneUi("hard_remint_cap")
            return
        }
        liveHardRemintCount++
        ts10RecoveryJob?.cancel()
        ts10DecoderRecoveryScheduled = false
        _showLiveRetune.value = false
        raiseLiveRecoverySpinner()
        liveHardRemintInFlight = true
        liveTele("hard_remint reason=$reason attempt=$liveHardRemintCount/5 delayMs=$backoffMs")
        Log.i(
            TAG,
            "hard remint via /v10/channel reason=$reason attempt=$liveHardRemintCount/5 backoffMs=$backoffMs"
        )
        ts10RecoveryJob = scope.launch {
            delay(backoffMs)
        }
    }

    private fun scheduleLiveHlsAuthRemint(reason: String) {
        // Only for live HLS playlists or after a 401.
        if (!playbackIsLive || isFinishing) return
        if (!isLiveHlsPlaylist(streamUrl) && lastLiveHttpStatus != 401) return
        scheduleLiveHardRemint(reason)
    }

    private fun scheduleTs10SwapRemint(
        reason: String,
        delayMs: Long,
        force: Boolean = false,
        awaitSwapComplete: Boolean = false,
    ) {
        // Live only. Unforced calls run once per recovery; force clears the consumed flag. Waiting
        // for completion captures the current fanout generation and UF1 epoch as baselines before
        // scheduleTs10SwapRemintBody runs on the activity scope.
        if (!playbackIsLive) return
        if (isFinishing) return
        // Only one same-mint reconnect at a time unless forced.
        if (!force && (ts10DecoderRecoveryConsumed || ts10DecoderRecoveryScheduled)) {
            android.util.Log.i(TAG, "ts10 same-mint reconnect skip reason=$reason (already used/scheduled)")
            return
        }
        ts10RecoveryJob?.cancel(null)
        ts10DecoderRecoveryScheduled = true
        if (force) ts10DecoderRecoveryConsumed = false

        if (awaitSwapComplete) {
            ts10AwaitBaselineGeneration = lastFanoutGeneration
            ts10AwaitUf1Epoch = lastUf1Epoch
        }
        runOnUiThread { _uf1Switching.value = true }
        raiseLiveRecoverySpinner()
        ts10RecoveryJob = scope.launch {
            scheduleTs10SwapRemintBody(delayMs, force, awaitSwapComplete, reason)
        }
    }

    private fun scheduleVodColdStartRePrepare(
        url: String?,
        errName: String,
    ) {
        // Skipped for a missing or blank URL, while finishing, or while a broken notice shows.
        // After 5 s it checks again and only fires while the grace or the guard still holds.
        if (url == null) return
        if (url.isBlank()) return
        if (isFinishing) return
        if (vodBrokenNoticeActive) return

        vodColdStartRetryJob?.cancel(null)
        vodColdStartRetryJob = scope.launch {
            delay(VOD_COLD_START_REPREPARE_DELAY_MS)
            if (isFinishing) return@launch
            if (vodBrokenNoticeActive) return@launch
            if (!vodColdStartOpenGraceActive() && !coldStartAwaitingStable) return@launch

            kotlinx.coroutines.withContext(Dispatchers.Main) {
                vodTele("firing cold-start re-prepare err=$errName")
                runOnUiThread { _uf1Switching.value = true }
            }
        }
    }

    private fun seekBy(deltaMs: Long, showFeedback: Boolean = true) {
        // Tap seek. Live without timeshift is ignored, and ghost taps are dropped before the
        // player is checked. Forward needs a known duration unless timeshifting. From 100 000 a
        // -30 000 tap lands at 70 000; +30 000 with duration 120 000 clamps to 120 000.
        if (playbackIsLive && !liveHlsTimeshift) {
            return
        }
        if (!shouldAcceptTapSeek(deltaMs = deltaMs)) return

        val player = wrapper ?: return
        val duration = max(player.duration, 0L)
        val isTimeshift = liveHlsTimeshift

        if (deltaMs > 0 && duration <= 0 && !isTimeshift) {
            android.util.Log.w(TAG, "⚠️ SEEK BLOCKED: deltaMs=$deltaMs but duration=$duration")
            return
        }

        val currentMs = _currentPosition.value
        var newPosition = currentMs + deltaMs
        if (newPosition < 0) newPosition = 0
        if (duration > 0) {
            newPosition = min(newPosition, duration)
        }

        android.util.Log.i(TAG, "🔍 SEEK: base=${currentMs}ms + delta=${deltaMs}ms → new=${newPosition}ms timeshift=$isTimeshift")
        vodTele("seek_accepted base=${currentMs}ms delta=${deltaMs}ms new=${newPosition}ms")
        // The target is published so polls within 5 s keep showing it.
        userSeekTargetMs = newPosition
        userSeekTargetSetMs = System.currentTimeMillis()
        player.seekTo(newPosition)
        _currentPosition.value = newPosition

        if (showFeedback) {
            // A 10 000 ms step shows as 10.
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
        // Marks the overlay live and composes PlayerChrome in the app theme.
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

    /** The overlay's root: the controls, panels and notices drawn above the video surface. */
    @Composable
    private fun PlayerChrome() {
        PlayerOverlayContent()
    }

    /** Content of the Compose overlay drawn above the video surface. */
    @Composable
    private fun PlayerOverlayContent() {
        // Each flow is collected as state, but isLive and the player are plain fields read during
        // composition, so changes to them only show at the next recomposition.
        val isPlaying by _isPlaying.asStateFlow().collectAsState()
        val currentPosition by _currentPosition.asStateFlow().collectAsState()
        val duration by _duration.asStateFlow().collectAsState()
        val hasSubtitles by _hasSubtitles.asStateFlow().collectAsState()
        val isSubtitleEnabled by _isSubtitleEnabled.asStateFlow().collectAsState()
        val hasMultipleAudioTracks by _hasMultipleAudioTracks.asStateFlow().collectAsState()
        val currentAudioTrackName by _currentAudioTrackName.asStateFlow().collectAsState()
        val isSeeking by _isSeeking.asStateFlow().collectAsState()
        val seekPosition by _seekPosition.asStateFlow().collectAsState()
        val showControls by _showControls.asStateFlow().collectAsState()
        val seekFeedback by _seekFeedback.asStateFlow().collectAsState()
        val seekHoldDirection by _seekHoldDirection.asStateFlow().collectAsState()
        val episodeRailItems by _episodeRailItems.asStateFlow().collectAsState()
        val showEpisodeRail by _showEpisodeRail.asStateFlow().collectAsState()
        val showStreamIsCold by _showStreamIsCold.asStateFlow().collectAsState()
        val coldStartCountdown by _coldStartCountdown.asStateFlow().collectAsState()
        val prepare247Headline by _prepare247Headline.asStateFlow().collectAsState()
        val prepare247Sub by _prepare247Sub.asStateFlow().collectAsState()
        val vodBrokenNotice by _vodBrokenNotice.asStateFlow().collectAsState()
        val vodBrokenNoticeTitle by _vodBrokenNoticeTitle.asStateFlow().collectAsState()
        val isLive = playbackIsLive
        val player = wrapper

        LaunchedEffect(showControls) {
            if (!showControls) _showEpisodeRail.value = false
        }

        // Controls, settings and rail draw only while a player exists; cold, broken and ended
        // overlays draw regardless.
        if (player != null) {
            val showSettingsModal by _showSettingsModal.asStateFlow().collectAsState()
            val controlsFocusRequester = remember { FocusRequester() }
            Box(modifier = Modifier.fillMaxSize().background(Color.Transparent)) {
                if (showControls && !showSettingsModal) {
                    PlayerControls(
                        streamName,
                        null,
                        isLive,
                        isPlaying,
                        if (isSeeking) seekPosition else currentPosition,
                        duration,
                        isSeeking,
                        seekPosition,
                        hasSubtitles,
                        isSubtitleEnabled,
                        hasMultipleAudioTracks,
                        currentAudioTrackName,
                        releaseYear,
                        contentDuration,
                        rating,
                        seasonNumber,
                        episodeNumber,
                        { if (!isLive) _isSeeking.value = true },
                        { position ->
                            if (!isLive) player.seekTo(position)
                            // Seek commits are ignored on live but still end the seeking state.
                            _isSeeking.value = false
                        },
                        { position ->
                            if (!isLive) {
                                _isSeeking.value = true
                                _seekPosition.value = position
                            }
                        },
                        {},
                        {},
                        { _ -> if (!isLive) _isSeeking.value = false },
                        { if (!isLive && _isPlaying.value) player.pause() else player.play() },
                        { _showSettingsModal.value = true },
                        { _showEpisodeRail.value = !_showEpisodeRail.value },
                        false,
                        hudConfig.hud.showTransportButtons,
                        true,
                        controlsFocusRequester,
                        { _showControls.value = true },
                        {},
                    )
                }
                if (showSettingsModal) {
                    // Opening settings cancels any seek preview.
                    LaunchedEffect(Unit) {
                        _isSeeking.value = false
                    }
                    PlayerSettingsModal(
                        player,
                        hasSubtitles,
                        isSubtitleEnabled,
                        { trackIndex: Int ->
                            player.setSubtitleTrack(trackIndex)
                            // A negative index turns subtitles off.
                            _isSubtitleEnabled.value = trackIndex >= 0
                        },
                        { trackIndex: Int -> player.setAudioTrack(trackIndex) },
                        {
                            player.setSubtitleTrack(-1)
                            _isSubtitleEnabled.value = false
                        },
                        { _showSettingsModal.value = false },
                    )
                }
                // A held seek direction takes precedence over the one-shot seek feedback.
                val holdDirection = seekHoldDirection
                if (holdDirection != null) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Surface(shape = RoundedCornerShape(12), color = Color.Black.copy(alpha = 0.7f)) {
                            SeekFeedbackIcon(holdDirection)
                        }
                    }
                } else {
                    val feedback = seekFeedback
                    if (feedback != null) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Surface(shape = RoundedCornerShape(12), color = Color.Black.copy(alpha = 0.7f)) {
                                SeekFeedbackLabel(feedback)
                            }
                        }
                    }
                }
                if (showEpisodeRail && showControls && episodeRailItems.isNotEmpty()) {
                    val listState = rememberLazyListState()
                    val resolvedIndex = resolveCurrentEpisodeRailIndex(episodeRailItems)
                    // When the current episode cannot be resolved, the rail scrolls to the first
                    // card.
                    val currentIndex = if (resolvedIndex < 0) 0 else resolvedIndex
                    // Bring the current episode into view when the rail opens.
                    LaunchedEffect(showEpisodeRail) {
                        if (showEpisodeRail) listState.scrollToItem(currentIndex)
                    }
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .background(Color.Black.copy(alpha = 0.85f))
                            .padding(vertical = 8.dp),
                    ) {
                        Column {
                            Text(
                                "Episodes",
                                modifier = Modifier.padding(start = 24.dp, bottom = 6.dp),
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            LazyRow(
                                state = listState,
                                contentPadding = PaddingValues(horizontal = 24.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                itemsIndexed(episodeRailItems) { itemIndex, item ->
                                    EpisodeRailCard(
                                        item = item,
                                        isCurrent = itemIndex == currentIndex,
                                        requestFocus = showEpisodeRail && itemIndex == currentIndex,
                                        onClick = { onEpisodeRailItemClick(item) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // The broken notice replaces the cold overlay.
        if (showStreamIsCold && vodBrokenNotice == null) {
            StreamIsColdOverlay(
                coldStartCountdown,
                streamName,
                prepare247Headline,
                prepare247Sub,
                streamType,
                Modifier.fillMaxSize(),
            )
        }
        vodBrokenNotice?.let { notice ->
            val title = vodBrokenNoticeTitle
            VodBrokenNoticeOverlay(
                if (title.isBlank()) streamName else title,
                notice,
                Modifier.fillMaxSize(),
            )
        }

        val showEndedPage by _showEndedPage.asStateFlow().collectAsState()
        val endedPageKind by _endedPageKind.asStateFlow().collectAsState()
        val endedCountdown by _endedCountdown.asStateFlow().collectAsState()
        val upNextEpisode by _upNextEpisode.asStateFlow().collectAsState()
        // The ended page's exit control finishes the activity directly.
        if (showEndedPage) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.82f)),
                contentAlignment = Alignment.Center,
            ) {
                Surface(shape = RoundedCornerShape(12), color = Color(0xFF141414)) {
                    EndedPageContent(
                        kind = endedPageKind,
                        upNext = upNextEpisode,
                        countdown = endedCountdown,
                        onExit = { finish() },
                    )
                }
            }
        }
    }

    // One episode card: grows while focused, requests focus when asked to, and gets a border
    // while current or focused.
    @Composable
    private fun EpisodeRailCard(
        item: EpisodeRailItem,
        isCurrent: Boolean,
        requestFocus: Boolean,
        onClick: () -> Unit,
    ) {
        // Cards grow from 150x78 to 170x90 dp while focused.
        var focused by remember { mutableStateOf(false) }
        val width = if (focused) 170f else 150f
        val height = if (focused) 90f else 78f
        val focusRequester = remember { FocusRequester() }
        // Only the requested card runs the focus effect.
        if (requestFocus) {
            LaunchedEffect(requestFocus) {
                if (requestFocus) focusRequester.requestFocus()
            }
        }
        // The current episode's border colour wins over the white focus border.
        val borderColor: Color = if (isCurrent) {
            Color(4279923688L)
        } else if (focused) {
            Color.White
        } else {
            Color.Transparent
        }
        val cardModifier = Modifier
            .size(width.dp, height.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .focusable(true)
            .onKeyEvent { event ->
                // Enter / OK on key up switches to the episode; the key is consumed even when it
                // is already current.
                val code = event.nativeKeyEvent.keyCode
                val isEnterOrOk = code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DPAD_CENTER ||
                    code == KeyEvent.KEYCODE_NUMPAD_ENTER
                if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP && isEnterOrOk) { onClick(); true } else false
            }
            .then(if (borderColor != Color.Transparent) Modifier.border(2.dp, borderColor, RoundedCornerShape(6.dp)) else Modifier)
        Surface(modifier = cardModifier, shape = RoundedCornerShape(6.dp), color = Color(4280163870L)) {
            episodeRailCardContent(item, isCurrent)
        }
    }

    // Card body: thumbnail with a dark scrim, season/episode label and title, a badge on the
    // current episode and the watch progress bar.
    @Composable
    private fun episodeRailCardContent(item: EpisodeRailItem, isCurrent: Boolean) {
        Box(modifier = Modifier.fillMaxSize()) {
            val url = item.imageUrl
            // Loaded once per URL; a blank URL or a failed load leaves the card without an image.
            val bitmap by androidx.compose.runtime.produceState<android.graphics.Bitmap?>(null, url) {
                value = if (url.isNullOrBlank()) null else runCatching { imageLoader.getImage(url, null, null) }.getOrNull()
            }
            bitmap?.let {
                androidx.compose.foundation.Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)))
            Column(modifier = Modifier.align(Alignment.BottomStart).padding(6.dp)) {
                val episodeLabel = "S${item.seasonNumber} E${item.episodeNumber}"
                Text(episodeLabel, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                val title = item.title
                if (title != null && !title.isBlank()) {
                    Text(
                        title, color = Color.White.copy(alpha = 0.8f), fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis, maxLines = 1,
                    )
                }
            }
            if (isCurrent) {
                Surface(
                    modifier = Modifier.align(Alignment.TopEnd).padding(4.dp),
                    shape = RoundedCornerShape(3.dp),
                    color = Color(4279923688L),
                ) {
                    NowPlayingContent()
                }
            }
            // Progress of 1% or less draws no bar.
            if (item.watchProgress > 0.01f) {
                LinearProgressIndicator(
                    progress = { watchProgressOf(item) },
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(3.dp),
                    color = Color.Red,
                    trackColor = Color.White.copy(alpha = 0.3f),
                )
            }
        }
    }

    private fun watchProgressOf(item: EpisodeRailItem): Float {
        return item.watchProgress
    }

    /** Switches to the chosen rail episode; the current one stays as it is. */
    private fun onEpisodeRailItemClick(item: EpisodeRailItem) {
        if (!item.isCurrent) switchToEpisode(item)
    }

    // Transport actions on a live stream only apply while HLS timeshift is available.
    private fun onPlayPauseRequested(isLive: Boolean) {
        if (!isLive || liveHlsTimeshift) {
            onPlayPause()
        }
    }

    private fun onSeekToRequested(isLive: Boolean, player: IPlayer, positionMs: Long) {
        if (!isLive || liveHlsTimeshift) {
            player.seekTo(positionMs)
        }
    }

    private fun onSeekByRequested(isLive: Boolean, offsetMs: Long) {
        if (!isLive || liveHlsTimeshift) {
            seekBy(offsetMs)
        }
    }

    private fun noOpControlsAction() {
    }

    private fun noOpControlsSecondaryAction() {
    }

    private fun onSeekPreview(isLive: Boolean, positionMs: Long) {
        if (!isLive || liveHlsTimeshift) {
            _isSeeking.value = true
            _seekPosition.value = positionMs
        }
    }

    private fun onSeekCommit(isLive: Boolean, player: IPlayer) {
        if (!isLive || liveHlsTimeshift) {
            val targetMs = _seekPosition.value
            userSeekTargetMs = targetMs
            userSeekTargetSetMs = System.currentTimeMillis()
            player.seekTo(targetMs)
            _currentPosition.value = targetMs
            _isSeeking.value = false
        }
    }

    private fun openSettingsModal() {
        _showSettingsModal.value = true
    }

    private fun navigateBack() {
        onBackPressed()
    }

    private fun revealControls() {
        _showControls.value = true
    }

    private fun noOpOverlayAction() {
    }

    private fun onSubtitleTrackSelected(player: IPlayer, trackIndex: Int) {
        player.setSubtitleTrack(trackIndex)
        _isSubtitleEnabled.value = player.isSubtitleEnabled
        if (trackIndex < 0) {
            val overlay: View? = subtitleOverlay
            overlay?.visibility = View.GONE
        }
    }

    private fun onAudioTrackSelected(player: IPlayer, trackIndex: Int) {
        player.setAudioTrack(trackIndex)
    }

    private fun onToggleSubtitlesRequested(player: IPlayer) {
        player.toggleSubtitles()
        val subtitleEnabled = player.isSubtitleEnabled
        _isSubtitleEnabled.value = subtitleEnabled
        persistSubtitlesEnabledDefault(subtitleEnabled)
        if (!subtitleEnabled) {
            val overlay: View? = subtitleOverlay
            overlay?.visibility = View.GONE
        }
    }

    private fun closeSettingsModal() {
        _showSettingsModal.value = false
        _showControls.value = true
    }

    // Forward icon for a positive seek amount, rewind icon otherwise.
    @Composable
    private fun SeekFeedbackIcon(seconds: Int) {
        val icon = if (seconds > 0) Icons.Filled.FastForward else Icons.Filled.FastRewind
        Icon(icon, null, Modifier.size(64.dp).padding(16.dp), tint = Color.White)
    }

    // Seek amount label such as "+10s" or "-10s".
    @Composable
    private fun SeekFeedbackLabel(seconds: Int) {
        // Only positive amounts get a sign: 10 gives "+10s", -10 gives "-10s" and 0 gives "0s".
        val label = if (seconds > 0) {
            "+${seconds}s"
        } else {
            "${seconds}s"
        }
        Text(
            label, modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp), color = Color.White,
            fontSize = 48.sp, fontWeight = FontWeight.Bold,
        )
    }

    private fun endedPageVisible(state: State<Boolean>): Boolean {
        return state.value
    }

    private fun endedPageKind(state: State<EndedPageKind>): EndedPageKind {
        return state.value
    }

    private fun endedPageCounter(state: State<Int>): Int {
        return state.value
    }

    private fun endedPageEpisode(state: State<EpisodeRailItem>): EpisodeRailItem {
        return state.value
    }

    /** Rejects ghost tap seeks: taps under 600 ms apart, or more than two within a 4 s window. */
    private fun shouldAcceptTapSeek(deltaMs: Long): Boolean {
        // The first tap is never a ghost. Taps at 0, 700 and 1500 ms: the first two are accepted,
        // and the third is the third in 4 s, so it is rejected. A tap 4.2 s after the window
        // opened starts a new window. Rejected taps still count toward the burst.
        val now = System.currentTimeMillis()
        val lastMs = lastTapSeekAcceptedMs
        val interval = now - lastMs
        val isGhostInt = lastMs > 0L && interval < 600L
        if (isGhostInt) {
            Log.w("PlayerActivity", "SEEK_GHOST_SUPPRESS reason=interval intervalMs=$interval delta=$deltaMs")
            vodTele("seek_suppressed reason=interval intervalMs=$interval delta=$deltaMs")
            return false
        }
        if (tapSeekBurstCount == 0 || now - tapSeekBurstWindowStartMs > 4000L) {
            tapSeekBurstWindowStartMs = now
            tapSeekBurstCount = 0
        }
        tapSeekBurstCount++
        if (tapSeekBurstCount > 2) {
            val window = now - tapSeekBurstWindowStartMs
            Log.w("PlayerActivity", "SEEK_GHOST_SUPPRESS reason=burst count=$tapSeekBurstCount windowMs=$window delta=$deltaMs")
            vodTele("seek_suppressed reason=burst count=$tapSeekBurstCount windowMs=$window delta=$deltaMs")
            return false
        }
        lastTapSeekAcceptedMs = now
        return true
    }

    /** Clears the live recovery spinner and resets cold-start and retune UI state. */
    internal fun showCalmLiveRetuneUi(reason: String) {
        Log.w("PlayerActivity", "LIVE retune UI reason=$reason")
        liveTele("retune_ui reason=$reason")
        clearLiveRecoverySpinner()
        stop247CountdownTicker()
        _showStreamIsCold.value = false
        _coldStartCountdown.value = 0
        _showLiveRetune.value = false
        coldStartWarmupInProgress = false
        coldStartAwaitingStable = false
        coldStartGuardArmed = false
    }

    /** Silent end-of-play for unrecoverable faults. */
    internal fun showContentFaultDialog(errorMessage: String, reportToServer: Boolean = true) {
        // Reports at most once per activity, and only when asked to; then it always abandons
        // loading, stops the player (pausing if stop throws) and exits to home on the UI thread.
        if (!contentFaultReported) {
            contentFaultReported = true
            if (reportToServer) {
                streamErrorReporter.reportContentFault(
                    context = buildViewingContext(),
                    errorMessage = errorMessage,
                )
            }
        }
        abandonPlaybackLoading()
        try {
            wrapper?.stop()
        } catch (e: Exception) {
            Log.w("PlayerActivity", "stop after content fault failed", e)
            wrapper?.pause()
        }
        Log.i("PlayerActivity", "content_fault silent_exit msg=$errorMessage")
        runOnUiThread {
            exitPlayer("home")
        }
    }

    private fun showSourceSwitchNotice() {
        // Source switches recover silently; the notice stays hidden.
        sourceSwitchNoticeJob?.cancel()
        _sourceSwitchNotice.value = false
        Log.i("PlayerActivity", "UF1/source switch — notice suppressed (silent recovery)")
    }

    /** Tells the user the screen limit was reached, then ends playback without reporting a fault. */
    internal fun showTooManyScreens() {
        // The toast uses the application context, so it stays up after the exit.
        Toast.makeText(
            applicationContext,
            "Too many screens in use on this account. Stop playing on another device, then try again.",
            Toast.LENGTH_LONG,
        ).show()
        showContentFaultDialog("too_many_screens", reportToServer = false)
    }

    private fun skipEndedPage(exitImmediately: Boolean) {
        // Acts only while the page shows. Exiting clears the page and next episode and leaves at
        // once; otherwise the page completes with its current kind, as if the countdown had run
        // out.
        if (!_showEndedPage.value) return
        endedPageJob?.cancel()
        endedPageJob = null
        if (exitImmediately) {
            _showEndedPage.value = false
            _showUpNextOverlay.value = false
            _upNextEpisode.value = null
            Log.i("PlayerActivity", "ENDED_PAGE skipped → exit")
            exitPlayer(returnRoute)
            return
        }
        completeEndedPage()
    }

    /** Ended / Up Next card: heading, countdown and key hints. */
    @Composable
    private fun composeEndedOverlayContent(
        activity: PlayerActivity,
        kindState: State<EndedPageKind>,
        nextEpisodeState: State<EpisodeRailItem?>,
        countdownState: State<Int>,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 40.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (kindState.value) {
                EndedPageKind.UP_NEXT -> {
                    Text(
                        text = "Up Next",
                        color = Color.White.copy(alpha = 0.65f),
                        fontSize = 16.sp,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    val ue = nextEpisodeState.value
                    val nextLabel = if (ue != null) {
                        val title = ue.title
                        "S${ue.seasonNumber} E${ue.episodeNumber}" +
                            (if (!title.isNullOrBlank()) " — ${ue.title}" else "")
                    } else "Next episode"
                    Text(
                        text = nextLabel,
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                EndedPageKind.EXIT -> {
                    Text(
                        text = "Ended",
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    val streamName = activity.streamName
                    val label = if (streamName.isBlank()) "Playback finished" else streamName
                    Text(
                        text = label,
                        color = Color.White.copy(alpha = 0.75f),
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = "${countdownState.value}",
                color = Color.White,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = when (kindState.value) {
                    EndedPageKind.UP_NEXT -> "SELECT to play now  ·  BACK to exit"
                    EndedPageKind.EXIT -> "Returning…  ·  BACK to leave now"
                },
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
            )
        }
    }

    internal fun showEndedPage(kind: EndedPageKind, nextEpisode: EpisodeRailItem? = null) {
        // Shows the ended page with a 4 s countdown. Marking the natural end first keeps
        // STATE_ENDED from starting it again. The loop shows 4, 3, 2, 1 a second apart, then
        // completes the page unless it was hidden meanwhile.
        handlingNaturalEnd = true
        endedPageJob?.cancel()
        _endedPageKind.value = kind
        _upNextEpisode.value = nextEpisode
        _showUpNextOverlay.value = (kind == EndedPageKind.UP_NEXT)
        _endedCountdown.value = 4
        _upNextCountdown.value = 4
        _showControls.value = false
        _showEpisodeRail.value = false
        _showEndedPage.value = true
        ensureComposeOverlay()
        val nextDesc = nextEpisode?.let {
            "S${it.seasonNumber}E${it.episodeNumber}"
        } ?: "-"
        Log.i("PlayerActivity", "ENDED_PAGE show kind=$kind seconds=4 next=$nextDesc")
        endedPageJob = scope.launch {
            var t = 4
            while (t > 0) {
                if (!_showEndedPage.value) return@launch
                _endedCountdown.value = t
                _upNextCountdown.value = t
                delay(1000)
                t--
            }
            if (_showEndedPage.value) {
                completeEndedPage()
            }
        }
    }

    /**
     * Publishes the elapsed cold-start time every 250 ms while a session start is set.
     */
    private fun startColdStartElapsedTicker() {
        coldStartElapsedTickerJob?.cancel()
        coldStartElapsedTickerJob =
            scope.launch {
                while (isActive && liveColdStartSessionStartedMs > 0L) {
                    _liveColdStartElapsedMs.value = liveColdStartElapsedMs()
                    delay(250)
                }
            }
    }

    /**
     * 60 s after arming, if still waiting: a VOD still receiving bytes may wait until bytes stop
     * for 10 s or 90 s have passed. Then VOD at 15 s or less of position gets the broken notice,
     * live keeps playing without UI, and any other VOD exits through the content fault path.
     */
    private fun startColdStartOverlayTimeout() {
        coldStartGuardJob?.cancel()
        coldStartGuardJob =
            scope.launch {
                delay(60_000L)
                if (!coldStartAwaitingStable) return@launch

                val live =
                    LivePlaybackConfig.isLiveStreamType(streamType) ||
                        playbackIsLive

                // A VOD that is still receiving bytes gets up to 90 s before the timeout is handled.
                if (!live && vodBytesStillArriving()) {
                    val elapsed = liveColdStartElapsedMs()
                    Log.i(
                        TAG,
                        "COLD_START vod_slow_start bytes still arriving at ${elapsed}ms total=${VodTransferMeter.totalBytes()} max=90000ms streamId=$streamId",
                    )
                    while (vodBytesStillArriving() &&
                        liveColdStartElapsedMs() < 90_000L
                    ) {
                        delay(1_000)
                        if (!coldStartAwaitingStable) return@launch
                    }
                }

                Log.w(
                    TAG,
                    "COLD_START overlay_timeout 60000ms elapsed=${liveColdStartElapsedMs()}ms streamId=$streamId",
                )

                // The error detail prefers the engine's failure summary, then the player error
                // message.
                if (!live && isVodPlayback() && _currentPosition.value <= 15_000L) {
                    val failureSummary = (wrapper as? PathPlayerEngine)?.lastVodFailureSummary
                    val playbackError = wrapper?.playbackError
                    val detail =
                        failureSummary
                            ?: playbackError?.message
                            ?: "cold_start_timeout"
                    Log.i(TAG,
                        "VOD_BROKEN after full cold-start grace → tombstone elapsed=${liveColdStartElapsedMs()}ms detail=${detail.take(120)}",
                    )
                    cancelColdStartGuard("overlay_timeout_vod_broken")
                    presentVodBrokenNoticeAndExit(
                        message = vodBrokenReporter.toastForTitle(streamName),
                        reason = "playback_failed",
                        errorCode =
                            (playbackError as? PlaybackException)?.errorCodeName
                                ?: "cold_start_timeout",
                        errorSummary = detail.take(512),
                        report = true,
                    )
                } else {
                    cancelColdStartGuard("overlay_timeout")
                    if (live) {
                        Log.w(TAG, "LIVE overlay_timeout — keep playing, no retune UI")
                        liveTele("overlay_timeout_no_ui")
                    } else {
                        showContentFaultDialog("Channel unavailable", false)
                    }
                }
            }
    }

    /**
     * Checks every 250 ms while something needs the overlay; otherwise it checks again after 750
     * ms, parks the overlay, then sleeps 500 ms. An idle overlay is therefore parked within about
     * 750 ms.
     */
    private fun startComposeOverlayMemoryWatch() {
        composeOverlayWatchJob?.cancel()
        composeOverlayWatchJob =
            scope.launch {
                while (isActive) {
                    val need = overlayNeedsComposition()
                    if (need) {
                        ensureComposeOverlay()
                        delay(250)
                    } else {
                        delay(750)
                        if (!overlayNeedsComposition()) {
                            parkComposeOverlay()
                        }
                        delay(500)
                    }
                }
            }
    }

    private fun startFetchingOverlay() {
        // Resets progress, removes any queued snapshot and posts one new run.
        fetchOverlayStartMs = System.currentTimeMillis()
        _fetchingProgressPercent.value = 0
        positionUpdateHandler.removeCallbacks(fetchProgressRunnable)
        positionUpdateHandler.post(fetchProgressRunnable)
    }

    // Re-arms the heartbeat; the first tick runs 30 s from now.
    private fun startOffAirAudioSeenHeartbeatIfNeeded() {
        // Live only. Removes any queued tick, installs a fresh callback and posts it 30 s out.
        if (!playbackIsLive) return
        val heartbeat = offAirAudioSeenHeartbeat
        val tick = { offAirAudioSeenHeartbeatTick() }
        heartbeat.posted = false
        heartbeat.handler.removeCallbacks(heartbeat.postTask)
        heartbeat.callback = tick
        heartbeat.posted = true
        heartbeat.handler.postDelayed(heartbeat.postTask, 30_000L)
    }

    private fun startOffAirSlateDetector() {
        // Live only; creates the detector if needed and starts it for the current stream.
        if (!playbackIsLive) return
        ensureOffAirSlateDetector().start(streamId, streamName)
    }

    internal fun startPlayback(holder: SurfaceHolder) {
        // Returns quietly without a non-blank URL. Before starting, vod, episode and xxx with no
        // explicit start and a position of 0 resume from saved progress; PlaybackStarter then runs
        // on the main thread.
        if (isVodPlayback()) {
            streamFaultSuppressStore
        }
        val url = streamUrl ?: return
        // Nothing to play without a usable URL.
        if (url.isBlank()) return
        logPlayUrlDiagnostic("startPlayback", url)
        reportPlayUrlUsed("fullscreen_prepare", "PlayerActivity.startPlayback")

        scope.launch {
            // Without an explicit start position, resume VOD-like content from saved watch progress.
            val isVodType = streamType.equals("vod", ignoreCase = true)
            val isEpisodeType = streamType.equals("episode", ignoreCase = true)
            val isAdultType = streamType.equals("xxx", ignoreCase = true)
            if (!startPositionExplicitInIntent &&
                startPosition == 0L &&
                (isVodType || isEpisodeType || isAdultType)
            ) {
                val saved =
                    watchProgressRepository.resolveProgress(
                        streamType,
                        streamId,
                        tmdbId,
                        seasonNumber,
                        episodeNumber,
                    )
                if (saved > 0L) {
                    startPosition = saved
                    Log.i(TAG, "RESUME FALLBACK: restored position=${saved}ms from repository")
                }
            }
            withContext(Dispatchers.Main) {
                PlaybackStarter(this@PlayerActivity, holder, url).run()
            }
        }
    }

    /**
     * Builds and prepares the engine for a resolved URL. Order: timeshift prompt, preparing
     * overlay, handoff and mini-preview release, engine acquisition and attachment, session
     * telemetry, prepare, deferred resume, bookmark, session persist, live history, polling and
     * overlay. An exception goes to the calm retune UI on live, or to a sanitised content fault on
     * VOD.
     */
    internal fun startPlaybackWithResolvedPosition(holder: android.view.SurfaceHolder, url: String) {
        try {
            val effectivePlayUrl = applyLiveHlsPlayUrl(url)
            armPressPlayToStartIfNeeded(effectivePlayUrl)
            // Read once here; the live-only steps further down use this value.
            val isLive = playbackIsLive
            // #region agent log
            agentLog(
                hypothesisId = "H1",
                location = "PlayerActivity.kt:startPlayback",
                message = "live playback entry",
                data = buildString {
                    append("\"streamType\":\"$streamType\",")
                    append("\"streamId\":\"${streamId.takeLast(12)}\",")
                    append("\"isLive\":$isLive,")
                    append("\"timeshift\":$liveHlsTimeshift,")
                    append("\"dvrEnabled\":false,")
                    append("\"urlScheme\":\"${effectivePlayUrl.substringBefore(":", "")}\",")
                    append("\"isFileUrl\":${effectivePlayUrl.startsWith("file:")},")
                    append("\"surfaceValid\":${holder.surface?.isValid == true}")
                }
            )
            // #endregion

            if (isLive) liveDiskCacheLogged = false
            armPreparingOverlay("prepare")
            LivePlayHandoff.clear()
            MiniPreviewLimiter.stopAndReleaseActivePreview("fullscreen_prepare")
            val mintCode = MintPathCode.resolve(effectivePlayUrl, streamType)
            val engine = UnifiedPlayerPool.acquirePlayer(
                url = effectivePlayUrl,
                streamType = streamType,
                extension = extension,
                pathCode = mintCode
            )
            Log.i(
                "PlayerActivity",
                "Player engine: ${engine.getPlayerType()} path=/${mintCode.digit}/ player=${mintCode.playerName} liveHls=${mintCode.isLiveHls} playlistHls=${isLiveHlsPlaylist(effectivePlayUrl)} timeshift=${liveHlsTimeshift} mpvTs=${mintCode.isMpvTs} urlHas10=${UnifiedPlayerPool.isMpvPath(effectivePlayUrl)}"
            )
            wrapper = engine
            configureSurfaceForEngine(engine.getPlayerType())
            engine.addListener(this)
            engine.setVideoSurface(holder.surface)

            // Apply the last known surface size to the new engine.
            if (lastSurfaceWidth > 0 && lastSurfaceHeight > 0) {
                engine.setVideoSurfaceSize(lastSurfaceWidth, lastSurfaceHeight)
            }

            engine.set247CatalogueChannel(is247HlsTransport(effectivePlayUrl))
            Log.i("PlayerActivity", "CURRENT_STREAM_URL: $effectivePlayUrl")

            // The engine learns the VOD start position before prepare; the seek itself waits for
            // READY.
            if (startPosition > 0L && isVodPlayback()) {
                engine.setVodSessionStartPosition(startPosition)
            }

            playbackStartWallMs = System.currentTimeMillis()
            if (!playbackIsLive) {
                resetVodTelemetrySession()
                vodTele("session_start startPos=${startPosition}ms")
            } else {
                liveTeleLastBufSec = -1.0
                liveTeleRebufferOpen = false
                liveTeleRebufferCount = 0
                liveTeleRebufferStartedElapsedMs = 0L
                liveTele(
                    "session_start vc=1000280 vn=10.0.0280 Teal Drift host=${liveTeleHost()} timeshift=${liveHlsTimeshift}"
                )
            }

            // 247 HLS channels poll first and prepare afterwards; everything else prepares directly.
            if (is247HlsTransport(effectivePlayUrl)) {
                startPrepare247PollThenPrepare(engine, effectivePlayUrl)
            } else {
                prepare247PollJob?.cancel()
                // Timeshift prepares paused, waiting for the play press.
                engine.prepare(effectivePlayUrl, playWhenReady = !liveColdStartHoldPaused())
            }

            // Non-live types keep startPosition as a pending seek that onReadyAction schedules;
            // live and 247 clear it.
            if (startPosition > 0L && !streamType.equals("live", ignoreCase = true) && !streamType.equals("247", ignoreCase = true)) {
                pendingResumeSeekMs = startPosition
                adultResumeSeekRetries = 0
                Log.i("PlayerActivity", "RESUME: deferred seek to startPosition=$startPosition ms (apply on READY)")
            } else {
                pendingResumeSeekMs = 0L
                adultResumeSeekRetries = 0
            }
            Log.i("PlayerActivity", "RESUME: startPosition=$startPosition ms (${startPosition / 1000}s)")
            if (!streamType.equals("live", ignoreCase = true) && !streamType.equals("247", ignoreCase = true)) {
                // Bookmarks at position 0 on the application scope.
                applicationScope.launch(start = CoroutineStart.UNDISPATCHED) { watchProgressRepository.bookmarkContent(streamType, streamId, 0L, streamName, streamIcon, seriesId, tmdbId, seasonNumber, episodeNumber) }
            }
            persistActivePlaybackSession(startPosition)
            if (isLive) {
                recordLiveChannelWatch()
                refreshOffAirAudioSeenAndGate("playback_start")
            }
            startPositionPolling()
            markPlaybackActiveForAppGuards()
            ensureComposeOverlay()
        } catch (e: Exception) {
            Log.e("PlayerActivity", "Player init failed", e)
            if (playbackIsLive) {
                showCalmLiveRetuneUi("player_init_failed")
            } else {
                showContentFaultDialog(Companion.sanitizeErrorForDisplay(e.message), true)
            }
        }
    }

    private fun startPositionPolling() {
        // Replaces any running poll loop.
        positionPollJob?.cancel()
        positionPollJob = scope.launch(Dispatchers.Default) {
            pollPlaybackPosition(this)
        }
    }

    /**
     * Runs the 247 poll for [url] in the background and prepares [w] from there.
     */
    internal fun startPrepare247PollThenPrepare(w: IPlayer, url: String) {
        // Replaces any running 247 poll, which prepares w from IO.
        prepare247PollJob?.cancel()
        prepare247PollJob = scope.launch(Dispatchers.IO) {
            pollPrepare247(url, w)
        }
    }

    private fun startPrepareCountdownTicker() {
        // Counts down once a second while waiting; at 0 it changes the sub line and stops.
        coldStartCountdownTickerJob?.cancel()
        coldStartCountdownTickerJob = scope.launch {
            while (isActive && coldStartAwaitingStable) {
                delay(1000L)
                val n = (_coldStartCountdown.value - 1).coerceAtLeast(0)
                _coldStartCountdown.value = n
                if (n == 0) {
                    if (_prepare247Sub.value != "Still rendering — hang tight") _prepare247Sub.value = "Still rendering — hang tight"
                    break
                }
            }
        }
    }

    // ── Seek hold-to-accelerate ───────────────────────────────────────────────

    private fun startSeekHold(direction: Int /* +1 = forward, -1 = rewind */) {
        // Live without timeshift has no seek.
        if (playbackIsLive && !liveHlsTimeshift) return
        // Hold-to-scrub. Live without timeshift is ignored, as is forward without a known duration
        // outside timeshift. A hold arms after 250 ms in the same direction, and its steps grow
        // with hold time.
        val w = wrapper ?: return
        val dur = w.duration.coerceAtLeast(0L)
        // Forward scrubbing needs a known duration, except for live timeshift.
        if (direction > 0 && dur <= 0L && !liveHlsTimeshift) return

        // If continuing the same hold session, don't reset scrub state/timers.
        val sameSession = (seekHoldJob?.isActive == true)
        if (!sameSession) {
            playingBeforeSeekHold = w.isPlaying
            scrubTargetMs = _currentPosition.value
        }

        // Debounce: avoid enabling scrubbing on a simple tap.
        seekHoldPendingDirection = direction
        seekHoldJob?.cancel()
        val capturedDir = direction
        seekHoldJob = scope.launch {
            delay(250)
            if (seekHoldPendingDirection != capturedDir) return@launch

            // Enter scrubbing once we are confidently holding
            if (!seekHoldActive) {
                seekHoldActive = true
                w.setScrubbingMode(true)
            }

            _seekHoldDirection.value = capturedDir
            _seekFeedback.value = null
            val holdStart = System.currentTimeMillis()

            while (isActive && seekHoldPendingDirection == capturedDir) {
                val elapsed = System.currentTimeMillis() - holdStart
                // Step per tick: 10 s until 4 s held, 20 s until 8 s, 40 s until 12 s, then 80 s.
                // Ticks are about 120 ms apart, so the first seconds move around 80 s of content
                // per second.
                val stepMs = when {
                    elapsed >= 12_000L -> 80_000L   // 80 s
                    elapsed >= 8_000L  -> 40_000L   // 40 s
                    elapsed >= 4_000L  -> 20_000L   // 20 s
                    else               -> 10_000L   // 10 s
                }

                // Clamped at 0 and, when known, at the duration; the HUD follows every step.
                val next = (scrubTargetMs + capturedDir * stepMs).coerceAtLeast(0L)
                val clamped = if (dur > 0L) next.coerceAtMost(dur) else next
                scrubTargetMs = clamped

                // Update UI
                _currentPosition.value = clamped

                w.scrubSeekTo(clamped)
                delay(120)
            }
        }
    }

    /**
     * Opens a new viewing session: reports its start and a memory snapshot, then
     * launches the 60s viewing heartbeat and, for live streams, the 30s live-watch heartbeat.
     */
    private fun startViewingSession() {
        // Only one viewing session at a time.
        if (viewingSessionId != null) return
        // Clears the end reason and the restart counters, reports the start with the delay since
        // playback start (null when unknown) plus a memory snapshot, then starts the heartbeats.
        viewingEndReason = null

        val sessionId = java.util.UUID.randomUUID().toString()
        viewingSessionId = sessionId
        viewingStartTimeMs = System.currentTimeMillis()

        // Reset the per-session restart counters and reasons.
        journalPostWarmupRestarts = 0
        journalWarmupRestarts = 0
        journalRestartReasons.clear()

        val ctx = buildViewingContext()
        val now = System.currentTimeMillis()
        val channelStartMs = if (playbackStartWallMs > 0L) now - playbackStartWallMs else null

        streamErrorReporter.reportViewingStart(ctx, sessionId, channelStartMs)

        // Snapshot the memory state at the moment the viewing session begins.
        streamErrorReporter.reportMemorySnapshot(
            "player_start",
            mapOf("content_type" to ctx.contentType),
        )

        android.util.Log.i(
            "PlayerActivity",
            "Viewing session started: $sessionId content=$streamName",
        )

        viewingHeartbeatJob?.cancel()
        // First beat after 60 s, then every 60 s until the session id or start time is cleared;
        // the paused flag is sent as not playing.
        viewingHeartbeatJob = scope.launch {
            if (!isActive) return@launch
            delay(60_000L)
            while (true) {
                val sessionId = viewingSessionId ?: break
                val start = viewingStartTimeMs.takeIf { it != 0L } ?: break
                val uptimeMs = System.currentTimeMillis() - start
                val uptimeSec = uptimeMs / 1000
                val durMs = _currentPosition.value.toLong()
                val curMs = _duration.value.toLong()
                publishPlaybackCounters()
                streamErrorReporter.reportViewingHeartbeat(
                    buildViewingContext(),
                    sessionId,
                    uptimeSec,
                    durMs,
                    curMs,
                    0,
                    0L,
                    !(wrapper?.isPlaying ?: false),
                    journalPostWarmupRestarts,
                    journalWarmupRestarts,
                    encodeRestartReasons(),
                )
                if (!isActive) break
                delay(60_000L)
            }
        }

        // Live and 24/7 streams also record watch progress every 30s while playing.
        liveWatchHeartbeatJob?.cancel()
        // Live and 247 capture channel watch progress every 30 s while playing.
        liveWatchHeartbeatJob = if (streamType.equals("live", true) || streamType.equals("247", true)) {
            scope.launch {
                if (!isActive) return@launch
                delay(30_000L)
                while (viewingSessionId != null) {
                    if (wrapper?.isPlaying == true) {
                        channelWatchHistoryManager.currentChannelId?.let { channelWatchHistoryManager.captureLiveWatchProgress(it) }
                    }
                    if (!isActive) return@launch
                    delay(30_000L)
                }
            }
        } else null
    }

    /**
     * Polls every 5 s while the cold start is still waiting for stable playback and shows the
     * broken-VOD notice once the open failure or the backend marks the title as unplayable.
     */
    private fun startVodBrokenCountdownPoll() {
        // Replaces any running poll. Past the grace, failure summaries near the start of the file
        // mark the title broken; otherwise the content API is checked for a hide-fav flag.
        stopVodBrokenCountdownPoll()
        vodBrokenPollJob = scope.launch(Dispatchers.IO) {
            var tick = 0
            while (isActive && coldStartAwaitingStable && !vodBrokenNoticeActive) {
                delay(5000L)
                if (!coldStartAwaitingStable || vodBrokenNoticeActive || isFinishing) return@launch
                tick++
                Log.i("PlayerActivity", "VOD_BROKEN_POLL tick=$tick streamId=$streamId")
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
                    // Container problems also count only within the first 15 s.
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
                        // The poll runs on IO. The notice is presented on the main thread.
                        withContext(Dispatchers.Main) {
                            presentVodBrokenCountdownNotice(playbackError, lastVodFailureSummary)
                        }
                        return@launch
                    }
                }
                // Movies look up by tmdbId when present; episodes and xxx use streamId.
                val kind = vodBrokenKind()
                val mintId = if (kind != "episode" && kind != "xxx") {
                    tmdbId?.takeUnless { it.isBlank() } ?: streamId
                } else {
                    streamId
                }
                if (mintId.isBlank()) continue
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
                // Only hide-fav answers matter, and they raise the notice when the reason is
                // stream_unplayable or a toast is given.
                if (peek == null || !peek.hideFav) continue
                if (peek.reason == "stream_unplayable" || !peek.toast.isNullOrBlank()) {
                    Log.i("PlayerActivity", "VOD_BROKEN_POLL mint stream_unplayable kind=$kind → notice")
                    withContext(Dispatchers.Main) {
                        presentMintPeekNotice(peek, mintId)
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

    /**
     * Publishes 0 so the overlay shows no elapsed time.
     */
    internal fun stopColdStartElapsedTicker() {
        coldStartElapsedTickerJob?.cancel(null)
        coldStartElapsedTickerJob = null
        _liveColdStartElapsedMs.value = 0L
    }

    private fun stopOffAirAudioSeenHeartbeat() {
        offAirAudioSeenHeartbeat.posted = false
        offAirAudioSeenHeartbeat.handler.removeCallbacks(offAirAudioSeenHeartbeat.postTask)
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

    private fun stopSeekHold() {
        // Clearing the pending direction ends the loop. A press released inside the 250 ms
        // debounce never entered scrubbing and stops here. A real hold sets the user target to the
        // scrub point, seeks there, leaves scrubbing and resumes playback if it was playing.
        seekHoldPendingDirection = null
        _seekHoldDirection.value = null
        seekHoldJob?.cancel(null)
        seekHoldJob = null
        if (!seekHoldActive) return
        seekHoldActive = false
        lastSeekHoldEndMs = System.currentTimeMillis()
        userSeekTargetMs = scrubTargetMs
        userSeekTargetSetMs = lastSeekHoldEndMs
        val player = wrapper ?: return
        player.scrubSeekTo(scrubTargetMs)
        player.setScrubbingMode(false)
        if (playingBeforeSeekHold && !player.isPlaying) {
            android.util.Log.i("PlayerActivity", "SEEK_HOLD end — resuming playback at ${scrubTargetMs}ms")
            player.play()
        }
    }

    private fun switchToChannel(direction: Int) {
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
        // Pauses, requests the target mode and records it as a trial against the current mode.
        // After 3.5 s the player resumes and a 16 s verification window starts, unless finishing
        // or abandoned.
        frameRateSwitchInFlight = true
        wrapper?.pause()
        val window = window
        val layoutParams = window.attributes
        layoutParams.preferredDisplayModeId = target.modeId
        window.attributes = layoutParams
        frameRateMatchApplied = true
        frameRateMatchedHz = target.refreshRate
        frameRateLastAppliedFps = fps
        frameRateRevertModeId = current.modeId
        frameRateTrialModeId = target.modeId
        android.util.Log.i(
            "FrameRateMatch",
            "$matchKind measured=${String.format("%.3f", fps)} → ${target.refreshRate}Hz mode=${target.modeId} was=${current.refreshRate}Hz wasMode=${current.modeId} res=$res modes=$modes reason=$reason device=${Build.MODEL} api=${Build.VERSION.SDK_INT}"
        )
        Handler(Looper.getMainLooper()).postDelayed({
            frameRateSwitchInFlight = false
            if (!isFinishing && !playbackAbandoned) {
                wrapper?.play()
                frameRateTrialDeadlineMs = SystemClock.elapsedRealtime() + 16000L
                android.util.Log.i("FrameRateMatch", "RESUMED after display mode settle kind=$matchKind — verifying")
            }
        }, 3500L)
    }

    private fun switchToEpisode(episode: EpisodeRailItem) {
        // Saves the old episode's progress when its duration is known, then resets the per-content
        // fields and flows.
        val player = wrapper
        if (player != null) {
            val position = player.currentPosition
            val duration = player.duration.coerceAtLeast(0L)
            if (duration > 0L) {
                applicationScope.launch(start = CoroutineStart.UNDISPATCHED) { watchProgressRepository.saveProgress(
                    streamType, streamId, position, duration, streamName, streamIcon, seriesId,
                    tmdbId, seasonNumber, episodeNumber
                ) }
            }
        }
        // "Show - Pilot" keeps "Show"; the new name is "Show - " plus the title, or "Show -
        // Episode 3" without a title.
        val showName = streamName.substringBefore(" - ")
        streamId = episode.episodeId
        seasonNumber = episode.seasonNumber
        episodeNumber = episode.episodeNumber
        streamName = showName + " - " + (episode.title ?: "Episode " + episode.episodeNumber)
        streamUrl = null
        startPosition = 0L
        playbackReachedReady = false
        _currentPosition.value = 0L
        _duration.value = 0L
        _isPlaying.value = false
        _isBuffering.value = false
        _isRebuffering.value = false
        _showRebufferSpinner.value = false
        _showEpisodeRail.value = false
        _showControls.value = false
        _showUpNextOverlay.value = false
        // Only the chosen episode stays current on the rail.
        _episodeRailItems.value = _episodeRailItems.value.map { item ->
            item.copy(isCurrent = item.episodeId == episode.episodeId)
        }
        applicationScope.launch(start = CoroutineStart.UNDISPATCHED) { watchProgressRepository.bookmarkContent(
            streamType, episode.episodeId, 0L, streamName, streamIcon, seriesId, tmdbId,
            episode.seasonNumber, episode.episodeNumber
        ) }
        // Intent, active session and viewing session move to the new episode before the old player
        // stops; switchingEpisode keeps that stop from starting the ended flow.
        rewritePlayerIntentForCurrentContent(0L)
        persistActivePlaybackSession(0L)
        viewingEndReason = "channel_switch"
        endViewingSession("channel_switch")
        playbackReachedReady = false
        switchingEpisode = true
        wrapper?.stopImmediately()
        rawPlayTemplate = null
        playTemplateRef = null
        playSourceKey = null
        extension = episode.extension ?: extension
        // OSP tokens are checked and the play URL resolved on IO; success and failure are both
        // handled on the main thread.
        scope.launch(Dispatchers.IO) {
            try {
                ensureOspTokensForPlay(null)
                val resolution = contentRepository.resolveEpisodePlayUrl(
                    episode.episodeId,
                    tmdbId ?: seriesId,
                    episode.seasonNumber,
                    episode.episodeNumber,
                    episode.extension ?: extension ?: "mp4"
                )
                withContext(Dispatchers.Main) {
                    ApplyEpisodeStream(this@PlayerActivity, resolution)()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    EpisodeLoadFailure(this@PlayerActivity, e, episode)()
                }
            }
        }
    }

    private fun syncOffAirDetectionGate(reason: String) {
        // When not live, the heartbeat and detector stop and the gate resets.
        if (!playbackIsLive) {
            stopOffAirAudioSeenHeartbeat()
            stopOffAirSlateDetector()
            offAirGateStreamId = null
            return
        }
        val url = streamUrl
        if (url.isNullOrBlank()) return
        startOffAirAudioSeenHeartbeatIfNeeded()
        // A URL recently seen with audio suppresses slate detection until its entry expires.
        val seenUntilByUrl = offAirAudioSeenStore.expiries
        val now = System.currentTimeMillis()
        // An unexpired entry keeps the detector off; an expired one is removed and detection goes
        // ahead.
        val seenUntil = seenUntilByUrl[url]
        if (seenUntil != null) {
            if (seenUntil > now) {
                if (offAirSlateDetector?.isRunning == true) {
                    stopOffAirSlateDetector()
                }
                offAirGateStreamId = null
                Log.w(
                    "OFF_AIR_SLATE_DETECT",
                    "url_seen_suppress reason=" + reason + " streamId=" + streamId
                )
                return
            }
            seenUntilByUrl.remove(url)
        }
        // Already running for this stream id, so there is nothing more to do.
        if (offAirSlateDetector?.isRunning == true && offAirGateStreamId == streamId) return
        Log.w(
            "OFF_AIR_SLATE_DETECT",
            "audio_gate_arm reason=" + reason + " streamId=" + streamId
        )
        offAirGateStreamId = streamId
        startOffAirSlateDetector()
    }

    private fun vodColdStartOpenGraceActive(): Boolean {
        // VOD only. Active for the first 60 s of a cold-start session, and also while awaiting
        // stable with no session start recorded.
        if (!isVodPlayback()) return false
        if (!coldStartAwaitingStable && liveColdStartSessionStartedMs <= 0L) return false
        return liveColdStartElapsedMs() < 60_000L
    }

    private fun vodOpenRetriesExhausted(error: PlaybackException): Boolean {
        // Never during the grace. A summary showing attempt= with 3/3 or exhausted means yes;
        // otherwise 60 s of cold start must have passed.
        if (vodColdStartOpenGraceActive()) return false
        val summary = (wrapper as? PathPlayerEngine)?.lastVodFailureSummary.orEmpty()
        if (summary.contains("attempt=", ignoreCase = true) &&
            (summary.contains("3/3") || summary.contains("exhausted", ignoreCase = true))
        ) return true
        return liveColdStartElapsedMs() >= 60_000L
    }

    private fun vodBrokenKind(): String =
        when {
            streamType.equals("episode", ignoreCase = true) ||
                streamType.equals("series", ignoreCase = true) -> "episode"
            streamType.equals("xxx", ignoreCase = true) ||
                streamType.equals("adult", ignoreCase = true) -> "xxx"
            else -> "movie"
        }

    private fun vodTele(event: String) {
        if (streamId.isBlank()) return
    }

    private fun vodBytesStillArriving(): Boolean {
        // True when a byte arrived in the last 10 s; false before any byte.
        val last = VodTransferMeter.lastByteAtMs
        if (last <= 0L) return false
        return SystemClock.elapsedRealtime() - last < 10_000L
    }

    private fun tallyRestart(reason: String) {
        // Restarts before READY or within the first minute of viewing count as warmup.
        if (!playbackReachedReady || (viewingStartTimeMs > 0L &&
            System.currentTimeMillis() - viewingStartTimeMs < 60_000L)) {
            journalWarmupRestarts++
        } else {
            journalPostWarmupRestarts++
        }
        journalRestartReasons.merge(reason, 1) { a, b -> a + b }
    }

    /**
     * Copies the player's position and duration into the HUD and closes the fetching overlay once
     * the position is past 0.
     */
    private fun updatePosition() {
        val p = wrapper ?: return
        val pos = p.currentPosition
        _currentPosition.value = pos
        _duration.value = p.duration.coerceAtLeast(0L)
        if (pos > 0L && _showFetchingOverlay.value) {
            completeFetchingOverlay()
        }
    }

    /**
     * Runs one zap at a time; the flag is cleared in finally even when no URL exists. It cancels
     * ts10 recovery and the 247 poll, notes a possible frame-rate change, and reopens the current
     * URL through the String overload on the main thread.
     */
    private fun zapAfterFeedSwap(epoch: Long) {
        // Only one zap may run at a time; a second request while one is in
        // flight is logged and skipped.
        if (uf1ZapInFlight) {
            Log.i("PlayerActivity", "UF1 zap epoch=$epoch skipped — already zapping")
            return
        }
        uf1ZapInFlight = true
        ts10RecoveryJob?.cancel()
        prepare247PollJob?.cancel()
        showSourceSwitchNotice()
        frameRateSampler?.notePossibleRateChange("uf1_zap=$epoch")
        // Reopen the current stream URL instead of requesting a new one.
        scope.launch {
            try {
                val url = streamUrl
                if (url.isNullOrBlank()) {
                    Log.e(
                        "PlayerActivity",
                        "UF1 zap epoch=$epoch aborted — no session URL to reuse",
                    )
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    zapAfterFeedSwap(url)
                }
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
     * Routes remote-control keys to the player overlay using the key mapping
     * of [PlayerHudConfig].
     */
    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        // Routing order: overlay wake-up, content fault dialog, MENU, settings modal, ended page,
        // episode rail, then the HUD action map split into key-down and key-up.
        if (!::hudConfig.isInitialized) return super.dispatchKeyEvent(event)

        // Bring up the Compose overlay on key-down of any navigation, select,
        // back, menu or media key.
        val interceptsBefore =
            event.action == android.view.KeyEvent.ACTION_DOWN &&
                when (event.keyCode) {
                    // These key codes wake the overlay on key-down, before any other routing.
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
        if (interceptsBefore) {
            ensureComposeOverlay()
        }

        val action =
            hudConfig.getActionForKey(event.keyCode)

        // While the content fault dialog is shown, Back dismisses it and every
        // other key goes to the default handling.
        if (_showContentFaultDialog.value) {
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
            // Select or play moves the page to its next step; exit leaves at once.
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
            // UP closes the rail; Back closes it and shows the controls again.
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
                    // The first press only reveals the controls.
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
                    // With the controls hidden, play/pause both reveals them and toggles playback.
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
                    if (upKey && _inTopBar.value) return true // UP in top bar = no-op
                    // DOWN from the control bar opens the episode rail for
                    // episodes that have rail items.
                    if (downKey && !_inTopBar.value && streamType == "episode") {
                        if (_episodeRailItems.value.isNotEmpty()) _showEpisodeRail.value = true
                    }
                    return true
                }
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
                else -> {}
            }
        } else if (event.action == android.view.KeyEvent.ACTION_UP) {
            when (action) {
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
                else -> {}
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Notifies PlayerEvents that playback started.
     */
    override fun onFileLoaded() {
        PlayerEvents.notifyStarted(this)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Playing counts as proof of a stable start.
        if (isPlaying) {
            completeFetchingOverlay()
            if (coldStartAwaitingStable) {
                confirmColdStartStable("is_playing")
            }
        }
        runOnUiThread {
        }
    }

    override fun onLiveWatchdogNeedsRemint(attempt: Int) {
        // Live recovery. Progressive TS reconnects on the same mint unless the last status was 403
        // or 404; live HLS after a 401 re-mints for auth; other live HLS is reported stuck and
        // re-minted. Everything else reads the channel cache's redirect code first.
        if (!playbackIsLive || isFinishing) return
        val playUrl = streamUrl ?: return
        when {
            // Progressive MPEG-TS: reconnect on the same mint unless the last HTTP status was 403/404.
            UnifiedPlayerPool.isProgressiveTsPath(playUrl) -> {
                if (lastLiveHttpStatus == 403 || lastLiveHttpStatus == 404) {
                    scheduleLiveHardRemint("watchdog_after_$lastLiveHttpStatus")
                    return
                }
                Log.i(TAG, "watchdog reconnect same mint /10/ attempt=$attempt (no /v10/channel remint)")
                liveTele("watchdog_reconnect_same_mint attempt=$attempt")
                runOnUiThread {
                    UnifiedPlayerPool.scheduleLiveResumeWatchdog(playUrl, attempt = attempt)
                }
                return
            }
            isLiveHlsPlaylist(playUrl) && lastLiveHttpStatus == 401 -> {
                scheduleLiveHlsAuthRemint("watchdog_after_401")
                return
            }
            isLiveHlsPlaylist(playUrl) && !is247HlsTransport(playUrl) -> {
                reportLiveHlsPlaylistStuck(playUrl, "watchdog_playlist_stuck", attempt)
                playbackAbandoned = false
                scheduleLiveHardRemint("watchdog_playlist_stuck")
                return
            }
        }
        scope.launch {
            val rc =
                com.drareza.data.repository.ChannelPlaybackCache.mutex.withLock {
                    com.drareza.data.repository.ChannelPlaybackCache.lastRedirectCode
                }
            // A 404 redirect invalidates the cache outside mobile builds; mobile builds hard
            // re-mint, others schedule the resume watchdog.
            if (rc == 404 && !app.core2.AppBuildConfig89.isMobileBuild89) {
                com.drareza.data.repository.ChannelPlaybackCache.mutex.withLock {
                    com.drareza.data.repository.ChannelPlaybackCache.invalidate()
                }
            }
            if (app.core2.AppBuildConfig89.isMobileBuild89) {
                playbackAbandoned = false
                scheduleLiveHardRemint("watchdog_404")
            } else {
                UnifiedPlayerPool.scheduleLiveResumeWatchdog(playUrl, attempt = attempt)
            }
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        // State changes are handled on the UI thread.
        runOnUiThread {
            onPlaybackStateChangedAction(this, state)
        }
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Stops loops and handlers, restores the display mode, saves progress while the player is
        // still set, flushes, clears the screen-on flag and ends the viewing session (app_killed
        // when no reason). The player then goes to heavy teardown, posted only if finishWithResult
        // did not already schedule it.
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
        val p = wrapper
        saveCurrentProgressSnapshot(p)
        watchProgressRepository.stopPlaybackFlushLoopAndFlushFinal()
        activityTracker.clearPlaybackState()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        stopPositionPolling()
        positionUpdateHandler.removeCallbacks(fetchProgressRunnable)
        endViewingSession(viewingEndReason ?: "app_killed")
        playerPendingTeardown = p ?: playerPendingTeardown
        wrapper = null
        if (!exitHeavyTeardownScheduled && !playerHeavyTeardownDone) {
            exitTeardownHandler.post { performHeavyPlayerTeardown("destroy") }
        }
        playbackSavesSyncCoordinator.syncAfterPlayback(applicationScope)
        com.drareza.player.PlaySessionMintStore.clear()
        super.onDestroy()
    }

    /**
     * Fault dialog first, then the ended page, otherwise exit. super is not called, so the default
     * back handling does not run.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // First back dismisses the fault dialog.
        if (_showContentFaultDialog.value) {
            dismissContentFaultDialog()
            return
        }
        if (_showEndedPage.value) {
            skipEndedPage(exitImmediately = true)
            return
        }
        exitPlayer(returnRoute)
    }

    override fun onNewIntent(intent: Intent) {
        // The new intent is stored but not parsed again.
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Updates the companion foreground flag shared by all instances.
        isForegroundResumed = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: recovery rewrites the intent before parseIntent, and the guard is armed
        // as soon as a stream type is known, so the overlay shows before the surface exists.
        super.onCreate(savedInstanceState)
        intent
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        intent
        val launchIntent = intent!!
        if (!applyActivePlaybackRecoveryToLaunchIntent(launchIntent)) {
            finish()
            return
        }
        parseIntent(launchIntent)
        (application as DrareZaApp).initializePlaybackInfra()
        imageLoader.clearMemoryCache()
        imageLoader.cancelLoaderJobs()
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
        Log.e(
            "PlayerActivity",
            "PlayerActivity onCreate streamType=$streamType streamId=$streamId seriesId=$seriesId streamUrl=${if (streamUrl.isNullOrBlank()) "null" else "set"}",
        )
        // The surface callback starts playback through surfaceCreated.
        surfaceView?.holder?.addCallback(this)
        startComposeOverlayMemoryWatch()
        // Affected devices get the 1 s decoder-responsiveness loop.
        if (MediaTekAvcGuard.isAffectedDevice(this)) {
            mtkDecoderWatchJob =
                scope.launch {
                    while (isActive) {
                        delay(1000L)
                        checkMtkDecoderResponsive()
                    }
                }
        }
        if (!streamType.isBlank()) {
            armPreparingOverlay("onCreate")
            ensureComposeOverlay()
        }
    }

    override fun onPlayerError(error: Exception) {
        // Error pipeline: ignored after a decoder hang; progressive TS sends failed QoE events;
        // VOD scrub or resume parser glitches recover in place; errors inside the VOD cold-start
        // grace schedule a re-prepare; everything else is reported, abandons loading and goes to
        // onPlayerErrorAction.
        val playbackError = error as? PlaybackException
        val errorCodeName = playbackError?.errorCodeName
        if (mtkDecoderHungHandled) {
            Log.i(
                "PlayerActivity",
                "player error after decoder hang ignored: " + (errorCodeName ?: error.message)
            )
            return
        }
        if (MediaTekAvcGuard.isAffectedDevice(this)) {
            val health = MediaTekDecoderHealth
            if (health.isHangError(error)) {
                health.markHung(this, "player_error $errorCodeName")
            }
        }
        var decoderFailure = false
        if (UnifiedPlayerPool.isProgressiveTsPath(streamUrl)) {
            // QoE reason: decoder codes give decoder, a timeout gives timeout, and any other error
            // before the first started event also counts as timeout; after that event nothing is
            // sent.
            val qoeReason = when (playbackError?.errorCode) {
                null -> null
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
                PlaybackException.ERROR_CODE_DECODING_FAILED -> "decoder"
                PlaybackException.ERROR_CODE_TIMEOUT -> "timeout"
                else -> if (!qoeStartedReported) "timeout" else null
            }
            if (qoeReason != null) {
                val reporter = playQoEReporter
                val url = streamUrl
                val generation = lastFanoutGeneration.takeIf { it > 0L }
                val reason = qoeReason.trim().lowercase(Locale.ROOT)
                if (setOf("decoder", "no_video", "timeout").contains(reason)) {
                    val key = PlayQoeClient.streamKey(url)
                    // One "failed" event per stream and reason.
                    if (key != null && reporter.reportedFailures.add("$key:$reason")) {
                        val event = JSONObject()
                        event.put("event", "failed")
                        event.put("reason", reason)
                        if (generation != null && generation > 0L) {
                            event.put("generation", generation)
                        }
                        reporter.sendEvent(event, url)
                    }
                }
            }
            // Passed as the third argument of onPlayerErrorAction, where it selects the ts10
            // decoder recovery branch on live.
            decoderFailure = qoeReason == "decoder"
        }
        val host: String? = streamUrl?.let { runCatching { URI(it).host }.getOrNull() }
        val causeChain = buildPlaybackCauseChain(error)
        if (isVodPlayback() && error is PlaybackException) {
            // Scrubbing covers an active hold and the 5 s after one; resuming covers a start
            // position or a pending resume seek.
            val scrubbing = seekHoldActive || System.currentTimeMillis() - lastSeekHoldEndMs < 5000L
            val resuming = startPosition > 0L || pendingResumeSeekMs > 0L
            // A malformed-container error right after a seek or resume is a parser glitch, not a broken stream.
            if (error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED &&
                (scrubbing || resuming) && attemptVodScrubParserRecovery()
            ) {
                val trigger = if (scrubbing) "scrub" else "resume"
                Log.w(
                    "PlayerActivity",
                    "Suppressed content_fault \u2014 VOD parser glitch after $trigger (code=${error.errorCodeName}" +
                        " pos=${_currentPosition.value}ms)"
                )
                return
            }
        }
        publishPlaybackCounters()
        val errorDetails = decoderErrorDetails(error)
        if (errorDetails.isNotEmpty()) {
            Log.e("PlayerActivity", "decoder_error $errorDetails")
        }
        // Within the grace and the first 15 s, the error schedules a re-prepare and returns
        // without abandoning.
        if (isVodPlayback() && vodColdStartOpenGraceActive() && _currentPosition.value <= 15000L) {
            val code = playbackError?.errorCodeName ?: error.javaClass.simpleName
            val elapsedMs = liveColdStartElapsedMs()
            Log.e(
                "PlayerActivity",
                "PLAYBACK_ERROR (cold-start grace) code=$code streamId=$streamId host=$host" +
                    " elapsed=${elapsedMs}ms causeChain=$causeChain"
            )
            streamUrl?.let { logPlayUrlDiagnostic("onPlayerError_cold_grace", it) }
            vodTele("cold_start_reprepare elapsed=${liveColdStartElapsedMs()}ms code=$code")
            scheduleVodColdStartRePrepare(streamUrl, code)
            return
        }
        streamErrorReporter.reportPlaybackFailureLogs(
            buildViewingContext(),
            "player_error",
            playbackError?.errorCodeName,
            errorDetails,
        )
        // Past the grace the load is abandoned before the action chooses recovery.
        abandonPlaybackLoading()
        viewingEndReason = "playback_error"
        lastLiveHttpStatus = null
        // Take the HTTP status from the first response-code failure within the first 8 causes.
        var cause: Throwable? = error
        var depth = 0
        while (cause != null && depth < 8) {
            if (cause is HttpDataSource.InvalidResponseCodeException) {
                lastLiveHttpStatus = cause.responseCode
                break
            }
            cause = cause.cause
            depth++
        }
        if (error is PlaybackException) {
            Log.e(
                "PlayerActivity",
                "PLAYBACK_ERROR code=${error.errorCodeName} (${error.errorCode}) streamType=$streamType" +
                    " streamId=$streamId host=$host causeChain=$causeChain",
                error
            )
        } else {
            Log.e(
                "PlayerActivity",
                "PLAYBACK_ERROR streamType=$streamType streamId=$streamId host=$host" +
                    " causeChain=$causeChain msg=${error.message}",
                error
            )
        }
        streamUrl?.let { logPlayUrlDiagnostic("onPlayerError", it) }
        if (isVodPlayback()) {
            val engine = wrapper as? PathPlayerEngine
            if (engine != null) {
                val summary = engine.lastVodFailureSummary
                if (summary != null) {
                    Log.e("VOD_FAIL_REASON", "streamId=$streamId host=$host | $summary")
                }
            }
            val positionSec = _currentPosition.value / 1000L
            val bufferSeconds = wrapper?.getCacheInfo()?.durationSeconds ?: 0.0
            val code = playbackError?.errorCodeName ?: error.javaClass.simpleName
            if (error is PlaybackException) {
                lastVodErrorCode = error.errorCode
                lastVodErrorName = error.errorCodeName
                lastVodErrorPosMs = _currentPosition.value
                lastVodErrorByte = null
            }
            val bufferText = String.format("%.1f", bufferSeconds)
            val summary = (wrapper as? PathPlayerEngine)?.lastVodFailureSummary ?: "?"
            vodTele("playback_error pos=${positionSec}s buffer=$bufferText code=$code summary=$summary")
        }
        runOnUiThread { onPlayerErrorAction(this, error, decoderFailure) }
    }

    /**
     * Marks READY, records the first live READY time, hides the fetching overlay, opens a viewing
     * session and runs onReadyAction on the UI thread.
     */
    override fun onReady() {
        playbackReachedReady = true
        if (playbackIsLive && liveFirstReadyElapsedMs == 0L) {
            liveFirstReadyElapsedMs = SystemClock.elapsedRealtime()
        }
        completeFetchingOverlay()
        startViewingSession()
        runOnUiThread { onReadyAction(this) }
    }

    override fun onRenderedFirstFrame() {
        // The first frame clears the hang record on affected devices and confirms the cold start.
        if (MediaTekAvcGuard.isAffectedDevice(this)) {
            MediaTekDecoderHealth.markRecovered(this)
        }
        if (coldStartAwaitingStable) {
            confirmColdStartStable("first_frame")
        }
        if (playbackIsLive) {
            refreshOffAirAudioSeenAndGate("first_frame")
        }
        scheduleDeferredEpisodeRailPrefetch()
        // Once per player on progressive TS: sends started with the time to first frame when
        // known, has_video true and has_audio from the track list, then refreshes the fanout
        // generation.
        if (!qoeStartedReported && UnifiedPlayerPool.isProgressiveTsPath(streamUrl)) {
            qoeStartedReported = true
            val ttffMs = (wrapper as? PathPlayerEngine)?.metrics?.timeToFirstFrameMs
            val player = wrapper
            val (hasVideo, hasAudio) = if (player != null) {
                true to player.audioTracks.isNotEmpty()
            } else {
                true to false
            }
            val reporter = playQoEReporter
            val url = streamUrl
            val key = PlayQoeClient.streamKey(url)
            // One "started" event per stream.
            if (key != null && reporter.reportedStarts.add(key)) {
                val event = JSONObject()
                event.put("event", "started")
                if (ttffMs != null) {
                    event.put("ttff_ms", ttffMs)
                }
                event.put("has_video", hasVideo)
                event.put("has_audio", hasAudio)
                reporter.sendEvent(event, url)
            }
            scope.launch { refreshFanoutGeneration(streamUrl.orEmpty()) }
        }
        if (_uf1Switching.value) {
            _uf1Switching.value = false
        }
    }

    public override fun onResume() {
        super.onResume()
        isForegroundResumed = true
    }

    /**
     * Leaving without finishing, as on a home press, ends the player: progress is saved and
     * completion marked for non-live types, live and 247 stop and record the watch end, and
     * finishWithResult runs.
     */
    public override fun onStop() {
        super.onStop()
        if (!isFinishing) {
            if (viewingEndReason == null) {
                viewingEndReason = "home_press"
            }
            val player = wrapper
            if (player != null && !streamType.equals("live", ignoreCase = true) &&
                !streamType.equals("247", ignoreCase = true)
            ) {
                val currentPosition = player.currentPosition
                val duration = player.duration.coerceAtLeast(0L)
                if (currentPosition > 0L && (duration > 0L || streamType.equals("xxx", ignoreCase = true))) {
                    applicationScope.launch(start = CoroutineStart.UNDISPATCHED) { watchProgressRepository.saveProgress(
                        streamType, streamId, currentPosition, duration, streamName, streamIcon, seriesId,
                        tmdbId, seasonNumber, episodeNumber
                    ) }
                    if (WatchedManager.isCompleted(currentPosition, duration)) {
                        val mediaType = when (streamType.lowercase(Locale.ROOT)) {
                            "episode" -> MediaType.EPISODE
                            "vod", "movie" -> MediaType.MOVIE
                            else -> MediaType.MOVIE
                        }
                        scope.launch {
                            watchedManager.markWatched(streamId, mediaType)
                        }
                    }
                }
            }
            if (player != null && (streamType.equals("live", ignoreCase = true) ||
                    streamType.equals("247", ignoreCase = true))
            ) {
                player.stopImmediately()
                val historyManager = channelWatchHistoryManager
                val channelId = historyManager.currentChannelId
                if (channelId != null) {
                    historyManager.scope.launch { historyManager.recordWatchEnd(channelId) }
                }
            }
            finishWithResult(RESULT_OK)
        }
    }

    override fun onSubtitleTextUpdated(text: String?) {
        runOnUiThread { onSubtitleTextUpdatedAction(text, this) }
    }

    override fun onTracksChanged() {
        runOnUiThread { onTracksChangedAction(this) }
    }

    override fun onUf1SwapMarkerDetected(epoch: Long, reason: Int) {
        // Live only; invalid reasons and repeated epochs are ignored. The epoch is recorded before
        // the URL checks, so an awaiting ts10 recovery sees the change. Progressive TS paths zap
        // unless a recovery is already scheduled.
        if (playbackIsLive && !isFinishing) {
            if (!Uf1Wire.isValidReason(reason)) {
                Log.w("PlayerActivity", "UF1 ignore epoch=$epoch reason=$reason \u2014 not Lumen feed-swap")
                return
            }
            if (epoch == lastUf1Epoch) {
                return
            }
            lastUf1Epoch = epoch
            val url = streamUrl ?: return
            if (!UnifiedPlayerPool.isProgressiveTsPath(url)) {
                return
            }
            if (ts10DecoderRecoveryScheduled) {
                Log.i("PlayerActivity", "UF1 swap marker epoch=$epoch reason=$reason \u2192 satisfies in-flight recovery")
                return
            }
            Log.i("PlayerActivity", "UF1 swap marker epoch=$epoch reason=$reason \u2192 zap onto the new feed")
            liveTele("uf1_zap epoch=$epoch reason=$reason")
            zapAfterFeedSwap(epoch)
        }
    }

    override fun onVideoAspectChanged(aspect: Double) {
        runOnUiThread {
            // Non-positive aspect ratios are ignored.
            if (aspect <= 0.0) return@runOnUiThread
            onVideoAspectChangedAction(this, aspect)
        }
    }

    override fun onVodSeekAbandoned(reason: String) {
        runOnUiThread { onVodSeekAbandonedAction(this, reason) }
    }

    fun configureSurfaceForEngine(@Suppress("UNUSED_PARAMETER") playerType: PlayerType?) {
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Live types first try a matching handoff, then an active mini-preview for this stream.
        // Otherwise a placeholder-free URL for a type other than vod or episode starts directly,
        // and everything else resolves first.
        Log.e(TAG, "surfaceCreated streamUrl=${if (streamUrl.isNullOrBlank()) "null" else "set"}")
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
                        isLive = playbackIsLive,
                        rawIsLiveLog = rawIsLiveLog.orEmpty(),
                        player = player,
                    ),
                )
                return
            }
        }
        val needsResolve = !streamUrl.isNullOrBlank() &&
            (streamUrl?.contains("{osp", ignoreCase = true) == true ||
                streamType.equals("episode", ignoreCase = true))
        val url = streamUrl
        if (!url.isNullOrBlank() && !needsResolve &&
            !streamType.equals("vod", ignoreCase = true) &&
            !streamType.equals("episode", ignoreCase = true)
        ) {
            startPlayback(holder)
        } else {
            // Resolution (movie, episode, live, 24/7, adult) and the start on this surface.
            scope.launch { resolveStreamUrlAndStart(holder) }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The size is kept for players created later.
        lastSurfaceWidth = width
        lastSurfaceHeight = height
        // #region agent log
        run {
            val surfaceValid = holder.surface?.isValid ?: false
            val isPlaying = wrapper?.isPlaying
            val state = wrapper?.playbackState
            agentLog("H4", "PlayerActivity.kt:surfaceChanged", "surface changed",
                "\"width\":$width,\"height\":$height,\"surfaceValid\":$surfaceValid,\"isPlaying\":$isPlaying,\"state\":$state")
        }
        // #endregion
        wrapper?.setVideoSurfaceSize(width, height)
    }

    /**
     * On affected devices non-VOD engines are released along with the surface; otherwise the
     * surface is detached and the player kept.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // #region agent log
        run {
            val isPlaying = wrapper?.isPlaying
            val state = wrapper?.playbackState
            val posMs = wrapper?.currentPosition
            val bufMs = wrapper?.bufferedPosition
            agentLog("H4", "PlayerActivity.kt:surfaceDestroyed", "surface destroyed",
                "\"isPlaying\":$isPlaying,\"state\":$state,\"posMs\":$posMs,\"bufferedMs\":$bufMs")
        }
        // #endregion
        if (!isVodPlayback() && MediaTekAvcGuard.isAffectedDevice(this)) {
            releaseEngineForMtkTeardown("surface_destroyed")
            return
        }
        wrapper?.setVideoSurface(null)
    }

    /** No-op debug logging hook. */
    @Suppress("UNUSED_PARAMETER")
    private fun agentLog(hypothesisId: String, location: String, message: String, data: String) {
    }

    fun is247HlsTransport(@Suppress("UNUSED_PARAMETER") url: String?): Boolean = false

    override fun onPositionDiscontinuity() {}

    /**
     * Holds the state-change, error and UI actions as lambdas that take the activity, plus the
     * resume-seek helper and the shared foreground flag.
     */
    companion object {
        private const val TAG = "PlayerActivity"

        private const val STREAM_TYPE_EPISODE = "episode"

        /**
         * Ignored once playback is abandoned. BUFFERING after READY counts as rebuffering and
         * opens the VOD, QoE and live stall records; READY closes them and clears the switch
         * flags; ENDED chooses between suppression, live, load failure, episode end and VOD end.
         */
        private val onPlaybackStateChangedAction: (PlayerActivity, Int) -> Unit = { activity, playbackState ->
            if (!activity.playbackAbandoned) {
                activity._isPlaying.value = activity.wrapper?.isPlaying ?: false

                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        activity._isBuffering.value = true
                        if (activity.playbackReachedReady) {
                            activity._isRebuffering.value = true
                            activity.noteVodRebufferStart()
                            // VOD stall QoE: anchor start; only posted on READY when the stall lasted at least 3s.
                            if (UnifiedPlayerPool.isProgressiveTsPath(activity.streamUrl) &&
                                activity.stallBufferingStartedElapsedMs == 0L) {
                                activity.stallBufferingStartedElapsedMs = SystemClock.elapsedRealtime()
                            }
                            // Live telemetry: one rebuffer_start per open rebuffer (deduped via liveTeleRebufferOpen).
                            if (activity.playbackIsLive && !activity.liveTeleRebufferOpen) {
                                activity.liveTeleRebufferOpen = true
                                activity.liveTeleRebufferCount++
                                activity.liveTeleRebufferStartedElapsedMs = SystemClock.elapsedRealtime()
                                val buf = "%.1f".format(activity.currentBufferAheadSec())
                                activity.liveTele(
                                    "rebuffer_start n=${activity.liveTeleRebufferCount} " +
                                        "buf=$buf sessAge=${activity.liveTeleSessionAgeSec()}s " +
                                        "host=${activity.liveTeleHost()} " +
                                        "vc=1000280"
                                )
                            }
                        }
                    }

                    Player.STATE_READY -> {
                        if (activity.stallBufferingStartedElapsedMs > 0L &&
                            UnifiedPlayerPool.isProgressiveTsPath(activity.streamUrl)) {
                            val stallMs = SystemClock.elapsedRealtime() - activity.stallBufferingStartedElapsedMs
                            activity.stallBufferingStartedElapsedMs = 0L
                            // A 4200 ms stall posts a stalled event with that duration; a 2500 ms
                            // stall posts nothing.
                            if (stallMs >= 3000L) {
                                val reporter = activity.playQoEReporter
                                val url = activity.streamUrl
                                if (stallMs >= 3000L) {
                                    val payload = JSONObject()
                                    payload.put("event", "stalled")
                                    payload.put("duration_ms", stallMs)
                                    reporter.postEvent(payload, url)
                                }
                            }
                        }
                        if (activity.playbackIsLive && activity.liveTeleRebufferOpen) {
                            val durMs = if (activity.liveTeleRebufferStartedElapsedMs > 0L) {
                                SystemClock.elapsedRealtime() - activity.liveTeleRebufferStartedElapsedMs
                            } else {
                                0L
                            }
                            activity.liveTeleRebufferOpen = false
                            activity.liveTeleRebufferStartedElapsedMs = 0L
                            val count = activity.liveTeleRebufferCount
                            val buf = "%.1f".format(activity.currentBufferAheadSec())
                            activity.liveTele(
                                "rebuffer_end n=$count durMs=$durMs buf=$buf " +
                                    "sessAge=${activity.liveTeleSessionAgeSec()}s host=${activity.liveTeleHost()}"
                            )
                        }
                        activity._isBuffering.value = false
                        activity._isRebuffering.value = false
                        activity._showRebufferSpinner.value = false
                        activity.noteVodRebufferEnd()

                        // Reset switching flags (handles both episode and channel switches)
                        activity.switchingEpisode = false
                        activity.switchingChannel = false
                        activity.handlingNaturalEnd = false
                        activity.completeFetchingOverlay()
                    }

                    Player.STATE_ENDED -> {
                        // Suppression comes first, then live, then ending before READY, then the
                        // stream type.
                        if (activity.switchingEpisode || activity.switchingChannel || activity.handlingNaturalEnd) {
                            Log.i(TAG, "STATE_ENDED suppressed during ${when { activity.switchingEpisode -> "episode"; activity.switchingChannel -> "channel"; else -> "natural-end" }} switch")
                        } else if (activity.playbackIsLive) {
                            // Live streams are reconnected by the supervisor; no "ended" page.
                            Log.w(
                                TAG,
                                "STATE_ENDED live — supervisor reconnect (reachedReady=${activity.playbackReachedReady}); no retune UI",
                            )
                        } else if (!activity.playbackReachedReady) {
                            activity.viewingEndReason = "error"
                            Log.w(TAG, "STATE_ENDED before READY — silent retune/exit")
                            activity.showContentFaultDialog(
                                errorMessage = "Stream couldn't be loaded. Please try again.",
                            )
                        } else {
                            when {
                                activity.streamType.equals(STREAM_TYPE_EPISODE, ignoreCase = true) -> {
                                    if (activity.viewingEndReason == null) activity.viewingEndReason = "finished"
                                    activity.handleEpisodeNaturalEnd()
                                }

                                activity.isVodPlayback() -> {
                                    if (activity.viewingEndReason == null) activity.viewingEndReason = "finished"
                                    Log.i(TAG, "VOD ended (streamType=${activity.streamType}), Ended page → ${activity.returnRoute ?: "home"}")
                                    activity.showEndedPage(EndedPageKind.EXIT)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * VOD: a hard open failure shows the broken notice, and anything else exits through the
         * content fault path with a detail string. Live: loading resumes, polling restarts and
         * recovery is chosen by failure kind.
         */
        private val onPlayerErrorAction: (PlayerActivity, Exception, Boolean) -> Unit = { activity, error, isHttpError ->
            if (activity.isVodPlayback()) {
                val wrapperSummary = (activity.wrapper as? PathPlayerEngine)?.lastVodFailureSummary
                val detail = wrapperSummary ?: (error as? PlaybackException)
                    ?.let { "${it.errorCodeName} (${it.errorCode})" }
                    ?: (error.message ?: "Playback error")
                if (!activity.isFinishing && activity.isHardVodOpenFailure(error)) {
                    val title = activity.vodBrokenReporter.toastForTitle(activity.streamName)
                    val code = (error as? PlaybackException)?.errorCodeName ?: error::class.java.simpleName
                    activity.presentVodBrokenNoticeAndExit(
                        message = title,
                        reason = "playback_failed",
                        errorCode = code,
                        errorSummary = detail,
                        report = true,
                    )
                } else {
                    activity.showContentFaultDialog(detail)
                }
            } else if (activity.playbackIsLive) {
                activity.playbackAbandoned = false

                activity.startPositionPolling()
                val exc = error as? PlaybackException
                val name = exc?.errorCodeName ?: error.javaClass.simpleName

                activity.lastLiveErrorName = name
                activity.liveTele("player_error cause=$name")
                if (isHttpError) {
                    activity._showLiveRetune.value = false
                    // ts10 decoder failure: one same-mint reconnect after the swap completes, then hold.
                    if (!activity.ts10DecoderRecoveryConsumed &&
                        !activity.ts10DecoderRecoveryScheduled
                    ) {
                        Log.i(TAG, "ts10 decoder fail → await swap-complete/UF1 then same-mint reconnect baselineGen=${activity.lastFanoutGeneration}")
                        activity.scheduleTs10SwapRemint(
                            reason = "decoder_fail",
                            delayMs = 0L,
                            force = false,
                            awaitSwapComplete = true,
                        )
                    } else {
                        Log.i(TAG, "ts10 decoder fail → hold (recovery already used or scheduled)")
                        activity._uf1Switching.value = false
                        activity.clearLiveRecoverySpinner()
                    }
                } else {
                    // 247 reprepares on the same mint, 403/404 and HLS 401 hard re-mint, other
                    // progressive TS errors force a same-mint reconnect, and the rest go to the
                    // watchdog.
                    val is247Hls = activity.is247HlsTransport(activity.streamUrl)
                    if (is247Hls) {
                        activity.liveTele("247_episode_reprepare cause=$name")
                        Log.i(TAG, "247 episode error → reprepare same mint (no remint) cause=$name")
                        activity._showLiveRetune.value = false
                        activity.raiseLiveRecoverySpinner()
                        activity.onLiveWatchdogNeedsRemint(attempt = 0)
                    } else if (activity.isDeadMintHttpError(error)) {
                        activity.playbackAbandoned = false
                        activity.scheduleLiveHardRemint("player_error_${activity.lastLiveHttpStatus ?: 403}")
                    } else if (activity.isLiveHlsAuthHttpError(error)) {
                        // HLS auth failure: hard remint.
                        activity.playbackAbandoned = false
                        activity.scheduleLiveHardRemint("player_error_401")
                    } else {
                        activity._showLiveRetune.value = false
                        activity.raiseLiveRecoverySpinner()
                        if (UnifiedPlayerPool.isProgressiveTsPath(activity.streamUrl)) {
                            activity.scheduleTs10SwapRemint(
                                reason = "player_error",
                                delayMs = 0L,
                                force = true,
                                awaitSwapComplete = false,
                            )
                        } else {
                            activity.onLiveWatchdogNeedsRemint(attempt = 0)
                        }
                    }
                }
            }
        }

        /**
         * Live clears the retune prompt and spinner; VOD with a pending resume schedules the
         * deferred seek; then the flows are refreshed and the frame-rate sampler attached.
         */
        private val onReadyAction: (PlayerActivity) -> Unit = { activity ->
            if (activity.playbackIsLive) {
                activity._showLiveRetune.value = false
                activity.clearLiveRecoverySpinner()
            }
            // Apply the pending resume seek only once the player is ready.
            if (activity.wrapper != null && activity.pendingResumeSeekMs > 0L && activity.isVodPlayback()) {
                val seekMs = activity.pendingResumeSeekMs
                activity.scheduleDeferredResumeSeek(seekMs)
            }
            activity._isPlaying.value = activity.wrapper?.isPlaying ?: false
            activity._duration.value = activity.wrapper?.let { it.duration.coerceAtLeast(0L) } ?: 0L
            activity._isBuffering.value = false
            activity._isRebuffering.value = false
            activity._showRebufferSpinner.value = false

            activity.ensureFrameRateSamplerAttached()
        }

        /**
         * Blank text hides the subtitle view.
         */
        private val onSubtitleTextUpdatedAction: (String?, PlayerActivity) -> Unit = { text, activity ->
            if (text.isNullOrBlank()) {
                activity.subtitleOverlay?.visibility = View.GONE
            } else {
                activity.subtitleOverlay?.text = text
                activity.subtitleOverlay?.visibility = View.VISIBLE
            }
        }

        /**
         * Refreshes the track flows and applies the saved subtitle preference once per stream id:
         * track 0 when enabled by default, -1 otherwise.
         */
        private val onTracksChangedAction: (PlayerActivity) -> Unit = { activity ->
            val wrapper = activity.wrapper
            if (wrapper != null) {
                activity._hasSubtitles.value = wrapper.hasSubtitles()
                activity._hasMultipleAudioTracks.value = wrapper.hasMultipleAudioTracks()
                activity._currentAudioTrackName.value = wrapper.selectedAudioTrackName

                val sid = activity.streamId
                val shouldApplyPreference = wrapper.hasSubtitles() &&
                    activity.subtitlePreferenceAppliedForStreamId != sid
                if (shouldApplyPreference) {
                    activity.subtitlePreferenceAppliedForStreamId = sid
                    if (SubtitlePrefs.isEnabledByDefault(activity)) {
                        activity.wrapper?.setSubtitleTrack(0)
                        Log.i(TAG, "subtitles ON per preference streamId=$sid")
                    } else {
                        // IPlayer contract: index -1 = "off".
                        activity.wrapper?.setSubtitleTrack(-1)
                        Log.i(TAG, "subtitles OFF per preference streamId=$sid")
                    }
                }
                activity._isSubtitleEnabled.value = wrapper.isSubtitleEnabled

                activity.refreshOffAirAudioSeenAndGate("tracks_changed")
            }
        }

        /**
         * Letterboxes the surface inside its parent. For a 1920x1080 parent (1.778), a 2.39 video
         * fits the width at 1920x803, and a 4:3 video fits the height at about 1440x1080. The
         * engine then gets the new size.
         */
        private val onVideoAspectChangedAction: (PlayerActivity, Double) -> Unit = { activity, aspectRatio ->
            val surfaceView = activity.surfaceView
            if (surfaceView == null) {
                // No surface: nothing to resize.
            } else {
                val parent = surfaceView.parent as? ViewGroup
                if (parent == null) {
                    // View not attached to a parent yet.
                } else {
                    val parentWidth = parent.width
                    val parentHeight = parent.height
                    if (parentWidth <= 0 || parentHeight <= 0 || aspectRatio <= 0.0) {
                        // Layout not measured yet or no valid aspect.
                    } else {
                        val parentRatio = parentWidth.toDouble() / parentHeight.toDouble()
                        val (targetW, targetH) = if (aspectRatio > parentRatio) {
                            // Video wider than parent — fit to width.
                            parentWidth to (parentWidth / aspectRatio).toInt()
                        } else {
                            // Video taller than parent — fit to height.
                            (parentHeight * aspectRatio).toInt() to parentHeight
                        }
                        val lp = surfaceView.layoutParams as FrameLayout.LayoutParams
                        lp.width = targetW
                        lp.height = targetH
                        lp.gravity = Gravity.CENTER
                        surfaceView.layoutParams = lp
                        Log.i(
                            TAG,
                            "SurfaceView resized: ${targetW}x$targetH for aspect=${"%.4f".format(aspectRatio)} (screen=${parentWidth}x$parentHeight)",
                        )
                        activity.wrapper?.setVideoSurfaceSize(targetW, targetH)
                    }
                }
            }
        }

        /**
         * xxx titles with a start position retry the resume up to 3 times, with delays of 2400,
         * 3600 and 4800 ms; any other case, or a fourth abandon, restarts from 0.
         */
        private val onVodSeekAbandonedAction: (PlayerActivity, String) -> Unit = { activity, reason ->
            if (activity.streamType.equals("xxx", ignoreCase = true) && activity.startPosition > 0L && activity.adultResumeSeekRetries < 3) {
                activity.adultResumeSeekRetries++
                Log.w(
                    TAG,
                    "Adult resume seek abandoned — retry ${activity.adultResumeSeekRetries}/3 " +
                        "($reason) target=${activity.startPosition}ms",
                )
                activity.pendingResumeSeekMs = activity.startPosition
                val delayMs = 1_200L * (activity.adultResumeSeekRetries + 1).toLong()
                activity.scheduleDeferredResumeSeek(activity.pendingResumeSeekMs, delayMs)
            } else {
                Log.w(TAG, "VOD seek abandoned — restarting from 0 ($reason)")
                activity.cancelDeferredResumeSeek()
                activity.pendingResumeSeekMs = 0L
                activity.startPosition = 0L
                activity.userSeekTargetMs = null
                activity._currentPosition.value = 0L
            }
        }

        /** Maps raw engine/network error text to a user-facing message. */
        fun sanitizeErrorForDisplay(message: String?): String {
            // Network stack messages become the network-changed text, other ERR_ messages a
            // generic connection text, and a blank message a retry text; anything else is shown as
            // is. The order matters because ERR_NETWORK_CHANGED also contains ERR_.
            if (message.isNullOrBlank()) {
                return "Something went wrong. Please try again."
            }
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
            return message
        }

        /**
         * Companion-level, so every instance shares it; onResume and onPause set it.
         */
        @Volatile
        private var isForegroundResumed: Boolean = false

        fun isForegroundResumed(): Boolean = isForegroundResumed

        /**
         * Clears the runnable slot first. Without a player the pending seek stays recorded;
         * otherwise it is cleared and the position published as the user target before seeking.
         */
        private fun applyDeferredResumeSeek(activity: PlayerActivity, resumeMs: Long, delayMs: Long) {
            activity.resumeSeekRunnable = null
            if (activity.isFinishing) return
            val player = activity.wrapper
            if (player == null) {
                return
            }
            activity.pendingResumeSeekMs = 0L
            Log.i(TAG, "RESUME: applying deferred seek to ${resumeMs}ms (after ${delayMs}ms settle)")
            activity.userSeekTargetMs = resumeMs
            activity.userSeekTargetSetMs = System.currentTimeMillis()
            activity._currentPosition.value = resumeMs
            player.seekTo(resumeMs)
        }

        // ── SEEK & COLD START ────────────────────────────────────────────────────
        private const val VOD_COLD_START_REPREPARE_DELAY_MS = 5_000L
    }
}
