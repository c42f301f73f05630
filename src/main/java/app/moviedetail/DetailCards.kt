package app.moviedetail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.ImageUrls
import app.image.CronetImageLoader
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import image.RemoteImage

/**
 * The cards of the detail pages' also-watched and cast rows, as DetailScreenComponents.kt has them
 * in compiled form: 176 x 99 dp, 220 x 123.75 dp while focused, the title on a gradient over the
 * card image. Each card carries [focusRequester]; Up goes to [upFocusRequester]. OK opens it, a
 * held OK runs the long press once (handleKeyPress).
 */
@Composable
fun VodMovieCard(
    movie: VodMovie,
    imageLoader: CronetImageLoader,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
) = DetailCard(Modifier, focusRequester, upFocusRequester, onClick, onLongClick) { focused ->
    CardImage(movie.name, ImageUrls.movieDetailCardUrl(movie.tmdbId), imageLoader, focused)
}

@Composable
fun SeriesItemCard(
    item: SeriesItem,
    imageLoader: CronetImageLoader,
    onClick: () -> Unit,
    modifier: Modifier,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
) = DetailCard(modifier, focusRequester, upFocusRequester, onClick, {}) { focused ->
    CardImage(item.name, ImageUrls.seriesDetailCardUrl(item.tmdbId), imageLoader, focused)
}

/** The trailing "See N more" card of a cast row: [count] titles are left out of it. */
@Composable
fun FilmographyActionCard(
    count: Int,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
) = DetailCard(Modifier, focusRequester, upFocusRequester, onClick, {}) { focused ->
    Text(
        text = "See $count more",
        modifier = Modifier.align(Alignment.Center).padding(horizontal = 10.dp),
        color = if (focused) WhiteColor else SecondaryTextColor,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun DetailCard(
    modifier: Modifier,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    content: @Composable BoxScope.(Boolean) -> Unit,
) {
    val focused = remember { mutableStateOf(false) }
    val longPressActive = remember { mutableStateOf(false) }
    val width by animateFloatAsState(if (focused.value) 220f else 176f, tween(150), label = "cardWidth")
    val height by animateFloatAsState(if (focused.value) 123.75f else 99f, tween(150), label = "cardHeight")
    Box(
        modifier = modifier
            .width(width.dp)
            .height(height.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(CardColor)
            .border(
                if (focused.value) 4.dp else 1.dp,
                if (focused.value) HighlightColor else SecondaryTextColor.copy(alpha = 0.3f),
                RoundedCornerShape(8.dp)
            )
            .onFocusChanged { focused.value = it.isFocused }
            .focusRequester(focusRequester)
            .focusProperties { up = upFocusRequester }
            .onKeyEvent { handleKeyPress(it, longPressActive, onLongClick, onClick) }
            .focusable(),
        content = { content(focused.value) },
    )
}

@Composable
private fun BoxScope.CardImage(
    title: String,
    imageUrl: String?,
    imageLoader: CronetImageLoader,
    focused: Boolean,
) {
    RemoteImage(
        model = imageUrl,
        contentDescription = title,
        modifier = Modifier.fillMaxSize(),
        imageLoader = imageLoader,
        contentScale = ContentScale.Crop
    )
    Box(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, SurfaceColor.copy(alpha = 0.9f))))
            .padding(8.dp)
    ) {
        Text(
            text = title,
            color = WhiteColor,
            fontSize = 12.sp,
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
