package app.browse

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import app.image.CronetImageLoader

/**
 * Series items open the series detail and everything else opens the movie detail, both keyed by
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
) {
    // onBack is part of the signature but is not forwarded to the browse screen.
    BrowseScreen(
        viewModel ?: hiltViewModel<VodBrowseViewModel>(),
        { item ->
            if (item.isSeries) onNavigateToSeriesDetail(item.id) else onNavigateToMovieDetail(item.id)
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
 * Every item opens the same detail callback by id, whether or not it is a series. The default view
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
) {
    // onBack is part of the signature but is not forwarded to the browse screen.
    BrowseScreen(
        viewModel ?: hiltViewModel<VodBrowseViewModel2>(),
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
