/*
 * Fetches a rail's first chunk from the content repository inside a tracer span keyed by the rail
 * id.
 */
package app.home

import app.catalog.StartupTracer
import com.drareza.data.model.VodRailItemChunk

internal suspend fun HomeViewModel.fetchRailItems(
    railId: Int,
    rail: CategoryRail
): Result<VodRailItemChunk> {
    val token = StartupTracer.startOperation("HomeViewModel.loadRailContent.$railId.fetchItems")
    try {
        return contentRepository.getVodRailItemsByUrl(rail.chunk1Url)
    } finally {
        StartupTracer.endTiming(token, "HomeViewModel.loadRailContent.$railId.fetchItems")
    }
}
