/*
 * Turns each emission of favourites into the home screen's three channel rows: live TV favourites
 * fill _recommendationsState, sport fills _promoState and 24/7 streams fill _adultState. Per
 * emission, favourites are split by type and mapped to lookup names, then resolved to channels
 * through the catalogue resolver. Their names and EPG URLs are then stored, and each row's list is
 * built and assigned. All state read or written lives on the given HomeViewModel.
 */
package app.home

import android.util.Log
import com.drareza.data.model.LiveChannel
import app.catalog.StartupTracer
import favorites.ContentType
import favorites.FavoriteItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds no state of its own, so every effect lands on the one view model it was built with.
 */
internal class ChannelFavoritesCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<Pair<List<FavoriteItem>, Boolean>> {

    override suspend fun emit(value: Pair<List<FavoriteItem>, Boolean>) {
        val (favorites, hasAnyFavorites) = value
        val timing = StartupTracer.startOperation("HomeViewModel.collect.channelFavorites")
        try {
            // When the flag is false the list is ignored, and all three rows are cleared without
            // touching watch history or the catalogue.
            if (!hasAnyFavorites) {
                viewModel._recommendationsState.value = emptyList()
                viewModel._promoState.value = emptyList()
                viewModel._adultState.value = emptyList()
                return
            }
            // Favourites of any other content type are dropped and reach none of the rows.
            val liveTvFavorites = favorites.filter { it.type == ContentType.LIVE_TV }
            val sportFavorites = favorites.filter { it.type == ContentType.SPORT }
            val adultFavorites = favorites.filter { it.type == ContentType.STREAM_247 }

            // Reload the watch history before reading the known channel names
            viewModel.channelWatchHistoryManager.reloadFromLocal()
            val watchedNames = viewModel.channelWatchHistoryManager.loadKnownChannelNames()

            // This check comes after the history reload, so the reload still runs when only other
            // types are favourited.
            if (liveTvFavorites.isEmpty() && sportFavorites.isEmpty() && adultFavorites.isEmpty()) {
                viewModel._recommendationsState.value = emptyList()
                viewModel._promoState.value = emptyList()
                viewModel._adultState.value = emptyList()
                return
            }
            // Only the catalogue work is guarded; a throw from the history calls above leaves
            // emit, with just the timing closed.
            try {
                // Resolve each favorite to the name used for the catalog lookup
                val liveTvIds = liveTvFavorites.map { viewModel.resolveFavoriteName(it) }.toSet()
                // toSet means favourites resolving to the same name share one lookup id.
                val sportIds  = sportFavorites.map { viewModel.resolveFavoriteName(it) }.toSet()
                val adultIds  = adultFavorites.map { viewModel.resolveFavoriteName(it) }.toSet()

                // Each section's favourites resolve through the catalogue resolver (its cache,
                // then the sport sections).
                val liveTvMap = if (liveTvIds.isEmpty()) emptyMap<String, LiveChannel>()
                                else viewModel.liveTvCatalogResolver.resolveChannels(liveTvIds.toList())
                val adultMap = if (adultIds.isEmpty()) emptyMap<String, LiveChannel>()
                               else viewModel.liveTvCatalogResolver.resolveChannels(adultIds.toList())
                val sportMap = if (sportIds.isEmpty()) emptyMap<String, LiveChannel>()
                               else viewModel.liveTvCatalogResolver.resolveChannels(sportIds.toList())

                // Save the resolved channels of all three sections in one call
                val uniqueChannels: List<LiveChannel> =
                    (sportMap.values + (adultMap.values + liveTvMap.values))
                        .toList()
                // The list holds sport, then adult, then live TV values, and no step here merges
                // channels shared across sections.
                viewModel.channelNameRegistry.saveChannelNames(uniqueChannels)

                // Store EPG URLs for the favorited channels of each section
                viewModel.putEpgUrls(liveTvMap)
                viewModel.putEpgUrls(adultMap)
                viewModel.putEpgUrls(sportMap)

                // Each row is built from its favourites, resolved map and watched names and then
                // sorted by time, and suppression filtering runs last.
                viewModel._recommendationsState.value = viewModel.filterSuppressedFavorites(
                    viewModel.sortFavoritesByTime(
                        viewModel.buildLiveChannelList(liveTvFavorites, liveTvMap, watchedNames)
                    )
                )
                // The sports section is not filtered by suppression
                viewModel._promoState.value = viewModel.sortFavoritesByTime(
                    viewModel.buildLiveChannelList(sportFavorites, sportMap, watchedNames)
                )
                viewModel._adultState.value = viewModel.filterSuppressedFavorites(
                    viewModel.sortFavoritesByTime(
                        viewModel.buildLiveChannelList(adultFavorites, adultMap, watchedNames)
                    )
                )
            } catch (e: Exception) {
                // On failure the three rows keep the values they held before this emission.
                Log.w("HomeViewModel", "Channel favourite catalog hydration failed", e)
            }
        } finally {
            // Runs on every exit, including both early returns and any escaping exception.
            StartupTracer.endTiming(timing, "HomeViewModel.collect.channelFavorites")
        }
    }
}
