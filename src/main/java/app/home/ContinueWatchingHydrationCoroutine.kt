/*
 * Reads up to 10 recent movie and 10 recent episode history rows, turns them into
 * ContinueWatchingItem values and sorts them newest first by lastWatchedAt. When
 * hydrationEnabledState is true, each item goes through fetchCwMetadata in concurrent batches;
 * items flagged as removed get their stored progress cleared, and the rest are re-sorted, capped
 * at 12 and filtered. Movies and episodes are then split into favoritesState and
 * watchHistoryState, and continueState is emptied. StartupTracer timings wrap the whole call and
 * each stage, and any Exception is logged rather than thrown.
 */
package app.home

import app.catalog.StartupTracer
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Continue watching: loads the recent movie and episode history, merges it newest first
 * and publishes it to the continue-watching rails. When hydration is enabled, items are
 * first checked against the catalog, and entries that are no longer there get their
 * progress cleared.
 */
internal suspend fun  HomeViewModel.loadContinueWatchingWithHydration(): Unit = coroutineScope {
    // This timing is closed in the finally block, so it ends even when a step throws.
    val t = StartupTracer.startOperation("HomeViewModel.loadContinueWatchingWithHydration")
    try {
        val ts = StartupTracer.startOperation("HomeViewModel.loadContinueWatchingWithHydration.localDb")
        val localHistory = watchProgressRepository.getRecentWatchHistory("vod", 10)
        // Episode rows are deduped by title before merging, so the merged list has at most 20
        // items; in the mapping below a blank title becomes "Content", a blank image URL becomes
        // null and a missing contentType defaults to "movie".
        val localSeriesHistory = dedupeHistoryByTitle(watchProgressRepository.getRecentWatchHistory("episode", 10))
        StartupTracer.endTiming(ts, "HomeViewModel.loadContinueWatchingWithHydration.localDb")
        // Diagnostic snapshot; the values are built but not recorded.
        mapOf(
            "movieHistoryCount" to localHistory.size,
            "seriesHistoryCount" to localSeriesHistory.size,
            "b2cReady" to hydrationEnabledState.value
        )
        localHistory.size
        localSeriesHistory.size

        // MERGE + SORT: newest first by lastWatchedAt
        val merged = (localSeriesHistory + localHistory)
            .map { history ->
                ContinueWatchingItem(
                    id = history.contentId,
                    name = history.title?.takeIf { it.isNotBlank() } ?: "Content",
                    imageUrl = history.imageUrl?.takeIf { it.isNotBlank() },
                    progress = history.progress,
                    type = history.contentType ?: "movie",
                    seriesId = history.seriesId,
                    lastWatchedAt = history.timestamp,
                    position = history.position,
                    tmdbId = history.tmdbId,
                    seasonNumber = history.seasonNumber,
                    episodeNumber = history.episodeNumber
                )
            }
            .sortedByDescending { it.lastWatchedAt }

        mapOf(
            "count" to merged.size,
            "firstType" to (merged.firstOrNull()?.type ?: "none"),
            "firstId" to (merged.firstOrNull()?.id ?: "none"),
            "firstHasTmdbId" to (merged.firstOrNull()?.tmdbId != null),
            "firstHasImageUrl" to (merged.firstOrNull()?.imageUrl != null)
        )

        // The flag is read once here, so the whole run takes a single branch.
        if (hydrationEnabledState.value) {
            // Hydrate in parallel batches; items reported as removed are dropped from history.
            val hydrated = mutableListOf<ContinueWatchingItem>()
            val removedItems = mutableListOf<ContinueWatchingItem>()
            // Batches run one after another while items inside a batch are fetched concurrently;
            // with at most 20 merged items this is always one batch, e.g. 20 items give one batch
            // of 20.
            for (batch in merged.chunked(60)) {
                val tb = StartupTracer.startOperation("HomeViewModel.loadContinueWatchingWithHydration.hydrateBatch")
                // The inner scope waits for every fetch; if any fetch throws, the exception
                // reaches the outer catch, so no progress is cleared and no state is published.
                val results = coroutineScope {
                    batch.map { item ->
                        async { fetchCwMetadata(item) }
                    }.awaitAll()
                }
                StartupTracer.endTiming(tb, "HomeViewModel.loadContinueWatchingWithHydration.hydrateBatch")
                // Each result pairs the item from fetchCwMetadata with its removed flag, and the
                // returned item is what gets published.
                results.forEach { (item, removed) ->
                    if (removed) removedItems.add(item) else hydrated.add(item)
                }
            }

            // Progress is cleared only after every batch has been fetched and before any state is
            // published.
            for (removed in removedItems) {
                android.util.Log.i("HomeViewModel", "ContinueWatching: dropping ${removed.type}/${removed.id} — no longer in the catalog")
                watchProgressRepository.clearProgress(
                    contentType = removed.type,
                    contentId = removed.id,
                    tmdbId = removed.tmdbId,
                    seasonNumber = removed.seasonNumber,
                    episodeNumber = removed.episodeNumber
                )
            }
            // The cap of 12 is applied before both filters, so fewer than 12 can remain; e.g. 15
            // hydrated items with 2 hidden among the newest 12 leave 10.
            val hydratedItems = filterHiddenItems(filterCwItems(hydrated.sortedByDescending { it.lastWatchedAt }.take(12)))
            mapOf(
                "finalCount" to hydratedItems.size,
                "vodCount" to hydratedItems.count { it.type == "vod" },
                "episodeCount" to hydratedItems.count { it.type == "episode" },
                "movieTypeCount" to hydratedItems.count { it.type == "movie" },
                "withTmdbIdCount" to hydratedItems.count { !it.tmdbId.isNullOrBlank() },
                "firstType" to (hydratedItems.firstOrNull()?.type ?: "none"),
                "firstId" to (hydratedItems.firstOrNull()?.id ?: "none"),
                "firstHasTmdbId" to (hydratedItems.firstOrNull()?.tmdbId != null),
                "firstHasImageUrl" to (hydratedItems.firstOrNull()?.imageUrl != null)
            )
            hydratedItems.size
            hydratedItems.joinToString { "${it.type}/${it.id}" }
            // Both "vod" and "movie" go to the movie rail; an item of any other type except
            // "episode" lands in neither list.
            val hydratedMovies = hydratedItems.filter { it.type == "vod" || it.type == "movie" }
            favoritesState.value = hydratedMovies
            val hydratedSeries = hydratedItems.filter { it.type == "episode" }
            watchHistoryState.value = dedupeFavoritesByTitle(hydratedSeries)
            // Both branches empty continueState, so the rails are served only through
            // favoritesState and watchHistoryState.
            continueState.value = emptyList()
            // This callback is reached only on the hydrated path.
            onContinueWatchingLoaded()
        } else {
            // Without hydration, nothing is fetched, no progress is cleared, and the same cap and
            // filters apply to the merged history.
            val visibleItems = filterHiddenItems(filterCwItems(merged.take(12)))
            favoritesState.value = visibleItems.filter { it.type == "vod" || it.type == "movie" }
            watchHistoryState.value = dedupeFavoritesByTitle(visibleItems.filter { it.type == "episode" })
            continueState.value = emptyList()
            mapOf(
                "finalCount" to (favoritesState.value.size + watchHistoryState.value.size)
            )
        }
    } catch (e: Exception) {
        // The exception is swallowed, so the three state values keep whatever they held before
        // this call.
        android.util.Log.e("HomeViewModel", "Error loading continue watching", e)
        mapOf(
            "error" to (e.message ?: "unknown")
        )
    } finally {
        StartupTracer.endTiming(t, "HomeViewModel.loadContinueWatchingWithHydration")
    }
}
