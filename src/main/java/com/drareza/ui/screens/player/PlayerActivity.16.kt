package com.drareza.ui.screens.player

import android.util.Log
import android.view.SurfaceHolder
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    @Volatile private var handlingNaturalEnd = false

    /** Local fault latch so a content fault is reported once. */
    @Volatile private var contentFaultReported = false


    private var wrapper: IPlayer? = null
    /** True while a cold start is warming up. */
    @Volatile private var coldStartWarmupInProgress = false
    /** True while a cold start waits for stable playback. */
    @Volatile private var coldStartAwaitingStable = false
    /** Whether the cold-start guard is armed. */
    @Volatile private var coldStartGuardArmed = false
    private var streamName: String = ""

    private var lastTapSeekAcceptedMs = 0L
    private var tapSeekBurstCount = 0
    private var tapSeekBurstWindowStartMs = 0L

    private var seasonNumber: Int? = null

    private var episodeNumber: Int? = null

    private var returnRoute: String? = null
    private var sourceSwitchNoticeJob: Job? = null

    private val scope: CoroutineScope = MainScope()
    private val _showControls = MutableStateFlow(false)
    private val _sourceSwitchNotice = MutableStateFlow(false)
    private val _showEpisodeRail = MutableStateFlow(false)
    private val _upNextEpisode = MutableStateFlow<EpisodeRailItem?>(null)
    private val _showUpNextOverlay = MutableStateFlow(false)
    private val _showEndedPage = MutableStateFlow(false)
    private val _endedPageKind = MutableStateFlow(EndedPageKind.EXIT)
    private val _endedCountdown = MutableStateFlow(0)
    private val _showLiveRetune = MutableStateFlow(false)
    private val _showStreamIsCold = MutableStateFlow(false)
    private val _coldStartCountdown = MutableStateFlow(0)
    private val _upNextCountdown = MutableStateFlow(0)

    /** Rejects ghost tap seeks: taps under 600 ms apart, or more than two within a 4 s window. */
    private fun shouldAcceptTapSeek(deltaMs: Long): Boolean {
        val now = System.currentTimeMillis()
        val lastMs = lastTapSeekAcceptedMs
        val interval = now - lastMs
        // The lastMs > 0 check lets the very first tap skip the interval test.
        val isGhostInt = lastMs > 0L && interval < 600L
        if (isGhostInt) {
            Log.w("PlayerActivity", "SEEK_GHOST_SUPPRESS reason=interval intervalMs=$interval delta=$deltaMs")
            vodTele("seek_suppressed reason=interval intervalMs=$interval delta=$deltaMs")
            return false
        }
        // A new 4 s burst window opens on the first counted tap, or once the current window is
        // more than 4000 ms old. For example, taps at 0, 700 and 1400 ms give counts 1, 2 and 3,
        // so the third is rejected. A tap at 4100 ms opens a new window and is accepted.
        if (tapSeekBurstCount == 0 || now - tapSeekBurstWindowStartMs > 4000L) {
            tapSeekBurstWindowStartMs = now
            tapSeekBurstCount = 0
        }
        // The count also rises for taps that are then rejected as a burst, so repeated taps keep
        // being rejected until the window expires.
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
    private fun showCalmLiveRetuneUi(reason: String) {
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
    private fun showContentFaultDialog(errorMessage: String, reportToServer: Boolean = true) {
        // The latch is set even when reportToServer is false, so a later fault in this activity is
        // never reported. Stopping and exiting still run on every call.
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
        // If stop throws, pause is the fallback so playback does not keep running behind the exit.
        try {
            wrapper?.stop()
        } catch (e: Exception) {
            Log.w("PlayerActivity", "stop after content fault failed", e)
            wrapper?.pause()
        }
        Log.i("PlayerActivity", "content_fault silent_exit msg=$errorMessage")
        // exitPlayer is posted to the UI thread because this path may be reached from a non-UI
        // thread.
        runOnUiThread {
            exitPlayer("home")
        }
    }

    enum class EndedPageKind { EXIT, UP_NEXT }

    // --- Unified Ended / Up Next overlay (one countdown, one card) ---
    private var endedPageJob: Job? = null

    private fun showSourceSwitchNotice() {
        // Source switches recover silently; the notice stays hidden.
        sourceSwitchNoticeJob?.cancel()
        _sourceSwitchNotice.value = false
        Log.i("PlayerActivity", "UF1/source switch — notice suppressed (silent recovery)")
    }

    /** Tells the user the screen limit was reached, then ends playback without reporting a fault. */
    private fun showTooManyScreens() {
        Toast.makeText(
            applicationContext,
            "Too many screens in use on this account. Stop playing on another device, then try again.",
            Toast.LENGTH_LONG,
        ).show()
        // Passes reportToServer = false so the screen limit is not reported as a content fault. It
        // still sets the fault latch.
        showContentFaultDialog("too_many_screens", reportToServer = false)
    }

    private fun skipEndedPage(exitImmediately: Boolean) {
        // Does nothing unless the ended page is showing.
        if (!_showEndedPage.value) return
        // The countdown is cancelled first so it cannot also call completeEndedPage while this
        // path exits or completes.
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
                    // For example, season 1 episode 3 titled "Pilot" gives "S1 E3 — Pilot". A
                    // blank title gives "S1 E3". With no episode the label falls back to "Next
                    // episode".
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
                    // A blank stream name falls back to "Playback finished".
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

    private fun showEndedPage(kind: EndedPageKind, nextEpisode: EpisodeRailItem? = null) {
        // Records that this end came from natural completion of playback.
        handlingNaturalEnd = true
        // Cancels any earlier countdown so only one timer drives the card.
        endedPageJob?.cancel()
        _endedPageKind.value = kind
        _upNextEpisode.value = nextEpisode
        _showUpNextOverlay.value = (kind == EndedPageKind.UP_NEXT)
        // Both countdown flows get the same value so the Ended card and the Up Next card show the
        // same number.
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
        // scope is a MainScope, so delay suspends without blocking the UI. The loop shows 4, 3, 2
        // and 1, about one second apart, and then completes the page after about 4 s.
        endedPageJob = scope.launch {
            var t = 4
            while (t > 0) {
                // Stops quietly if the page was hidden elsewhere, which leaves completion to that
                // other path.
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

}
