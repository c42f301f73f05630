package app.seriesdetail

import androidx.compose.foundation.ExperimentalFoundationApi
import android.content.Context
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import app.image.CronetImageLoader
import app.moviedetail.MovieDetailRows
import app.moviedetail.PersonFilmography
import com.drareza.data.api.SeriesEpisodeProgressItem
import com.drareza.data.model.Episode
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesInfo
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import kotlinx.coroutines.launch

/**
 * The loaded series detail: back pill, header (poster, info chips, plot, cast, favourite), the
 * season tabs and the selected season's episodes with their progress and resume dialog.
 *
 * A season tab picks the season through [onSelectSeason]; a focused episode becomes the selection
 * with its saved position ([onUpdatePosition]); an opened episode's player route (with the resume
 * dialog when it has a position) goes to [onNavigateToPlayer]. Episode focus returns to
 * [lastPlayedEpisodeId], else to the selected episode. An episode [isEpisodeWatched] names shows
 * its watched badge, with [getEpisodeWatchedAgo].
 *
 * Below the episodes come People Also Watched ([alsoWatchedMovies], [alsoWatchedSeries]) and the
 * cast rows ([persons]) of MovieDetailRows: OK on a title opens it ([onNavigateToMovie],
 * [onNavigateToSeries]), a held OK on a movie goes to [onToggleMovieFavorite], a person opens with
 * [onNavigateToPerson], or, without a TMDB id, [onNavigateToRail] searches the name.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SeriesDetailScreenContent(
    seriesId: String?,
    info: SeriesInfo,
    selectedSeason: Season?,
    isFavorite: Boolean,
    selectedEpisodeId: String?,
    positionMs: Long,
    imageLoader: CronetImageLoader,
    onNavigateToPlayer: (String) -> Unit,
    onBack: () -> Unit,
    onToggleFavorite: () -> Unit,
    onSelectSeason: (Season) -> Unit,
    onPlayEpisode: (String, Season?, Episode?) -> Unit,
    onToggleWatched: (String) -> Unit,
    progressByEpisode: Map<String, SeriesEpisodeProgressItem>,
    lastPlayedEpisodeId: String?,
    getLocalEpisodePositionMs: (String, Int?, Int?) -> Long,
    alsoWatchedMovies: List<VodMovie>,
    alsoWatchedSeries: List<SeriesItem>,
    isLoadingAlsoWatched: Boolean,
    persons: List<PersonFilmography>,
    isLoadingCredits: Boolean,
    firstEpisodeFocusRequester: FocusRequester,
    personFocusRequesters: List<FocusRequester>,
    onNavigateToMovie: ((String) -> Unit)?,
    onNavigateToSeries: ((String) -> Unit)?,
    onNavigateToPerson: ((String, String) -> Unit)?,
    onNavigateToRail: ((String) -> Unit)?,
    onUpdatePosition: (String, Long) -> Unit,
    isEpisodeWatched: (String, Int, Int) -> Boolean,
    getEpisodeWatchedAgo: (String) -> String?,
    onToggleMovieFavorite: (VodMovie, Context) -> Unit,
) {
    val resolvedSeriesId = seriesId ?: info.tmdbId ?: ""
    val seasons = info.seasons ?: emptyList()
    val season = selectedSeason ?: seasons.firstOrNull()
    val backFocusRequester = remember { FocusRequester() }
    val favoriteFocusRequester = remember { FocusRequester() }
    val seasonTabFocusRequester = remember { FocusRequester() }
    val belowEpisodesFocusRequester = remember { FocusRequester() }
    val alsoWatchedFocusRequester = remember { FocusRequester() }
    val headerRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    val episodeFocusRequesters = remember(season) { mutableMapOf<String, FocusRequester>() }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        BackButton.renderBackButton(
            onBack = onBack,
            focusRequester = backFocusRequester,
            downFocusRequester = favoriteFocusRequester,
        )
        SeriesDetails(
            info = info,
            isFavorite = isFavorite,
            imageLoader = imageLoader,
            onToggleFavorite = onToggleFavorite,
            favoriteFocusRequester = favoriteFocusRequester,
            seasonFocusRequester = seasonTabFocusRequester,
            previousFocusRequester = backFocusRequester,
            headerRequester = headerRequester,
            onBringHeaderIntoView = { scope.launch { headerRequester.bringIntoView() } },
        )
        SeriesDetailBody(
            seriesId = resolvedSeriesId,
            info = info,
            season = season,
            imageLoader = imageLoader,
            onNavigateToPlayer = onNavigateToPlayer,
            onSelectSeason = { number -> seasons.firstOrNull { it.seasonNumber == number }?.let(onSelectSeason) },
            isEpisodeWatched = isEpisodeWatched,
            getEpisodeWatchedAgo = getEpisodeWatchedAgo,
            episodeFocusRequesters = episodeFocusRequesters,
            episodeProgressMap = progressByEpisode,
            restoreEpisodeId = lastPlayedEpisodeId ?: selectedEpisodeId,
            // The focused episode becomes the selection, with its locally saved position.
            onEpisodeFocused = { episodeId, seasonNumber, episodeNumber ->
                onUpdatePosition(episodeId, getLocalEpisodePositionMs(episodeId, seasonNumber, episodeNumber))
            },
            seasonTabFocusRequester = seasonTabFocusRequester,
            aboveSeasonTabsFocusRequester = favoriteFocusRequester,
            episodesFocusRequester = firstEpisodeFocusRequester,
            belowEpisodesFocusRequester = belowEpisodesFocusRequester,
        )
        // Below the episodes (their Down enters here): People Also Watched and the cast rows.
        Box(modifier = Modifier.focusRequester(belowEpisodesFocusRequester).focusGroup()) {
            MovieDetailRows(
                imageLoader = imageLoader,
                recommendations = alsoWatchedMovies,
                isRecommendationsLoading = isLoadingAlsoWatched,
                contentRows = persons,
                isRowsLoading = isLoadingCredits,
                recommendationsFocusRequester = alsoWatchedFocusRequester,
                upFocusRequester = firstEpisodeFocusRequester,
                rowFocusRequesters = personFocusRequesters,
                onMovieClick = { id -> onNavigateToMovie?.invoke(id) },
                onRowItemClick = { id, name -> onNavigateToPerson?.invoke(id.toString(), name) },
                onSeriesClick = { id -> onNavigateToSeries?.invoke(id) },
                onSearch = { name -> onNavigateToRail?.invoke(name) },
                onMovieLongClick = onToggleMovieFavorite,
                alsoWatchedSeries = alsoWatchedSeries,
            )
        }
    }
}
