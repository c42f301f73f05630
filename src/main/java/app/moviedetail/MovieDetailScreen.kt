/*
 * Renders a D-pad-driven movie detail screen in Jetpack Compose and turns raw duration and date
 * strings into short chip labels. MovieDetailContent collects the view model's state flows and
 * shows one of three things: a spinner while loading, an error text when there is no movie, or the
 * detail layout. The detail layout has a Back pill, a poster with watched or progress marks, info
 * chips, a row of PlayActionButton pills, and the rows drawn by MovieDetailRows. Focus moves
 * between these parts through FocusRequesters remembered here, with the primary Play or Resume
 * pill as the hub. LaunchedEffect(movieId) starts loading; the first non-null movie then scrolls
 * to the top and focuses the hub, and every resume refreshes watch progress and refocuses it.
 */
package app.moviedetail

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewModelScope
import app.image.CronetImageLoader as ImageLoader
import image.RemoteImage as AsyncImage
import app.components.EpisodeProgress as WatchProgress
import app.components.WatchProgressOverlay as WatchProgressBar
import app.catalog.ImageUrls as TmdbImages
import kotlinx.coroutines.launch

/**
 * Colors are given as packed ARGB Long values, which Color(Long) reads as 0xAARRGGBB.
 * HighlightColor and ChipColor hold the same value but are separate vals, so changing one leaves
 * the other as it is.
 */
val SurfaceColor = Color(4279637783L)
val AccentColor = Color(4280559142L)
val HighlightColor = Color(4278233313L)
val ChipColor = Color(4278233313L)
val RatingColor = Color(4294956800L)
val WhiteColor = Color(4294967295L)
val SecondaryTextColor = Color(4286683044L)
val IconColor = Color(4283215696L)
val BlackColor = Color(4293200148L)
val CardColor = Color(4279769112L)

/**
 * Background for the Length, Released and age chips and for the plot box.
 */
val EmptyFlags = Color(4278190080L)

/**
 * A focusable pill that grows to 1.25x and swaps its colors while focused. It handles its own Up,
 * Center and Enter key presses. up always points at upFocusRequester; down, left and right are
 * only overridden when a requester is passed, and otherwise fall back to Compose's default focus
 * search. Callers attach their own focusRequester and onFocusChanged through modifier, which comes
 * before focusable in the chain.
 */
