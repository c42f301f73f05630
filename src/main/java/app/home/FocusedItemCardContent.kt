/*
 * Draws one continue-watching card as layers stacked in a full-size Box: a cropped remote image,
 * the resume progress bar, a centred play icon and a bottom title strip. The TMDB id used for the
 * image comes from the item itself or is parsed from its id, and then selects a movie or series
 * rail URL. Focus comes from a caller-owned MutableState, so changing it recomposes the progress
 * bar.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.player.ui.ResumeProgressBar
import app.player.ui.VodCardProgress
import image.RemoteImage
import app.image.CronetImageLoader
import app.catalog.ImageUrls

/** Card content for a continue-watching entry: image, focus overlay, play icon and title. */
internal class FocusedItemCardContent(
    private val item: ContinueWatchingItem,
    private val imageSource: CronetImageLoader,
    private val colors: VodCardProgress,
    private val selected: Boolean,
    private val bottomPadding: Dp,
    private val isFocused: MutableState<Boolean>,
) {
    /**
     * As a ColumnScope extension, this must be called from inside a Column's content lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        // Fall back to the TMDB id embedded in the item id ("vod_<id>" / "episode_<id>_...")
        val resolvedTmdbId = item.tmdbId ?: when {
            // Example: id "vod_123" resolves to "123", while "vod_u" resolves to null, so only
            // item.imageUrl can supply the picture.
            item.type == "vod" && item.id.startsWith("vod_") -> {
                val raw = item.id.substringAfter("vod_")
                raw.takeIf { it != "u" }
            }
            // Example: "episode_456_2_5" splits into ["456", "2", "5"] and the first part, "456",
            // is used. A type that does not match its id prefix falls through to null.
            item.type == "episode" && item.id.startsWith("episode_") -> {
                val parts = item.id.substringAfter("episode_").split("_")
                parts.firstOrNull()?.takeIf { it != "u" }
            }
            else -> null
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // Every type other than "vod", episodes included, uses the series rail URL. When the
            // URL helper returns null, item.imageUrl is used instead.
            RemoteImage(
                if (item.type == "vod") ImageUrls.railMovieCardUrl(resolvedTmdbId) ?: item.imageUrl else ImageUrls.railSeriesCardUrl(resolvedTmdbId) ?: item.imageUrl,
                item.name,
                Modifier.fillMaxSize(),
                imageSource,
                ContentScale.Crop,
                ImageUrls.heroWidth(),
                ImageUrls.railCardHeight(),
                0L,
            )

            // Declared after the image, so the bar is drawn on top of it.
            ResumeProgressBar(isFocused.value, colors, selected)

            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = "Play",
                modifier = Modifier
                    .size(40.dp)
                    .align(Alignment.Center),
                tint = Color.White.copy(alpha = 0.9f)
            )

            // The outer bottom padding comes before background, so the gradient starts above that
            // gap. The 8.dp padding comes after background, so it insets the text inside the
            // gradient.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(bottom = bottomPadding)
                    .background(brush = Brush.horizontalGradient(colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                    .padding(8.dp)
            ) {
                // Long names are cut to one line and end with an ellipsis.
                Text(
                    text = item.name,
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
