package app.moviedetail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.ImageUrls
import app.image.CronetImageLoader
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import image.RemoteImage

/**
 * The rows under the movie's buttons (the compiled form's CastAndFilmographySection): "People Also
 * Watched" ([recommendations], the movie's also-watched rail) and one row per cast member whose
 * titles are loaded ([contentRows], the cast filmographies): the person's picture (opens the person
 * with [onRowItemClick] (id, name)) and up to four of their titles, movies first.
 * [rowFocusRequesters] line up with [contentRows]; Up from the first row goes to the also-watched
 * row, or to [upFocusRequester] (Play/Resume) when there is none.
 */
@Composable
fun MovieDetailRows(
    imageLoader: CronetImageLoader,
    recommendations: List<VodMovie>,
    isRecommendationsLoading: Boolean,
    contentRows: List<PersonFilmography>,
    isRowsLoading: Boolean,
    recommendationsFocusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    rowFocusRequesters: List<FocusRequester>,
    onMovieClick: (String) -> Unit,
    onRowItemClick: (Int, String) -> Unit,
    onSeriesClick: (String) -> Unit,
) {
    // Cast members that have a picture (or an id to build one) and at least one loaded title.
    val readyRows = contentRows.filter { row ->
        (!row.imageUrl.isNullOrBlank() || row.tmdbId > 0) && row.isLoaded &&
            (row.movies.isNotEmpty() || row.series.isNotEmpty())
    }
    // Requesters are indexed like the full contentRows list; rows are found again by name.
    fun requesterOf(row: PersonFilmography?): FocusRequester? =
        row?.let { r -> rowFocusRequesters.getOrNull(contentRows.indexOfFirst { it.name == r.name }) }
    val firstRowRequester = requesterOf(readyRows.firstOrNull())

    Column(modifier = Modifier.fillMaxWidth()) {
        // The block is left out only when there is nothing and nothing is loading.
        if (recommendations.isNotEmpty() || isRecommendationsLoading) {
            Spacer(modifier = Modifier.height(8.dp))
            Column(modifier = Modifier.padding(start = 48.dp)) {
                Text(
                    text = "People Also Watched",
                    color = WhiteColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(8.dp))
                if (isRecommendationsLoading && recommendations.isEmpty()) {
                    LoadingRow("Loading...")
                } else {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        contentPadding = PaddingValues(start = 8.dp, top = 8.dp, end = 48.dp, bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        itemsIndexed(recommendations) { index, movie ->
                            DetailTitleCard(
                                title = movie.name,
                                imageUrl = ImageUrls.railMovieCardUrl(movie.streamId),
                                imageLoader = imageLoader,
                                onClick = { onMovieClick(movie.tmdbId ?: movie.streamId) },
                                focusRequester = if (index == 0) recommendationsFocusRequester else null,
                                upFocusRequester = upFocusRequester,
                                downFocusRequester = firstRowRequester
                            )
                        }
                    }
                }
            }
        }

        // The cast spinner shows only until the first row is ready.
        if ((isRowsLoading || contentRows.any { !it.isLoaded }) && readyRows.isEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            Box(modifier = Modifier.padding(start = 48.dp, top = 8.dp, bottom = 8.dp)) {
                LoadingRow("Loading cast\u2026")
            }
        }

        if (readyRows.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            readyRows.forEachIndexed { index, row ->
                val up = if (index == 0) {
                    if (recommendations.isEmpty()) upFocusRequester else recommendationsFocusRequester
                } else {
                    requesterOf(readyRows[index - 1])
                }
                CastRow(
                    person = row,
                    imageLoader = imageLoader,
                    onMovieClick = onMovieClick,
                    onSeriesClick = onSeriesClick,
                    onPersonClick = onRowItemClick,
                    focusRequester = requesterOf(row),
                    upFocusRequester = up,
                    downFocusRequester = requesterOf(readyRows.getOrNull(index + 1))
                )
            }
        }
    }
}

@Composable
private fun LoadingRow(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = HighlightColor,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = text, color = SecondaryTextColor, fontSize = 13.sp)
    }
}

/**
 * One cast member: "Name as role" ("director" for a director), the picture and up to four titles.
 */
