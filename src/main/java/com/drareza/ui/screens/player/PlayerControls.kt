package com.drareza.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/** "1:02:03" for an hour or more, else "2:03"; negative values count as 0. */
internal fun formatPlayerClock(ms: Long): String {
    val total = (if (ms < 0) 0L else ms) / 1000L
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
}

/**
 * The player's HUD: title and details, the clock (position / duration), the seek bar, and the buttons
 * (play/pause, subtitles, audio, settings, episodes). Seeking by step happens in the activity's key
 * handling; the bar follows [currentPosition] (the activity passes the scrub position while seeking).
 */
@Composable
internal fun PlayerControls(
    title: String?,
    subtitle: String?,
    isLive: Boolean,
    isPlaying: Boolean,
    currentPosition: Long,
    duration: Long,
    isSeeking: Boolean,
    seekPosition: Long,
    hasSubtitles: Boolean,
    isSubtitleEnabled: Boolean,
    hasMultipleAudioTracks: Boolean,
    currentAudioTrackName: String?,
    releaseYear: String?,
    contentDuration: String?,
    rating: String?,
    seasonNumber: Int?,
    episodeNumber: Int?,
    onSeekStart: () -> Unit,
    onSeekEnd: (Long) -> Unit,
    onSeekPreview: (Long) -> Unit,
    onSubtitleClick: () -> Unit,
    onAudioClick: () -> Unit,
    onSeekCancel: (Long) -> Unit,
    onPlayPause: () -> Unit,
    onSettingsClick: () -> Unit,
    onEpisodesClick: () -> Unit,
    showEpisodesButton: Boolean,
    showTransportButtons: Boolean,
    requestInitialFocus: Boolean,
    focusRequester: FocusRequester,
    onInteraction: () -> Unit,
    onBack: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize().testTag("player_controls")) {
        // Top: title with the episode and details line.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopStart)
                .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.8f), Color.Transparent)))
                .padding(horizontal = 32.dp, vertical = 20.dp),
        ) {
            val episodeTag = if (seasonNumber != null && episodeNumber != null) "S$seasonNumber E$episodeNumber  " else ""
            Text(
                episodeTag + (title ?: ""), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            val details = listOfNotNull(subtitle, releaseYear, contentDuration, rating).filter { it.isNotBlank() }
            if (details.isNotEmpty()) {
                Text(details.joinToString("  •  "), color = Color.White.copy(alpha = 0.75f), fontSize = 13.sp)
            }
        }
        // Bottom: seek bar with the clock, then the buttons.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                .padding(horizontal = 32.dp, vertical = 20.dp),
        ) {
            if (isLive) {
                Text("LIVE", color = Color.Red, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            } else {
                val shown = if (isSeeking) seekPosition else currentPosition
                val fraction = if (duration > 0) (shown.toFloat() / duration.toFloat()).coerceIn(0f, 1f) else 0f
                LinearProgressIndicator(
                    progress = { fraction },
                    modifier = Modifier.fillMaxWidth().height(4.dp),
                    color = Color(0xFF1A73E8),
                    trackColor = Color.White.copy(alpha = 0.3f),
                )
                Row(modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
                    Text(formatPlayerClock(shown), color = Color.White, fontSize = 13.sp)
                    Spacer(Modifier.weight(1f))
                    Text(formatPlayerClock(duration), color = Color.White, fontSize = 13.sp)
                }
            }
            Row(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ControlButton(
                    if (isPlaying) "Pause" else "Play", onPlayPause, onInteraction,
                    Modifier.focusRequester(focusRequester),
                )
                if (showTransportButtons && !isLive) {
                    ControlButton("-10s", { onSeekStart(); onSeekEnd((currentPosition - 10_000L).coerceAtLeast(0L)) }, onInteraction)
                    ControlButton("+10s", { onSeekStart(); onSeekEnd(currentPosition + 10_000L) }, onInteraction)
                }
                if (hasSubtitles) {
                    ControlButton(if (isSubtitleEnabled) "Subtitles on" else "Subtitles off", onSettingsClick, onInteraction)
                }
                if (hasMultipleAudioTracks) {
                    ControlButton("Audio: " + (currentAudioTrackName ?: "-"), onSettingsClick, onInteraction)
                }
                ControlButton("Settings", onSettingsClick, onInteraction)
                if (seasonNumber != null || showEpisodesButton) {
                    ControlButton("Episodes", onEpisodesClick, onInteraction)
                }
            }
        }
    }
    if (requestInitialFocus) {
        LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    }
}

/** One focusable HUD button: OK / Enter (or a click) runs [onClick]; any key on it counts as interaction. */
@Composable
internal fun ControlButton(label: String, onClick: () -> Unit, onInteraction: () -> Unit, modifier: Modifier = Modifier) {
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { onInteraction(); false }
            .clickable { onInteraction(); onClick() }
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.15f), RoundedCornerShape(6.dp))
            .border(1.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(6.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(label, color = if (focused) Color.Black else Color.White, fontSize = 14.sp)
    }
}
