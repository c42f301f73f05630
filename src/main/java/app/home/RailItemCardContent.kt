/*
 * Renders the inside of one rail card for a favorite item, choosing between two bodies by content
 * type. Live TV, sport and 24/7 items get a gradient panel with a trimmed title and a short type
 * label. Movies and series get a cropped remote poster with a bottom title strip and a resume bar,
 * and any other type takes the same poster path with no image URL. A badge showing fallbackTitle
 * is layered on top only when showTitle is false. All inputs are constructor fields, and drawing
 * happens through a single ColumnScope extension.
 */
package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.ImageUrls
import favorites.ContentType
import favorites.FavoriteItem
import app.image.CronetImageLoader
import app.player.ui.FavoriteButton
import app.player.ui.ResumeProgressBar
import image.RemoteImage as AsyncImage
import app.player.ui.VodCardProgress

/** Card body: gradient with title and type label for live items, otherwise a poster with a title strip; optional badge at the top start. */
class RailItemCardContent(
    private val item: FavoriteItem,
    private val fallbackTitle: String,
    private val imageLoader: CronetImageLoader,
    private val focusBorderWidth: Dp,
    private val progress: VodCardProgress?,
    private val highlightActive: Boolean,
    private val showTitle: Boolean,
    private val badgeColor: Color,
    private val favoriteBusy: MutableState<Boolean>,
) {
    /**
     * This is a ColumnScope extension, so a caller needs both this instance and a Column receiver;
     * the outer Box's fillMaxSize then takes the space that the Column gives it.
     */
    @Composable
    fun ColumnScope.invoke() {
        // Only these three types count as live, and every other type, including ones with no
        // poster URL below, goes down the poster branch.
        val isLive = item.type == ContentType.LIVE_TV ||
            item.type == ContentType.SPORT ||
            item.type == ContentType.STREAM_247
        // Children of this Box draw in order, so the badge and the My TV mark below sit on top of the
        // card body.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            if (isLive) {
                // With no start or end offsets given, Compose draws this gradient from the
                // top-left corner toward the bottom-right.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.linearGradient(
                                colors = listOf(liveCardColor, Color(0xFF101111)),
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Uses the trimmed name, or an ellipsis when only whitespace is left; for
                        // example "  News " shows "News" and "   " shows "…".
                        val safeTitle = if (item.name.trim().isBlank()) "…" else item.name.trim()
                        Text(
                            text = safeTitle,
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The label is picked by type, and LIVE_TV falls to the else branch and
                        // reads "Live TV".
                        Text(
                            text = when (item.type) {
                                ContentType.SPORT -> "Event"
                                ContentType.STREAM_247 -> "24/7"
                                else -> "Live TV"
                            },
                            color = liveColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            } else {
                val imageUrl = when (item.type) {
                    // tmdbId is preferred and id is the fallback, so an item without a tmdbId
                    // still gets a URL built from its own id.
                    ContentType.MOVIE -> ImageUrls.railMovieCardUrl(item.tmdbId ?: item.id)
                    ContentType.SERIES -> ImageUrls.railSeriesCardUrl(item.tmdbId ?: item.id)
                    else -> null
                }
                // The requested size comes from the ImageUrls helpers, while Crop fills the card
                // box and trims any overflow.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxSize(),
                    imageLoader = imageLoader,
                    contentScale = ContentScale.Crop,
                    width = ImageUrls.heroWidth(),
                    height = ImageUrls.railCardHeight(),
                )
                // Modifier order matters here: the outer bottom padding keeps the strip
                // focusBorderWidth above the card's bottom edge, the background then covers only
                // the strip, and the inner 8 dp padding insets the text.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(bottom = focusBorderWidth)
                        .background(
                            Brush.linearGradient(
                                colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f)),
                            ),
                        )
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Unlike the live title, this shows item.name as it is, with no trimming or
                    // blank fallback.
                    Text(
                        text = item.name,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                // Reading favoriteBusy.value here makes the card recompose when the busy flag
                // changes. The resume bar appears only on poster cards.
                ResumeProgressBar(
                    focused = favoriteBusy.value,
                    progress = progress,
                    isCompleted = highlightActive,
                )
            }
            // The badge appears only when showTitle is false, pinned to the top start with a 6 dp
            // margin and a rounded, tinted background.
            if (!showTitle) Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(badgeColor)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = fallbackTitle,
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // Drawn last, so the My TV mark sits above the body and the badge.
            FavoriteButton()
        }
    }
}
