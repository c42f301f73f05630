package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * Drawn over a card: a progress bar along the bottom edge while [progress] is partly watched, and a
 * "Watched" badge (with [watchedAgo] when known) at the top left when [isWatched].
 */
@Composable
fun BoxScope.WatchProgressOverlay(
    isFocused: Boolean,
    progress: EpisodeProgress?,
    isWatched: Boolean,
    watchedAgo: String?,
    fontSize: TextUnit,
    padding: Dp,
) {
    val fraction = progress?.fraction ?: 0f
    if (!isWatched && fraction > 0f) {
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(4.dp)
                .background(Color.White.copy(alpha = 0.3f))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(4.dp)
                    .background(if (isFocused) Color.White else Color(0xFF00A8E1))
            )
        }
    }
    if (isWatched) {
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(padding)
                .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(4.dp))
        ) {
            Text(
                text = if (watchedAgo.isNullOrBlank()) "Watched" else "Watched $watchedAgo",
                color = Color.White,
                fontSize = fontSize,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
    }
}
