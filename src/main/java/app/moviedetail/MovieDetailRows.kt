package app.moviedetail

import android.content.Context
import android.widget.Toast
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.ImageUrls
import app.image.CronetImageLoader
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import favorites.FavoritesManager
import image.RemoteImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The rows under the detail page's buttons (the compiled form's CastAndFilmographySection): "People
 * Also Watched" ([recommendations] and [alsoWatchedSeries], the title's also-watched rail,
 * filmographyRowItems) and one row per cast member whose titles are loaded ([contentRows], the
 * cast filmographies): the person's picture and up to four of their titles, movies first, then
 * "See N more" when more are left out. The picture and "See N more" open the person with
 * [onRowItemClick] (id, name), or search the name with [onSearch] for a person without a TMDB id.
 * A held OK on a movie card goes to [onMovieLongClick]. [rowFocusRequesters] line up with
 * [contentRows]; Up from the first row goes to the also-watched row, or to [upFocusRequester]
 * (Play/Resume) when there is none.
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
    onSearch: (String) -> Unit,
    onMovieLongClick: (VodMovie, Context) -> Unit,
    alsoWatchedSeries: List<SeriesItem> = emptyList(),
) {
    val context = LocalContext.current
    // Shared by the cards that are not a row's entry point (nothing requests it).
    val cardFocusRequester = remember { FocusRequester() }
    val onPersonAction: (Int, String) -> Unit = { id, name -> if (id > 0) onRowItemClick(id, name) else onSearch(name) }
    // Cast members that have a picture (or an id to build one) and at least one loaded title.
    val readyRows = contentRows.filter { row ->
        (!row.imageUrl.isNullOrBlank() || row.tmdbId > 0) && row.isLoaded &&
            (row.movies.isNotEmpty() || row.series.isNotEmpty())
    }
    // Requesters are indexed like the full contentRows list; rows are found again by name.
    fun requesterOf(row: PersonFilmography?): FocusRequester? =
        row?.let { r -> rowFocusRequesters.getOrNull(contentRows.indexOfFirst { it.name == r.name }) }
    val hasAlsoWatched = recommendations.isNotEmpty() || alsoWatchedSeries.isNotEmpty()

    Column(modifier = Modifier.fillMaxWidth()) {
        // The block is left out only when there is nothing and nothing is loading.
        if (hasAlsoWatched || isRecommendationsLoading) {
            Spacer(modifier = Modifier.height(8.dp))
            Column(modifier = Modifier.padding(start = 48.dp)) {
                Text(
                    text = "People Also Watched",
                    color = WhiteColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(8.dp))
                if (isRecommendationsLoading && !hasAlsoWatched) {
                    LoadingRow("Loading...")
                } else {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        contentPadding = PaddingValues(start = 8.dp, top = 8.dp, end = 48.dp, bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        filmographyRowItems(
                            recommendations, alsoWatchedSeries, imageLoader,
                            { movie -> onMovieClick(movie.tmdbId ?: movie.streamId) },
                            { series -> onSeriesClick(series.tmdbId ?: series.seriesId) },
                            onMovieLongClick, context,
                            recommendationsFocusRequester, cardFocusRequester, upFocusRequester
                        )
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
                    if (!hasAlsoWatched) upFocusRequester else recommendationsFocusRequester
                } else {
                    requesterOf(readyRows[index - 1])
                }
                CastRow(
                    person = row,
                    imageLoader = imageLoader,
                    onMovieClick = onMovieClick,
                    onSeriesClick = onSeriesClick,
                    onMovieLongClick = { movie -> onMovieLongClick(movie, context) },
                    onPersonAction = onPersonAction,
                    focusRequester = requesterOf(row),
                    upFocusRequester = up,
                    downFocusRequester = requesterOf(readyRows.getOrNull(index + 1)),
                    cardFocusRequester = cardFocusRequester
                )
            }
        }
    }

    // Each loaded row's card images are fetched ahead once (TmdbSyncCoroutine).
    val syncedNames = remember { mutableStateOf(emptySet<String>()) }
    LaunchedEffect(contentRows) { TmdbSyncCoroutine(contentRows, imageLoader, syncedNames, null).invoke(this, null) }
}

/**
 * A held OK on a movie card of these rows: the movie goes into My TV, or out when it is there
 * (saveVodMovieToLibrary), and a toast says which.
 */
fun FavoritesManager.toggleHeldMovie(scope: CoroutineScope, movie: VodMovie, context: Context) {
    // A rail title's tmdbId can be its details-URL key ("url:…", what its detail route loads);
    // My TV keeps the catalogue id.
    val saved = if (movie.tmdbId?.startsWith("url:") == true) movie.copy(tmdbId = null) else movie
    scope.launch {
        saveVodMovieToLibrary(saved) { added ->
            Toast.makeText(context, if (added) "Added to My TV" else "Removed from My TV", Toast.LENGTH_SHORT).show()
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
 * One cast member: "Name as role" ("director" for a director), the picture and up to four titles
 * (vodMovieItems, ShowItemContent kind 0), then "See N more" (filmographyActionItem) for the rest.
 */
@Composable
private fun CastRow(
    person: PersonFilmography,
    imageLoader: CronetImageLoader,
    onMovieClick: (String) -> Unit,
    onSeriesClick: (String) -> Unit,
    onMovieLongClick: (VodMovie) -> Unit,
    onPersonAction: (Int, String) -> Unit,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester?,
    downFocusRequester: FocusRequester?,
    cardFocusRequester: FocusRequester,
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
                            onPersonAction(person.tmdbId, person.name)
                            true
                        } else {
                            false
                        }
                    }
                    .clickable { onPersonAction(person.tmdbId, person.name) }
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
            val hiddenCount = person.movies.size + person.series.size - shownMovies.size - shownSeries.size
            val cardUp = upFocusRequester ?: FocusRequester.Default
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                contentPadding = PaddingValues(top = 8.dp, end = 48.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                vodMovieItems(
                    shownMovies, imageLoader, { movie -> onMovieClick(movie.tmdbId ?: movie.streamId) },
                    onMovieLongClick, null, cardFocusRequester, cardUp
                )
                items(shownSeries.size) { index ->
                    ShowItemContent(
                        shownSeries, imageLoader,
                        { series -> (series as SeriesItem).let { onSeriesClick(it.tmdbId ?: it.seriesId) } },
                        null, cardFocusRequester, cardUp, 0
                    )(this, index)
                }
                if (hiddenCount > 0) {
                    filmographyActionItem(hiddenCount, person, onPersonAction, null, cardFocusRequester, cardUp)
                }
            }
        }
    }
}