@Composable
private fun CastRow(
    person: PersonFilmography,
    imageLoader: CronetImageLoader,
    onMovieClick: (String) -> Unit,
    onSeriesClick: (String) -> Unit,
    onPersonClick: (Int, String) -> Unit,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester?,
    downFocusRequester: FocusRequester?,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        val role = if (person.isDirector) "director" else person.role
        Text(
            text = "${person.name} as $role",
            modifier = Modifier.padding(start = 48.dp, bottom = 8.dp),
            color = WhiteColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            val focused = remember { mutableStateOf(false) }
            val scale by animateFloatAsState(
                targetValue = if (focused.value) 1.15f else 1.0f,
                animationSpec = tween(durationMillis = 150),
                label = "profileScale"
            )
            // Picture: the given image, else one built from the person's id.
            val pictureUrl = person.imageUrl?.takeIf { it.isNotBlank() }
                ?: person.tmdbId.takeIf { it > 0 }?.let { ImageUrls.peopleThumbnailUrl(it) }
            val wide = ImageUrls.imageDensity == "xhdpi"
            Box(
                modifier = Modifier
                    .padding(start = 48.dp)
                    .graphicsLayer {
                        scaleX = scale
                        scaleY = scale
                    }
                    .width(if (wide) 105.dp else 70.dp)
                    .height(if (wide) 157.dp else 105.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(CardColor)
                    .border(
                        if (focused.value) 2.dp else 1.dp,
                        if (focused.value) HighlightColor else SecondaryTextColor.copy(alpha = 0.3f),
                        RoundedCornerShape(6.dp)
                    )
                    .onFocusChanged { focused.value = it.isFocused }
                    .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusProperties {
                        upFocusRequester?.let { up = it }
                        downFocusRequester?.let { down = it }
                    }
                    .focusable()
                    .onKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown &&
                            (event.key == Key.DirectionCenter || event.key == Key.Enter)
                        ) {
                            onPersonClick(person.tmdbId, person.name)
                            true
                        } else {
                            false
                        }
                    }
                    .clickable { onPersonClick(person.tmdbId, person.name) }
            ) {
                if (pictureUrl != null) {
                    RemoteImage(
                        model = pictureUrl,
                        contentDescription = person.name,
                        modifier = Modifier.fillMaxSize(),
                        imageLoader = imageLoader,
                        contentScale = ContentScale.Crop
                    )
                }
                // "View All" shows only while the picture is focused.
                if (focused.value) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .background(SurfaceColor.copy(alpha = 0.8f))
                            .padding(vertical = 3.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "View All", color = WhiteColor, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            // At most four cards: movies first, series fill the rest.
            val shownMovies = person.movies.take(4)
            val shownSeries: List<SeriesItem> = person.series.take((4 - shownMovies.size).coerceAtLeast(0))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                shownMovies.forEach { movie ->
                    DetailTitleCard(
                        title = movie.name,
                        imageUrl = ImageUrls.railMovieCardUrl(movie.streamId),
                        imageLoader = imageLoader,
                        onClick = { onMovieClick(movie.tmdbId ?: movie.streamId) },
                        focusRequester = null,
                        upFocusRequester = upFocusRequester,
                        downFocusRequester = downFocusRequester
                    )
                }
                shownSeries.forEach { series ->
                    DetailTitleCard(
                        title = series.name,
                        imageUrl = ImageUrls.railSeriesCardUrl(series.seriesId),
                        imageLoader = imageLoader,
                        onClick = { onSeriesClick(series.tmdbId ?: series.seriesId) },
                        focusRequester = null,
                        upFocusRequester = upFocusRequester,
                        downFocusRequester = downFocusRequester
                    )
                }
            }
        }
    }
}

/**
 * A 16:9 title card, 176 x 99 dp, growing to 220 x 123.75 dp while focused, with the title on a
 * gradient at the bottom. Center/Enter and a click open it.
 */
@Composable
private fun DetailTitleCard(
    title: String,
    imageUrl: String?,
    imageLoader: CronetImageLoader,
    onClick: () -> Unit,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester?,
    downFocusRequester: FocusRequester?,
) {
    val focused = remember { mutableStateOf(false) }
    val width by animateFloatAsState(if (focused.value) 220f else 176f, tween(150), label = "cardWidth")
    val height by animateFloatAsState(if (focused.value) 123.75f else 99f, tween(150), label = "cardHeight")
    Box(
        modifier = Modifier
            .width(width.dp)
            .height(height.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(
                if (focused.value) 4.dp else 1.dp,
                if (focused.value) HighlightColor else SecondaryTextColor.copy(alpha = 0.3f),
                RoundedCornerShape(8.dp)
            )
            .onFocusChanged { focused.value = it.isFocused }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                upFocusRequester?.let { up = it }
                downFocusRequester?.let { down = it }
            }
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    (event.key == Key.DirectionCenter || event.key == Key.Enter)
                ) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .clickable { onClick() }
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
                fontWeight = if (focused.value) FontWeight.Bold else FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