@Composable
fun PlayActionButton(
    text: String,
    icon: ImageVector,
    isPrimary: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    iconTint: Color? = null,
    upFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester?,
    leftFocusRequester: FocusRequester? = null,
    rightFocusRequester: FocusRequester? = null,
    highlighted: Boolean = false,
    onScrollToTop: () -> Unit,
) {
    // This focus flag is the single input for the scale animation and for all three color choices
    // below.
    val focused = remember { mutableStateOf(false) }
    // Animates between 1.0 and 1.25 over 150 ms whenever focus changes. Because the scale is
    // applied in graphicsLayer, it changes only drawing and not layout, so neighbouring pills do
    // not move. The padding boxes around each pill leave room for the overlap.
    val scale = animateFloatAsState(
        targetValue = if (focused.value) 1.25f else 1.0f,
        animationSpec = tween(durationMillis = 150),
        label = "actionPillScale"
    )
    // When focused, the pill uses the chip color with black content and no border. When unfocused,
    // it uses a dark fill, a 1 dp border and white content.
    val bgColor = if (focused.value) ChipColor else Color(4280957519L)
    val border = if (focused.value) null else BorderStroke(1.dp, Color(4282010207L))
    val contentColor = if (focused.value) Color.Black else WhiteColor

    Box(
        modifier = modifier
            .graphicsLayer {
                // The animated value is read inside the graphicsLayer block, so each animation
                // frame only redraws the layer and does not recompose the pill.
                scaleX = scale.value
                scaleY = scale.value
            }
            .onFocusChanged { focused.value = it.isFocused }
            // Before focusable, so the properties apply to the pill's own focus target.
            .focusProperties {
                up = upFocusRequester
                // A null requester leaves that direction unset rather than blocking it, so default
                // traversal still applies.
                downFocusRequester?.let { down = it }
                leftFocusRequester?.let { left = it }
                rightFocusRequester?.let { right = it }
            }
            .focusable(enabled = true, interactionSource = null)
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    // Key-up events are not consumed, so each action fires once per press, on
                    // key-down.
                    false
                } else if (event.key == Key.DirectionUp) {
                    // leaving the buttons upwards scrolls the page back to the top
                    onScrollToTop()
                    // Up is handled here explicitly: it scrolls the page to the top, moves focus
                    // to the Back pill's requester, and consumes the event.
                    upFocusRequester.requestFocus()
                    true
                } else if (event.key == Key.DirectionCenter || event.key == Key.Enter) {
                    // Center and Enter both run the same onClick as a touch or mouse click through
                    // clickable.
                    onClick()
                    true
                } else {
                    false
                }
            }
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // RoundedCornerShape(20) with an Int rounds each corner by 20 percent of the shorter side,
        // which gives the pill shape at any size.
        Surface(
            shape = RoundedCornerShape(20),
            color = bgColor,
            border = border
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // iconTint overrides the content color for the icon only. For example, the My TV
                // pill passes BlackColor while the movie is a favorite, and null otherwise.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = iconTint ?: contentColor
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = text,
                    color = contentColor,
                    fontWeight = FontWeight.Medium,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * The opt-in covers the BringIntoViewRequester API. [onSearch] searches the name of a cast member
 * who has no TMDB id.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MovieDetailContent(
    movieId: String,
    onMovieClick: (String) -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    onSeriesClick: (String) -> Unit,
    onRowItemClick: (Int, String) -> Unit,
    onBack: () -> Unit,
    imageLoader: ImageLoader,
    viewModel: MovieDetailViewModel = hiltViewModel(),
    onSearch: (String) -> Unit = {},
) {
    // Each collectAsState subscribes this composable to a view model flow, so any new emission
    // recomposes the whole screen.
    val movie = viewModel.movieData.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    val isFavorite = viewModel.isFavorite.collectAsState()
    // The value is not kept, but the subscription still causes a recomposition whenever this flow
    // emits.
    viewModel.myTvItems.collectAsState()
    val watchHistory = viewModel.watchHistory.collectAsState()
    // Collecting watchedItems here means a change to it recomposes the screen, which re-runs the
    // isWatched and watchedDate calls below. Those two are plain calls, not states of their own.
    viewModel.watchedItems.collectAsState()
    // Both lookups receive the loaded movie's tmdbId, or null before the movie arrives, together
    // with the route's movieId.
    val isWatched = viewModel.isWatched(movie.value?.tmdbId, movieId)
    val watchedDate = viewModel.watchedDate(movie.value?.tmdbId, movieId)
    val recommendations = viewModel.recommendations.collectAsState()
    val isRecommendationsLoading by viewModel.isRecommendationsLoading.collectAsState()
    val isRowsLoading by viewModel.isRowsLoading.collectAsState()
    val contentRows = viewModel.contentRows.collectAsState()

    // one focus requester per content row, rebuilt when the number of rows changes
    val rowFocusRequesters = remember(contentRows.value.size) {
        // These requesters are indexed by position in contentRows, not in visibleRows. A change in
        // content that keeps the same row count reuses the old requesters.
        List(contentRows.value.size) { FocusRequester() }
    }

    // The hub requester. It is attached to Play or Resume, whichever is shown, and is the down
    // target of the Back pill, the up target passed to the rows, and the target of the initial and
    // on-resume focus requests.
    val focusRequester = remember { FocusRequester() }
    val myTvFocusRequester = remember { FocusRequester() }
    val restartFocusRequester = remember { FocusRequester() }
    val recommendationsFocusRequester = remember { FocusRequester() }

    // A row is shown only when it has a non-blank imageUrl or a positive tmdbId, is loaded, and
    // has at least one movie or series. For example, a loaded row with items, a blank imageUrl and
    // tmdbId 0 stays hidden.
    val visibleRows = contentRows.value.filter { row ->
        (!row.imageUrl.isNullOrBlank() || row.tmdbId > 0) && row.isLoaded &&
            (row.movies.isNotEmpty() || row.series.isNotEmpty())
    }

    // focus target below the action buttons: recommendations first, else the first visible row
    val downFocusRequester = if (recommendations.value.isNotEmpty()) {
        recommendationsFocusRequester
    } else if (visibleRows.isNotEmpty()) {
        // The first visible row is found again in the full contentRows list by name, because the
        // requesters follow contentRows positions. For example, contentRows [A not loaded, B
        // loaded] gives visibleRows [B], index 1, and rowFocusRequesters[1]. If two rows share a
        // name, the first of them is chosen.
        val firstRowId = visibleRows.first().name
        // getOrNull gives null when indexOfFirst returns -1 or the index is outside the list, and
        // the pills then keep default down traversal.
        rowFocusRequesters.getOrNull(contentRows.value.indexOfFirst { it.name == firstRowId })
    } else {
        // With no recommendations and no visible rows, the pills get no explicit down target.
        null
    }

    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Attached to the details column. Each pill asks it to bring that column into view when the
    // pill gains focus.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    // The system back action always calls onBack, whether loading, in error, or showing content.
    BackHandler { onBack() }

    // The observer is keyed on the lifecycle owner. It is removed on dispose or when the owner
    // changes, so it is never registered twice.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // On every resume, including a return from the player, saved progress is reloaded
                // so the Resume or Play choice and the progress bar match the current state.
                viewModel.refreshWatchProgress()
                // requestFocus throws when the requester is not attached to a composed node, for
                // example while the spinner is showing. runCatching drops that failure.
                scope.launch { runCatching { focusRequester.requestFocus() } }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Remembered across recompositions. It is handed to LoadMovieTask and read by the movie effect
    // below, so both share one first-load flag.
    val isFirstLoad = remember { mutableStateOf(true) }

    LaunchedEffect(movieId) {
        // Keyed on movieId, so a new id cancels the running task and starts a fresh one with the
        // same scroll state, view model and flag.
        LoadMovieTask(scrollState, viewModel, movieId, isFirstLoad).run()
    }

    LaunchedEffect(movie.value) {
        // Only the first non-null movie while the flag is still true gets this treatment. Later
        // emissions of movie, such as refreshed data, leave the scroll position and focus alone.
        if (movie.value != null && isFirstLoad.value) {
            // The flag is cleared before the suspending scroll. If the effect is restarted
            // mid-scroll, it does not run this block again.
            isFirstLoad.value = false
            scrollState.scrollTo(0)
            // The hub pill may not be attached yet in this frame. In that case the failure is
            // dropped and focus stays where it is.
            runCatching { focusRequester.requestFocus() }
        }
    }

    // Key events that a focused child does not consume bubble up to this handler. Menu and Escape
    // act from anywhere on the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SurfaceColor)
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.Menu) {
                    // The old value is read before toggling, so the toast describes the change
                    // that was asked for, no matter when the isFavorite flow updates.
                    val wasFavorite = isFavorite.value
                    viewModel.toggleFavorite()
                    Toast.makeText(
                        context,
                        if (wasFavorite) "Removed from My TV" else "Added to My TV",
                        Toast.LENGTH_SHORT
                    ).show()
                    true
                } else if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                    // Escape behaves like the system back action.
                    onBack()
                    true
                } else {
                    false
                }
            }
    ) {
        // Loading has priority. The error text appears only when there is no movie, so a movie
        // together with an error still shows the details. No movie, no error and not loading
        // renders an empty surface.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = HighlightColor
            )
        } else if (movie.value == null && errorMessage.value != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(SurfaceColor),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = errorMessage.value ?: "Movie not available",
                    color = Color.White.copy(alpha = 0.7f),
                    style = TextStyle(fontSize = 18.sp)
                )
            }
        } else {
            // A local copy lets the null check smart-cast, so the rest of the layout reads a
            // non-null movie.
            val currentMovie = movie.value
            if (currentMovie != null) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(SurfaceColor)
                ) {
                    // The whole page scrolls on the shared scrollState, which the first-load
                    // effect and the pills' Up handler also drive. focusGroup keeps focus
                    // traversal inside this column.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState)
                            .focusGroup()
                    ) {
                        // Created inside the content branch, so it exists only while a movie is
                        // shown. Every action pill uses it as its up target.
                        val backFocusRequester = remember { FocusRequester() }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 48.dp, top = 24.dp, end = 48.dp, bottom = 8.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The Back pill copies PlayActionButton's look inline: the same 150 ms
                            // 1.25x scale, colors and border. A style change to one has to be made
                            // to the other by hand.
                            val backFocused = remember { mutableStateOf(false) }
                            val backScale = animateFloatAsState(
                                targetValue = if (backFocused.value) 1.25f else 1.0f,
                                animationSpec = tween(durationMillis = 150),
                                label = "backPillScale"
                            )
                            val backColor = if (backFocused.value) ChipColor else Color(4280957519L)
                            val backBorder = if (backFocused.value) {
                                null
                            } else {
                                BorderStroke(1.dp, Color(4282010207L))
                            }
                            val backContentColor = if (backFocused.value) Color.Black else WhiteColor

                            // focusRequester is placed before focusable so that backFocusRequester
                            // targets this pill. Down goes straight to the hub pill.
                            Box(
                                modifier = Modifier
                                    .graphicsLayer {
                                        scaleX = backScale.value
                                        scaleY = backScale.value
                                    }
                                    .focusRequester(backFocusRequester)
                                    .focusProperties { down = focusRequester }
                                    .onFocusChanged { backFocused.value = it.isFocused }
                                    .focusable()
                                    .onKeyEvent { event ->
                                        if (event.type == KeyEventType.KeyDown &&
                                            (event.key == Key.DirectionCenter || event.key == Key.Enter)
                                        ) {
                                            // Center, Enter and click all call onBack, the same as
                                            // BackHandler and Escape.
                                            onBack()
                                            true
                                        } else {
                                            false
                                        }
                                    }
                                    .clickable { onBack() }
                            ) {
                                Surface(
                                    shape = RoundedCornerShape(20),
                                    color = backColor,
                                    border = backBorder
                                ) {
                                    Row(
                                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Icon(
                                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                            contentDescription = null,
                                            modifier = Modifier.size(18.dp),
                                            tint = backContentColor
                                        )
                                        Spacer(modifier = Modifier.width(6.dp))
                                        Text(
                                            text = "Back",
                                            color = backContentColor,
                                            fontWeight = FontWeight.Medium,
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }
                        }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 48.dp, top = 8.dp, end = 48.dp)
                        ) {
                            // The poster URL comes from the movie's tmdbId. A null URL leaves the
                            // bordered 180 by 270 dp frame empty, while the watched banner and
                            // progress bar can still appear in it.
                            val posterUrl = TmdbImages.moviePosterUrl(currentMovie.tmdbId)
                            Box(
                                modifier = Modifier
                                    .width(180.dp)
                                    .height(270.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .border(2.dp, SecondaryTextColor.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                            ) {
                                if (posterUrl != null) {
                                    AsyncImage(
                                        model = posterUrl,
                                        contentDescription = currentMovie.name,
                                        imageLoader = imageLoader,
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Crop
                                    )
                                }
                                // The banner sits at the top of the poster and shows the watched
                                // date when the view model has one, for example "Watched" followed
                                // by that date.
                                if (isWatched) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .align(Alignment.TopCenter)
                                            .background(IconColor)
                                            .padding(horizontal = 8.dp, vertical = 4.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = if (watchedDate != null) "Watched $watchedDate" else "Watched",
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.SemiBold,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                                // The progress overlay needs both position and duration above zero
                                // and the movie not marked watched. For example, position 0 shows
                                // nothing, and a watched movie shows the banner instead. The other
                                // arguments are passed positionally as shown.
                                watchHistory.value?.let { history ->
                                    if (history.position > 0L && history.duration > 0L && !isWatched) {
                                        WatchProgressBar(
                                            false,
                                            WatchProgress(history.position, history.duration),
                                            false, null, 12.sp, 4.dp
                                        )
                                    }
                                }
                            }

                            Spacer(modifier = Modifier.width(32.dp))

                            // Takes the width left beside the poster. This is the column that
                            // bringIntoViewRequester scrolls into view when a pill gains focus.
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 50.dp)
                                    .bringIntoViewRequester(bringIntoViewRequester)
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // A null or empty name shows "Movie". weight with fill set to
                                    // false lets the title shrink and end in an ellipsis on one
                                    // line instead of pushing the row wider.
                                    Text(
                                        text = currentMovie.name?.takeIf { it.isNotEmpty() } ?: "Movie",
                                        modifier = Modifier.weight(1f, fill = false),
                                        color = WhiteColor,
                                        fontSize = 36.sp,
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }

                                Spacer(modifier = Modifier.height(8.dp))

                                // Each chip is drawn only when its value is present. The row
                                // scrolls horizontally, so many chips never wrap or squeeze the
                                // title column.
                                Row(
                                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Shown only when rating5Based is non-null. Its value becomes
                                    // a Double that is compared with each of the five indices 0 to
                                    // 4.
                                    currentMovie.rating5Based?.let { rating5Based ->
                                        val doubleValue = rating5Based.toDouble()
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            // Exactly five icons are drawn, each tinted
                                            // RatingColor.
                                            for (index in 0 until 5) {
                                                val starIcon = if (index < doubleValue.toInt()) {
                                                    Icons.Filled.Star
                                                } else if (index < doubleValue) {
                                                    Icons.Filled.Star
                                                } else {
                                                    Icons.Filled.Star
                                                }
                                                Icon(
                                                    imageVector = starIcon,
                                                    contentDescription = null,
                                                    modifier = Modifier.size(18.dp),
                                                    tint = RatingColor
                                                )
                                            }
                                        }
                                    }

                                    currentMovie.rating?.let { rating ->
                                        val number = rating.toString().toDoubleOrNull()
                                        // The rating is parsed from its string form. A number is
                                        // shown with one decimal, with a trailing ".0" removed:
                                        // 7.0 gives "7" and 6.84 gives "6.8". A value that does
                                        // not parse, such as "N/A", is shown as it is.
                                        val ratingText = if (number != null) {
                                            String.format("%.1f", number).removeSuffix(".0")
                                        } else {
                                            rating.toString()
                                        }
                                        Row(
                                            modifier = Modifier
                                                .background(Color(4294296856L), RoundedCornerShape(4.dp))
                                                .padding(horizontal = 8.dp, vertical = 4.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                text = "IMDb",
                                                color = Color.Black,
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            Spacer(modifier = Modifier.width(4.dp))
                                            Icon(
                                                imageVector = Icons.Filled.Star,
                                                contentDescription = null,
                                                modifier = Modifier.size(12.dp),
                                                tint = Color.Black
                                            )
                                            Text(
                                                text = ratingText,
                                                color = Color.Black,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }

                                    // Hidden when formatDuration returns null, for example for a
                                    // blank or zero-length duration.
                                    formatDuration(currentMovie.duration)?.let { durationText ->
                                        Row(
                                            modifier = Modifier
                                                .background(EmptyFlags, RoundedCornerShape(4.dp))
                                                .padding(horizontal = 8.dp, vertical = 4.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                text = "Length",
                                                color = SecondaryTextColor,
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            Spacer(modifier = Modifier.width(6.dp))
                                            Text(
                                                text = durationText,
                                                color = WhiteColor,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }

                                    // Hidden when formatReleaseDate returns null, which happens
                                    // only for a null or blank date.
                                    formatReleaseDate(currentMovie.releaseDate)?.let { releaseText ->
                                        Row(
                                            modifier = Modifier
                                                .background(EmptyFlags, RoundedCornerShape(4.dp))
                                                .padding(horizontal = 8.dp, vertical = 4.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                text = "Released",
                                                color = SecondaryTextColor,
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            Spacer(modifier = Modifier.width(6.dp))
                                            Text(
                                                text = releaseText,
                                                color = WhiteColor,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }

                                    // The age text is shown exactly as received, in a bordered
                                    // chip.
                                    currentMovie.age?.let { age ->
                                        Box(
                                            modifier = Modifier
                                                .background(EmptyFlags, RoundedCornerShape(4.dp))
                                                .border(1.dp, SecondaryTextColor, RoundedCornerShape(4.dp))
                                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                        ) {
                                            Text(
                                                text = age,
                                                color = WhiteColor,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }

                                Spacer(modifier = Modifier.height(8.dp))

                                // The spacer after the plot is added only when there is a plot.
                                // The 8 dp spacer below follows in either case.
                                currentMovie.plot?.let { plot ->
                                    Column(modifier = Modifier.fillMaxWidth()) {
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .background(EmptyFlags, RoundedCornerShape(8.dp))
                                                .padding(8.dp)
                                        ) {
                                            Text(
                                                text = plot,
                                                color = WhiteColor.copy(alpha = 0.95f),
                                                fontSize = 14.sp,
                                                lineHeight = 21.sp
                                            )
                                        }
                                        Spacer(modifier = Modifier.height(8.dp))
                                    }
                                }

                                Spacer(modifier = Modifier.height(8.dp))

                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Saved progress above zero switches the first slot from Play
                                    // to Resume plus Restart. Either way, the first pill carries
                                    // the hub requester, so initial focus lands on Resume or Play.
                                    val history = watchHistory.value
                                    if (history != null && history.position > 0L) {
                                        Box(modifier = Modifier.padding(horizontal = 14.dp)) {
                                            // Right moves to Restart, and Restart moves right to
                                            // My TV, giving a left-to-right chain of Resume,
                                            // Restart, My TV.
                                            PlayActionButton(
                                                text = "Resume",
                                                icon = Icons.Filled.PlayArrow,
                                                isPrimary = true,
                                                onClick = { onNavigateToPlayer(movieId) },
                                                modifier = Modifier
                                                    .focusRequester(focusRequester)
                                                    .onFocusChanged { state ->
                                                        if (state.isFocused) {
                                                            // Whenever a pill gains focus, the details column is
                                                            // brought into view, so focusing a pill from a lower
                                                            // row scrolls the page back up.
                                                            scope.launch { bringIntoViewRequester.bringIntoView() }
                                                        }
                                                    },
                                                upFocusRequester = backFocusRequester,
                                                downFocusRequester = downFocusRequester,
                                                rightFocusRequester = restartFocusRequester,
                                                onScrollToTop = { scope.launch { scrollState.animateScrollTo(0) } }
                                            )
                                        }
                                        Box(modifier = Modifier.padding(horizontal = 14.dp)) {
                                            // Watch progress for this movie is cleared first,
                                            // using both tmdbId and movieId, and navigation to the
                                            // player is requested afterwards.
                                            PlayActionButton(
                                                text = "Restart",
                                                icon = Icons.Filled.Refresh,
                                                isPrimary = false,
                                                onClick = {
                                                    viewModel.clearWatchProgress(currentMovie.tmdbId, movieId)
                                                    onNavigateToPlayer(movieId)
                                                },
                                                modifier = Modifier
                                                    .focusRequester(restartFocusRequester)
                                                    .onFocusChanged { state ->
                                                        if (state.isFocused) {
                                                            scope.launch { bringIntoViewRequester.bringIntoView() }
                                                        }
                                                    },
                                                upFocusRequester = backFocusRequester,
                                                downFocusRequester = downFocusRequester,
                                                leftFocusRequester = focusRequester,
                                                rightFocusRequester = myTvFocusRequester,
                                                onScrollToTop = { scope.launch { scrollState.animateScrollTo(0) } }
                                            )
                                        }
                                    } else {
                                        Box(modifier = Modifier.padding(horizontal = 14.dp)) {
                                            // With no saved progress, Play goes right straight to
                                            // My TV, since Restart is not composed.
                                            PlayActionButton(
                                                text = "Play",
                                                icon = Icons.Filled.PlayArrow,
                                                isPrimary = true,
                                                onClick = { onNavigateToPlayer(movieId) },
                                                modifier = Modifier
                                                    .focusRequester(focusRequester)
                                                    .onFocusChanged { state ->
                                                        if (state.isFocused) {
                                                            scope.launch { bringIntoViewRequester.bringIntoView() }
                                                        }
                                                    },
                                                upFocusRequester = backFocusRequester,
                                                downFocusRequester = downFocusRequester,
                                                rightFocusRequester = myTvFocusRequester,
                                                onScrollToTop = { scope.launch { scrollState.animateScrollTo(0) } }
                                            )
                                        }
                                    }

                                    Box(modifier = Modifier.padding(horizontal = 14.dp)) {
                                        // The label, the icon and the black icon tint all follow
                                        // isFavorite. The same toggle is also reachable with the
                                        // Menu key handled on the root box.
                                        PlayActionButton(
                                            text = if (isFavorite.value) "In My TV" else "Add to My TV",
                                            icon = if (isFavorite.value) Icons.Filled.Check else Icons.Filled.Add,
                                            isPrimary = false,
                                            onClick = { viewModel.toggleFavorite() },
                                            modifier = Modifier
                                                .focusRequester(myTvFocusRequester)
                                                .onFocusChanged { state ->
                                                    if (state.isFocused) {
                                                        scope.launch { bringIntoViewRequester.bringIntoView() }
                                                    }
                                                },
                                            iconTint = if (isFavorite.value) BlackColor else null,
                                            upFocusRequester = backFocusRequester,
                                            downFocusRequester = downFocusRequester,
                                            leftFocusRequester = if (history != null && history.position > 0L) {
                                                restartFocusRequester
                                            } else {
                                                focusRequester
                                            },
                                            onScrollToTop = { scope.launch { scrollState.animateScrollTo(0) } }
                                        )
                                    }
                                }
                            }
                        }

                        // The rows get the hub requester as their up target, so moving up out of
                        // the rows returns to Play or Resume. A long press is passed to
                        // favoritesManager.toggleHeldMovie, which runs in viewModelScope and so
                        // lives as long as the view model rather than this screen.
                        MovieDetailRows(
                            imageLoader = imageLoader,
                            recommendations = recommendations.value,
                            isRecommendationsLoading = isRecommendationsLoading,
                            contentRows = contentRows.value,
                            isRowsLoading = isRowsLoading,
                            recommendationsFocusRequester = recommendationsFocusRequester,
                            upFocusRequester = focusRequester,
                            rowFocusRequesters = rowFocusRequesters,
                            onMovieClick = onMovieClick,
                            onRowItemClick = onRowItemClick,
                            onSeriesClick = onSeriesClick,
                            onSearch = onSearch,
                            onMovieLongClick = { held, heldContext ->
                                viewModel.favoritesManager.toggleHeldMovie(viewModel.viewModelScope, held, heldContext)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Turns a colon-separated duration into a short label, or null when there is nothing to show.
 * Three parts are read as hours, minutes and seconds, with the seconds ignored. Two parts are read
 * as minutes and seconds. Any other shape is returned unchanged, for example "120 min".
 * Non-numeric parts count as 0.
 */
fun formatDuration(rawDuration: String?): String? {
    // A null, empty or whitespace-only duration shows no chip.
    if (rawDuration.isNullOrBlank()) return null
    val parts = rawDuration.split(":")
    return when {
        parts.size == 3 -> {
            // Examples: "01:45:00" gives "1h 45m", "02:00:30" gives "2h", "00:20:00" gives "20m",
            // and "00:00:40" gives null.
            val h = parts[0].toIntOrNull() ?: 0
            val m = parts[1].toIntOrNull() ?: 0
            when {
                h > 0 && m > 0 -> "${h}h ${m}m"
                h > 0 -> "${h}h"
                m > 0 -> "${m}m"
                else -> null
            }
        }
        // Examples: "95:10" gives "95m". "0:45" gives null, so durations under a minute show no
        // chip.
        parts.size == 2 -> {
            val m = parts[0].toIntOrNull() ?: 0
            val seconds = parts[1].toIntOrNull() ?: 0
            if (m > 0) "${m}m" else null
        }
        else -> rawDuration
    }
}

/**
 * Turns a "year-month-day" string into "day MonthName year". The year is kept as text and the day
 * is printed without leading zeros: "2019-07-04" gives "4 July 2019". A string that does not split
 * into exactly three parts, such as "2019", is returned unchanged, and a blank string gives null.
 */
fun formatReleaseDate(rawDate: String?): String? {
    if (rawDate.isNullOrBlank()) return null
    val months = listOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"
    )
    val parts = rawDate.split("-")
    return if (parts.size == 3) {
        val year = parts[0]
        // A month that does not parse counts as 1. The index is zero-based, so "07" becomes 6,
        // which is July.
        val monthIdx = (parts[1].toIntOrNull() ?: 1) - 1
        // A day that does not parse becomes 1.
        val day = parts[2].toIntOrNull() ?: 1
        // A month outside 1 to 12 falls back to January: "2019-13-05" gives "5 January 2019".
        val monthName = if (monthIdx in months.indices) months[monthIdx] else "January"
        "$day $monthName $year"
    } else rawDate
}
