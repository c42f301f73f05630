package com.drareza.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareza.player.IPlayer

/**
 * Settings panel over the video: the subtitle tracks (with "Off") and the audio tracks the [player]
 * lists; picking one calls back with its index in the player's list. Back closes the panel.
 */
@Composable
internal fun PlayerSettingsModal(
    player: IPlayer,
    hasSubtitles: Boolean,
    isSubtitleEnabled: Boolean,
    onSubtitleTrackSelected: (Int) -> Unit,
    onAudioTrackSelected: (Int) -> Unit,
    onDisableSubtitles: () -> Unit,
    onDismiss: () -> Unit,
) {
    val subtitleTracks = remember(player) { runCatching { player.subtitleTracks }.getOrDefault(emptyList()) }
    val audioTracks = remember(player) { runCatching { player.audioTracks }.getOrDefault(emptyList()) }
    val firstFocus = remember { FocusRequester() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .onPreviewKeyEvent { event ->
                if (event.key == Key.Back) { onDismiss(); true } else false
            }
            .testTag("player_settings"),
        contentAlignment = Alignment.CenterEnd,
    ) {
        Column(
            modifier = Modifier
                .width(360.dp)
                .background(Color(0xFF141414), RoundedCornerShape(12.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("Subtitles", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            ControlButton(
                (if (!isSubtitleEnabled) "✓ " else "") + "Off", onDisableSubtitles, {},
                Modifier.focusRequester(firstFocus),
            )
            if (hasSubtitles) {
                subtitleTracks.forEachIndexed { index, track ->
                    val name = track.label.ifBlank { track.language }
                    ControlButton((if (isSubtitleEnabled && track.isSelected) "✓ " else "") + name, { onSubtitleTrackSelected(index) }, {})
                }
            }
            if (audioTracks.isNotEmpty()) {
                Text("Audio", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp))
                audioTracks.forEachIndexed { index, track ->
                    val name = track.label.ifBlank { track.language }
                    ControlButton((if (track.isSelected) "✓ " else "") + name, { onAudioTrackSelected(index) }, {})
                }
            }
            ControlButton("Close", onDismiss, {})
        }
    }
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
}
