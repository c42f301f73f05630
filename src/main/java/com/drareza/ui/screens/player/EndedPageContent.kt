package com.drareza.ui.screens.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The ended page: "Up next" with the next episode and the countdown to it, or the end of the title;
 * either way the user can leave with [onExit].
 */
@Composable
internal fun EndedPageContent(
    kind: PlayerActivity.EndedPageKind,
    upNext: PlayerActivity.EpisodeRailItem?,
    countdown: Int,
    onExit: () -> Unit,
) {
    val exitFocus = remember { FocusRequester() }
    Column(
        modifier = Modifier.padding(32.dp).testTag("ended_page"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (kind == PlayerActivity.EndedPageKind.UP_NEXT && upNext != null) {
            Text("Up next", color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
            Text(
                "S${upNext.seasonNumber} E${upNext.episodeNumber}" + (upNext.title?.let { "  $it" } ?: ""),
                color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
            )
            if (countdown > 0) {
                Text("Starts in ${countdown}s", color = Color.White, fontSize = 16.sp)
            }
        } else {
            Text("Finished", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        ControlButton("Exit", onExit, {}, Modifier.focusRequester(exitFocus))
    }
    LaunchedEffect(Unit) { runCatching { exitFocus.requestFocus() } }
}
