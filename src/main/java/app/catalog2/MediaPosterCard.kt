/*
 * Renders a poster tile for a movie or a series. The poster image fills the box, a dark gradient
 * covers it, and then a favourite button, an optional focus header and the name at the bottom are
 * stacked on top. Both branches build the same layout and differ only in the cast type and in
 * which TmdbImages URL builder takes the tmdbId. Box children are drawn in order, so later ones
 * sit above earlier ones.
 */
package app.catalog2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import collect.ButtonText
import app.media.PosterClickHandler
import app.player.ui.ResumeOverlays
import app.player.ui.VodPropagation
import app.tmdb.TmdbImages
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie

// variant 0 shows a VodMovie, any other variant a SeriesItem
class MediaPosterCard(
    private val item: Any,
    private val onClick: PosterClickHandler,
    private val style: VodPropagation,
    private val isCompact: Boolean,
    private val isPosterFocused: Boolean,
    private val extraBottomPadding: Float,
    private val watchedState: MutableState<Boolean>,
    private val variant: Int,
) : CardContent {

    @Composable
    override fun ColumnScope.Content() {
        when (variant) {
            0 -> {
                Box(Modifier.fillMaxSize()) {
                    // The unchecked cast throws ClassCastException if item is not a VodMovie, so
                    // variant and item type must agree.
                    val movie = item as VodMovie
                    val posterUrl = TmdbImages.moviePosterUrl(movie.tmdbId)
                    ButtonText(posterUrl, movie.name, Modifier.fillMaxSize(), onClick, ContentScale.Crop)
                    // This scrim runs from transparent at the top to 80% black at the bottom,
                    // darkening the lower edge where the white name is drawn.
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)))
                        )
                    )
                    // watchedState is read during composition, so a change to it recomposes the
                    // tile and passes the new value to the button.
                    ResumeOverlays.FavoriteButton(watchedState.value, style, isCompact)
                    if (isPosterFocused) {
                        FavoriteHeader()
                    }
                    // The name sits bottom-left on one ellipsised line. Its bottom inset is 8dp
                    // plus extraBottomPadding, so for example 4f gives 12dp.
                    Text(
                        text = movie.name,
                        fontSize = 11.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 8.dp, end = 8.dp, bottom = (8f + extraBottomPadding).dp)
                    )
                }
            }
            else -> {
                Box(Modifier.fillMaxSize()) {
                    // This branch has the same precondition as the movie branch: an item that is
                    // not a SeriesItem throws ClassCastException here.
                    val series = item as SeriesItem
                    // Only the URL builder differs; everything below repeats the movie layout.
                    val posterUrl = TmdbImages.seriesPosterUrl(series.tmdbId)
                    ButtonText(posterUrl, series.name, Modifier.fillMaxSize(), onClick, ContentScale.Crop)
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)))
                        )
                    )
                    ResumeOverlays.FavoriteButton(watchedState.value, style, isCompact)
                    if (isPosterFocused) {
                        FavoriteHeader()
                    }
                    Text(
                        text = series.name,
                        fontSize = 11.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 8.dp, end = 8.dp, bottom = (8f + extraBottomPadding).dp)
                    )
                }
            }
        }
    }
}
