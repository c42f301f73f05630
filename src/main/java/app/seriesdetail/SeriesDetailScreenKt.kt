/*
 * Composable series detail screen that uses the supplied view model or obtains one from Hilt. It
 * collects each of the view model's flows with lifecycle awareness and passes the values, plus
 * callbacks into the view model, to SeriesDetailScreenContent. A spinner shows while loading, the
 * content appears only when there is no error and series info exists, and the error screen covers
 * every other case. The series is reloaded whenever seriesId changes, and progress is refreshed on
 * every resume. Back and Menu key-up events are handled on the root box.
 */
package app.seriesdetail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import app.image.CronetImageLoader
import app.moviedetail.toggleHeldMovie
import app.watched.MediaType

private const val ZERO_INDEX = 0

private val backgroundColor = Color(0xFF161717)

private val indicatorColor = Color(0xFF00A8E1)

@Composable
fun SeriesDetailScreen(
    seriesId: String?,
    onNavigateToPlayer: (String) -> Unit,
    onBack: () -> Unit,
    imageLoader: CronetImageLoader,
    onNavigateToMovie: ((String) -> Unit)? = null,
    onNavigateToSeries: ((String) -> Unit)? = null,
    onNavigateToPerson: ((String, String) -> Unit)? = null,
    onNavigateToRail: ((String) -> Unit)? = null,
    viewModel: SeriesDetailViewModel? = null,
) {
    // Shadowing the parameter gives the rest of the function a non-null view model, and a Hilt
    // instance is requested only when the caller passes none.
    @Suppress("NAME_SHADOWING")
    val viewModel = viewModel ?: hiltViewModel<SeriesDetailViewModel>()
    val seriesInfo = viewModel.seriesInfo.collectAsStateWithLifecycle()
    val selectedSeason = viewModel.selectedSeason.collectAsStateWithLifecycle()
    val isLoading = viewModel.isLoading.collectAsStateWithLifecycle()
    val isFavorite = viewModel.isFavoriteFlow.collectAsStateWithLifecycle()
    val selectedEpisodeId = viewModel.selectedEpisodeIdFlow.collectAsStateWithLifecycle()
    val positionMs = viewModel.positionMsFlow.collectAsStateWithLifecycle()
    val error = viewModel.error.collectAsStateWithLifecycle()
    val progressByEpisode = viewModel.progressByEpisodeFlow.collectAsStateWithLifecycle()
    val alsoWatchedMovies = viewModel.alsoWatchedMovies.collectAsStateWithLifecycle()
    val alsoWatchedSeries = viewModel.alsoWatchedSeries.collectAsStateWithLifecycle()
    val isLoadingAlsoWatched = viewModel.isLoadingAlsoWatched.collectAsStateWithLifecycle()
    val persons = viewModel.persons.collectAsStateWithLifecycle()
    val isLoadingCredits = viewModel.isLoadingCredits.collectAsStateWithLifecycle()
    // The episodes marked watched (WatchedManager, loaded with the series): a new mark recomposes the badges.
    val watched = viewModel.watchedManager.watchedFlow.collectAsStateWithLifecycle()
    // Stays null until the launched effect below fills it, and it is held only by remember for
    // this composition.
    val lastPlayedEpisodeId = remember { mutableStateOf<String?>(null) }
    val loadFirstEpisodeFocus = remember { FocusRequester() }
    // One focus requester per person, rebuilt when the list size changes
    val personFocusRequesters = remember(persons.value.size) { List(persons.value.size) { FocusRequester() } }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the lifecycle owner, and the observer is removed on dispose, so a replaced owner or
    // leaving composition stops further refresh calls.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refreshSeriesProgress()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Runs again for each new seriesId. The last played episode is looked up after loadSeries, in
    // that order.
    LaunchedEffect(seriesId) {
        viewModel.loadSeries(seriesId)
        lastPlayedEpisodeId.value = viewModel.getLastPlayedEpisodeId(context, seriesId)
    }

    // Handles back presses that come through the activity's back dispatcher, while the key handler
    // below handles Back key-up events that reach this box.
    BackHandler { onBack() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyUp) return@onKeyEvent false
                // Only key-up events get this far, and returning true consumes the event so
                // parents do not see it.
                when (event.key) {
                    Key.Back -> {
                        onBack()
                        true
                    }
                    Key.Menu -> {
                        // Uses the currently collected state, so a series shown as not favorite is
                        // set to favorite, and the reverse.
                        viewModel.setFavorite(context, !isFavorite.value)
                        true
                    }
                    else -> false
                }
            },
    ) {
        // Loading is checked first, so stale info or errors are hidden during a reload. In the
        // content branch, the watched check reads watched.value, so it reports false while that
        // set is empty.
        if (isLoading.value) {
            // Loading state
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = indicatorColor,
            )
        } else if (error.value == null && seriesInfo.value != null) {
            // Main detail screen
            seriesInfo.value?.let { info ->
                SeriesDetailScreenContent(
                    seriesId,
                    info,
                    selectedSeason.value,
                    isFavorite.value,
                    selectedEpisodeId.value,
                    positionMs.value,
                    imageLoader,
                    onNavigateToPlayer,
                    onBack,
                    { viewModel.toggleFavorite() },
                    { season -> viewModel.selectSeason(season) },
                    { contentId, season, episode -> viewModel.playEpisode(contentId, season, episode) },
                    { episodeId -> viewModel.toggleWatchlist(episodeId) },
                    progressByEpisode.value,
                    lastPlayedEpisodeId.value,
                    viewModel::getLocalEpisodePositionMs,
                    alsoWatchedMovies.value,
                    alsoWatchedSeries.value,
                    isLoadingAlsoWatched.value,
                    persons.value,
                    isLoadingCredits.value,
                    loadFirstEpisodeFocus,
                    personFocusRequesters,
                    onNavigateToMovie,
                    onNavigateToSeries,
                    onNavigateToPerson,
                    onNavigateToRail,
                    { episodeId, position -> viewModel.updatePosition(episodeId, position) },
                    { episodeId, _, _ -> watched.value.isNotEmpty() && viewModel.watchedManager.isWatched(episodeId, MediaType.EPISODE) },
                    { episodeId -> viewModel.watchedManager.getTimeAgo(episodeId, MediaType.EPISODE) },
                    { movie, heldContext -> viewModel.favoritesManager.toggleHeldMovie(viewModel.viewModelScope, movie, heldContext) },
                )
            }
        } else {
            // Error or missing content
            SeriesErrorScreen(error.value, onBack)
        }
    }
}
