package com.drareza.ui.screens.player

import android.view.SurfaceHolder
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
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.config.PlayerHudConfig
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    private var contentDuration: String? = null
    internal var episodeNumber: Int? = null
    /**
     * This is read while the controls compose whenever a player is set. It must be assigned before
     * then, or the read throws UninitializedPropertyAccessException.
     */
    lateinit var hudConfig: PlayerHudConfig
    internal var playbackIsLive: Boolean = false
    private var rating: String? = null
    private var releaseYear: String? = null
    internal var seasonNumber: Int? = null
    var wrapper: IPlayer? = null

    // UI state observed by the Compose overlay.
    internal val _isPlaying = MutableStateFlow(false)
    internal val _currentPosition = MutableStateFlow(0L)
    internal val _duration = MutableStateFlow(0L)
    private val _hasSubtitles = MutableStateFlow(false)
    private val _isSubtitleEnabled = MutableStateFlow(false)
    private val _showSettingsModal = MutableStateFlow(false)
    private val _hasMultipleAudioTracks = MutableStateFlow(false)
    private val _currentAudioTrackName = MutableStateFlow<String?>(null)
    internal val _isSeeking = MutableStateFlow(false)
    private val _seekPosition = MutableStateFlow(0L)
    internal val _showControls = MutableStateFlow(true)
    private val _episodeRailItems = MutableStateFlow<List<EpisodeRailItem>>(emptyList())
    internal val _showEpisodeRail = MutableStateFlow(false)
    private val _upNextEpisode = MutableStateFlow<EpisodeRailItem?>(null)
    private val _showEndedPage = MutableStateFlow(false)
    private val _endedPageKind = MutableStateFlow<String?>(null)
    private val _endedCountdown = MutableStateFlow(0)
    private val _showStreamIsCold = MutableStateFlow(false)
    private val _vodBrokenNotice = MutableStateFlow<String?>(null)
    private val _vodBrokenNoticeTitle = MutableStateFlow("")
    private val _coldStartCountdown = MutableStateFlow(0)
    internal val _prepare247Headline = MutableStateFlow<String?>(null)
    internal val _prepare247Sub = MutableStateFlow<String?>(null)
    private val _seekFeedback = MutableStateFlow<String?>(null)
    private val _seekHoldDirection = MutableStateFlow<String?>(null)
    internal var streamType: String? = null
    internal var streamName: String? = null

    /** Content of the Compose overlay drawn above the video surface. */
    @Composable
    private fun PlayerOverlayContent() {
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
        // playbackIsLive and wrapper are plain fields, not state, so Compose does not observe
        // them. A change to either shows only when something else causes this overlay to
        // recompose.
        val isLive = playbackIsLive
        val player = wrapper

        // Hiding the controls also closes the episode rail. A later reveal of the controls then
        // does not bring the rail back by itself.
        LaunchedEffect(showControls) {
            if (!showControls) _showEpisodeRail.value = false
        }

        // Without a player, only the cold-stream, broken-notice and ended overlays can appear.
        if (player != null) {
            val showSettingsModal by _showSettingsModal.asStateFlow().collectAsState()
            val controlsFocusRequester = remember { FocusRequester() }
            // The transparent background keeps the video surface behind visible.
            Box(modifier = Modifier.fillMaxSize().background(Color.Transparent)) {
                // The controls are removed while the settings modal is open, so the two never
                // compete for focus or key input.
                if (showControls && !showSettingsModal) {
                    // While seeking, the position shown is seekPosition rather than
                    // currentPosition, so the bar follows the scrub instead of playback. On live
                    // streams the seek callbacks never set _isSeeking, and seekTo is skipped.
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
                            // This is cleared even on live streams and even when no seek was
                            // issued. The bar then always falls back to currentPosition after
                            // release.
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
                    // Keyed on Unit, this runs each time the modal enters composition. It ends any
                    // scrub in progress, so the bar does not stay frozen at seekPosition when the
                    // controls return.
                    LaunchedEffect(Unit) {
                        _isSeeking.value = false
                    }
                    PlayerSettingsModal(
                        player,
                        hasSubtitles,
                        isSubtitleEnabled,
                        { trackIndex: Int ->
                            player.selectSubtitleTrack(trackIndex)
                            // A negative track index leaves the subtitle indicator off. For
                            // example, -1 gives false and 0 gives true.
                            _isSubtitleEnabled.value = trackIndex >= 0
                        },
                        { trackIndex -> player.selectAudioTrack(trackIndex) },
                        {
                            player.disableSubtitles()
                            // The flag is kept in step with the player so the controls stop
                            // showing subtitles as enabled.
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
                            Text(text = holdDirection, color = Color.White)
                        }
                    }
                } else {
                    val feedback = seekFeedback
                    if (feedback != null) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Surface(shape = RoundedCornerShape(12), color = Color.Black.copy(alpha = 0.7f)) {
                                Text(text = feedback, color = Color.White)
                            }
                        }
                    }
                }
                // All three conditions are required. An empty episode list draws nothing even when
                // the rail is toggled on.
                if (showEpisodeRail && showControls && episodeRailItems.isNotEmpty()) {
                    // This state is remembered inside the conditional, so it is dropped whenever
                    // the rail closes. Each opening starts a fresh list that the effect below then
                    // scrolls.
                    val listState = rememberLazyListState()
                    val resolvedIndex = resolveCurrentEpisodeRailIndex(episodeRailItems)
                    // A negative index means the current episode was not found in the list. In
                    // that case the rail scrolls to and focuses the first card; for example, -1
                    // becomes 0.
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

        // The VOD broken notice takes precedence over the cold-stream overlay. Both are drawn
        // outside the player check, so they appear even before a player exists.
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
            // A blank title, empty or whitespace only, falls back to streamName, which may itself
            // be null.
            VodBrokenNoticeOverlay(
                if (title.isBlank()) streamName else title,
                notice,
                Modifier.fillMaxSize(),
            )
        }

        // The ended page is drawn last, so it covers the controls and every other overlay while it
        // shows.
        val showEndedPage by _showEndedPage.asStateFlow().collectAsState()
        val endedPageKind by _endedPageKind.asStateFlow().collectAsState()
        val endedCountdown by _endedCountdown.asStateFlow().collectAsState()
        val upNextEpisode by _upNextEpisode.asStateFlow().collectAsState()
        if (showEndedPage) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.82f)),
                contentAlignment = Alignment.Center,
            ) {
                Surface(shape = RoundedCornerShape(12), color = Color(0xFF141414)) {
                    // Exiting from the ended page closes the activity.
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
}
