/*
 * Builds the series detail header for a focus-driven screen: a remote poster beside a column with
 * the title, info sections, an optional plot, cast and director lines, and a favorite toggle.
 * SeriesDetails places SeriesPoster, CastAndDirector and FavoriteButton in that order. The caller
 * owns the favorite state and every focus and bring-into-view requester, and they are passed down
 * unchanged. The column registers with the BringIntoViewRequester, so the caller's callback can
 * scroll it into view, and FavoriteButton forwards its action requests to that callback.
 */
package app.seriesdetail

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.ImageUrls
import app.components.ActionButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import app.seriesdetail.SeriesInfoSections.renderInfo
import app.seriesdetail.SectionTitle.renderHeader
import app.image.CronetImageLoader
import image.RemoteImage
import com.drareza.data.model.SeriesInfo

/** Series details: poster, info sections, and action buttons. */

private val primaryTextColor = Color(0xFFFFFFFF)
/**
 * Used for the "Starring" and "Director" labels, and at 30% alpha for the poster border.
 */
private val labelColor = Color(0xFF8197A4)
/**
 * Applied as the button container only when the series is a favorite; otherwise null is passed.
 */
private val surfaceColor = Color(0xFFE50914)

/**
 * Toggle button for the favorite state. The three requesters are rewired: thirdFocusRequester
 * becomes the previous focus target and secondFocusRequester the next, so the caller decides what
 * sits on either side of the button.
 */
@Composable
fun FavoriteButton(
    isFavorite: Boolean,
    onToggle: () -> Unit,
    focusRequester: FocusRequester,
    secondFocusRequester: FocusRequester,
    thirdFocusRequester: FocusRequester,
    direction: () -> Unit,
) {
    // The same text serves as the visible label and the content description, so both always match
    // the current state.
    val label = if (isFavorite) "In My TV" else "Add to My TV"
    // Remembering the adapter lambda keyed on direction keeps it stable across recompositions
    // until the callback changes. The argument of the action request is ignored.
    ActionButton(
        label = label,
        icon = if (isFavorite) Icons.Filled.Check else Icons.Filled.Add,
        containerColor = if (isFavorite) surfaceColor else null,
        contentDescription = label,
        onClick = onToggle,
        focusRequester = focusRequester,
        previousFocusRequester = thirdFocusRequester,
        nextFocusRequester = secondFocusRequester,
        onActionRequest = remember(direction) { { _ -> direction() } },
    )
}

@Composable
fun CastAndDirector(info: SeriesInfo) {
    // Each line appears only when its field is non-null; an empty string still renders the label.
    // The cast string is split on commas, cut to at most 10 names, trimmed and rejoined, so " A, B
    // ,C" becomes "A, B, C".
    info.cast?.let { castValue ->
        val castList = castValue.split(",").take(10).joinToString(", ") { it.trim() }
        Row(verticalAlignment = Alignment.Top) {
            Text(
                text = "Starring:  ",
                color = labelColor,
                fontSize = 13.sp,
            )
            // The cast is ellipsized after two lines, while the director text below has no line
            // limit.
            Text(
                text = castList,
                color = primaryTextColor.copy(alpha = 0.8f),
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        // The spacer sits inside let, so no gap is left when a field is missing.
        Spacer(Modifier.height(8.dp))
    }
    info.director?.let { directorValue ->
        Row(verticalAlignment = Alignment.Top) {
            Text(
                text = "Director:  ",
                color = labelColor,
                fontSize = 13.sp,
            )
            Text(
                text = directorValue,
                color = primaryTextColor.copy(alpha = 0.8f),
                fontSize = 13.sp,
            )
        }
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Lays out the poster and the detail column side by side, and connects the favorite button to the
 * caller's focus chain and scroll callback.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SeriesDetails(
    info: SeriesInfo,
    isFavorite: Boolean,
    imageLoader: CronetImageLoader,
    onToggleFavorite: () -> Unit,
    favoriteFocusRequester: FocusRequester,
    seasonFocusRequester: FocusRequester,
    previousFocusRequester: FocusRequester,
    headerRequester: BringIntoViewRequester,
    onBringHeaderIntoView: () -> Unit,
) {
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .padding(
                    start = 48.dp,
                    top = 8.dp,
                    end = 48.dp,
                ),
    ) {
        // Poster
        SeriesPoster(info = info, imageLoader = imageLoader)

        Spacer(Modifier.width(32.dp))

        // weight(1f) gives the column the width that remains after the 180dp poster and the 32dp
        // spacer. The requester covers the whole column, so bringing it into view reveals the
        // title as well as the button.
        Column(
            modifier =
                Modifier.weight(1f)
                    .padding(end = 50.dp)
                    .bringIntoViewRequester(headerRequester),
        ) {
            // A null or empty name falls back to "Series"; longer titles are cut to one ellipsized
            // line.
            Text(
                text = info.name?.takeIf { it.isNotEmpty() } ?: "Series",
                color = primaryTextColor,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            Spacer(Modifier.height(8.dp))
            renderInfo(info)

            Spacer(Modifier.height(8.dp))
            // The plot and its trailing spacer are emitted only when the plot is non-null.
            info.plot?.let { plotValue ->
                renderHeader(plotValue)
                Spacer(Modifier.height(8.dp))
            }
            CastAndDirector(info)
            // From the button, focus moves forward to the season requester and back to
            // previousFocusRequester.
            FavoriteButton(
                isFavorite = isFavorite,
                onToggle = onToggleFavorite,
                focusRequester = favoriteFocusRequester,
                secondFocusRequester = seasonFocusRequester,
                thirdFocusRequester = previousFocusRequester,
                direction = onBringHeaderIntoView,
            )
        }
    }
}

/**
 * Fixed 180x270dp poster, a 2:3 frame with rounded 8dp corners and a faint border.
 */
@Composable
fun SeriesPoster(
    info: SeriesInfo,
    imageLoader: CronetImageLoader,
) {
    val width = 180.dp
    val height = 270.dp

    // The URL is built from tmdbId alone; no other field of info affects which image loads.
    val seriesUrl = ImageUrls.seriesPosterUrl(info.tmdbId)
    Box(
        modifier =
            Modifier
                .width(width)
                .height(height)
                .clip(RoundedCornerShape(8.dp))
                .border(
                    width = 2.dp,
                    color = labelColor.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(8.dp),
                ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop fills the whole frame and trims any image whose aspect ratio is not 2:3.
        RemoteImage(
            model = seriesUrl,
            contentDescription = info.name,
            modifier = Modifier.fillMaxSize(),
            imageLoader = imageLoader,
            contentScale = ContentScale.Crop,
        )
    }
}
