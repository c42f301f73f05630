package app.home

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * Favorites collector. Combines the favourites with autoRefreshEnabled and
 * collects the latest pair.
 */
internal suspend fun HomeViewModel.collectFavoriteNowNext() {
    // collectLatest cancels any running refresh when either input changes; nothing refreshes while
    // auto-refresh is off.
    combine(favoritesManager.favorites, autoRefreshEnabled) { favoriteIds, refreshEnabled ->
        favoriteIds to refreshEnabled
    }.collectLatest { (favoriteIds, refreshEnabled) ->
        if (refreshEnabled) refreshFavoriteChannelNowNext(favoriteIds)
    }
}
