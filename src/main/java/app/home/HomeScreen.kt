@file:JvmMultifileClass
@file:JvmName("HomeScreenKt")

package app.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.image.CronetImageLoader

/**
 * The home screen (routes "home" and "my_tv"): HomeViewModel's rails, continue watching,
 * favourites and hero ads shown by HomeContent. OK on a card opens a movie (onOpenMovie with its
 * id), a series (onOpenSeries) or a channel (onOpenChannel). The twelve callbacks before them are
 * the screen's menu targets; the HomeScreenLambda restart class passes the arguments in this order.
 * Without a view model the screen takes the DI component's one (hiltViewModel).
 */
@Composable
fun renderHomeScreen(
    onHome: () -> Unit,
    onSearch: () -> Unit,
    onLive: () -> Unit,
    onSeries: () -> Unit,
    onFavorites: () -> Unit,
    onHistory: () -> Unit,
    onSettings: () -> Unit,
    onProfile: () -> Unit,
    onLogout: () -> Unit,
    onMessages: () -> Unit,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit,
    onOpenMovie: (String) -> Unit,
    onOpenSeries: (String) -> Unit,
    onOpenChannel: (String) -> Unit,
    onPlayHero: () -> Unit,
    isTablet: Boolean,
    isCompact: Boolean,
    tag: String,
    showHeader: Boolean,
    showFooter: Boolean,
    imageLoader: CronetImageLoader?,
    viewModel: HomeViewModel? = null,
) {
    val vm = viewModel ?: hiltViewModel<HomeViewModel>()
    val rails by vm.railsState.collectAsState()
    val movies by vm.favoritesState.collectAsState()
    val episodes by vm.watchHistoryState.collectAsState()
    val favorites by vm.favoriteItemsState.collectAsState()
    val hero by vm.heroAds.collectAsState()
    val error by vm.selectedRailState.collectAsState()
    val loading by vm.loadingState.collectAsState()
    HomeContent(
        title = tag,
        rails = rails,
        continueMovies = movies,
        continueEpisodes = episodes,
        favorites = favorites,
        heroAds = hero?.ads.orEmpty(),
        error = error,
        loading = loading,
        onOpenMovie = onOpenMovie,
        onOpenSeries = onOpenSeries,
        onOpenChannel = onOpenChannel,
        onRailShown = { vm.prefetchRailChunk(it) },
        onRailEnd = { vm.loadMore(it) },
        modifier = Modifier,
        imageLoader = imageLoader,
        heroIntervalMs = (hero?.rotationIntervalSec ?: 7) * 1000L,
    )
}
