package app.browse

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import app.catalog.ContentIds
import app.catalog.SeriesUids
import app.image.CronetImageLoader
import app.navigation2.PlayerUrlBuilder

/**
 * Series items open the series detail, a continue-watching episode resumes in the player (its route
 * as My TV's ContinueWatchPlayer builds it, through onPlay) and everything else opens the movie detail, keyed by
 * item id. Arguments to BrowseScreen are positional and many share a function type, so reordering
 * them would still compile but send taps to the wrong destination. Nullable callbacks are passed
 * through unchanged.
 */
@Composable
fun MainScreen(
    onNavigateToMovieDetail: (String) -> Unit,
    onNavigateToSeriesDetail: (String) -> Unit,
    onBack: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToFavorites: () -> Unit,
    onNavigateToLive: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToCatchUp: () -> Unit,
    onNavigateToGuide: () -> Unit,
    onNavigateToRecordings: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfiles: () -> Unit,
    imageLoader: CronetImageLoader,
    viewModel: VodBrowseViewModel? = null,
    onPlay: (String) -> Unit = {},
) {
    val vm = viewModel ?: hiltViewModel<VodBrowseViewModel>()
    // onBack is part of the signature but is not forwarded to the browse screen.
    BrowseScreen(
        vm,
        { item ->
            if (item.isSeries) onNavigateToSeriesDetail(item.id) else vm.continueEpisodeRoute(item)?.let(onPlay) ?: onNavigateToMovieDetail(item.id)
        },
        onNavigateToHome,
        onNavigateToFavorites,
        onNavigateToLive,
        onNavigateToMovies,
        onNavigateToSeries,
        onNavigateToCatchUp,
        onNavigateToGuide,
        onNavigateToRecordings,
        onNavigateToDownloads,
        onNavigateToSearch,
        onNavigateToSettings,
        onNavigateToProfiles,
        imageLoader,
    )
}

/**
 * The player route of a continue-watching episode card (as My TV's ContinueWatchPlayer builds it), or
 * null when [item] is no such card.
 */
internal fun BrowseViewModel.continueEpisodeRoute(item: CardItem): String? {
    // The history entry the continue-watching card was made from (its id as buildMovieHistory picks it).
    val episode = watchProgressRepo.getHistory().firstOrNull { (it.tmdbId?.trim()?.takeIf(String::isNotEmpty) ?: it.contentId.trim()) == item.id }
        ?.takeIf { it.contentType == "episode" && item in state.value.lastPlayed } ?: return null
    val uid = SeriesUids.fromTmdbId(episode.tmdbId ?: episode.contentId.takeIf { it.all(Char::isDigit) }) ?: SeriesUids.fromContentId(episode.contentId)
    val streamId = ContentIds.resolveContentId("episode", episode.contentId, uid, episode.seasonNumber, episode.episodeNumber) ?: episode.contentId
    return PlayerUrlBuilder.buildPlayerUrl("episode", streamId, item.title, seriesId = uid, startPosition = episode.position,
        seasonNumber = episode.seasonNumber, episodeNumber = episode.episodeNumber, tmdbId = uid)
}

/**
 * Every item opens the same detail callback by id, whether or not it is a series, but a continue-watching
 * episode resumes in the player through onPlay, as on Home. The default view
 * model comes from the current ViewModelStoreOwner, so repeated calls under the same owner reuse
 * one instance.
 */
@Composable
fun moviesScreen(
    onNavigateToDetail: (String) -> Unit,
    onBack: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToFavorites: () -> Unit,
    onNavigateToLive: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToCatchUp: () -> Unit,
    onNavigateToGuide: () -> Unit,
    onNavigateToRecordings: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfiles: () -> Unit,
    imageLoader: CronetImageLoader,
    viewModel: VodBrowseViewModel2? = null,
    onPlay: (String) -> Unit = {},
) {
    val vm = viewModel ?: hiltViewModel<VodBrowseViewModel2>()
    // onBack is part of the signature but is not forwarded to the browse screen.
    BrowseScreen(
        vm,
        { item -> vm.continueEpisodeRoute(item)?.let(onPlay) ?: onNavigateToDetail(item.id) },
        onNavigateToHome,
        onNavigateToFavorites,
        onNavigateToLive,
        onNavigateToMovies,
        onNavigateToSeries,
        onNavigateToCatchUp,
        onNavigateToGuide,
        onNavigateToRecordings,
        onNavigateToDownloads,
        onNavigateToSearch,
        onNavigateToSettings,
        onNavigateToProfiles,
        imageLoader,
    )
}

/**
 * Wired the same way as moviesScreen, but backed by VodBrowseStateViewModel.
 */
@Composable
fun seriesScreen(
    onNavigateToDetail: (String) -> Unit,
    onBack: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToFavorites: () -> Unit,
    onNavigateToLive: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToCatchUp: () -> Unit,
    onNavigateToGuide: () -> Unit,
    onNavigateToRecordings: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfiles: () -> Unit,
    imageLoader: CronetImageLoader,
    viewModel: VodBrowseStateViewModel? = null,
) {
    // onBack is part of the signature but is not forwarded to the browse screen.
    BrowseScreen(
        viewModel ?: hiltViewModel<VodBrowseStateViewModel>(),
        { item -> onNavigateToDetail(item.id) },
        onNavigateToHome,
        onNavigateToFavorites,
        onNavigateToLive,
        onNavigateToMovies,
        onNavigateToSeries,
        onNavigateToCatchUp,
        onNavigateToGuide,
        onNavigateToRecordings,
        onNavigateToDownloads,
        onNavigateToSearch,
        onNavigateToSettings,
        onNavigateToProfiles,
        imageLoader,
    )
}
