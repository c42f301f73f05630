/*
 * Loads the series rail manifest and replaces the rail list with one CategoryRail per entry. It
 * then requests items for the first rail, keeping the loading flag set for the whole attempt.
 */
package app.series

import android.util.Log
import kotlin.math.min

class RailManifestLoadJob(
    private val owner: SeriesViewModel,
) {
    suspend fun run() {
        owner.isLoadingState.value = true
        try {
            val groups =
                owner.contentRepository.loadVodRailManifestEntries(
                    "DzoMlxnfWx",
                    "series_rails_manifest",
                )
            owner.railsState.value =
                groups.map {
                    CategoryRail(
                        categoryId = it.chunk1Url,
                    )
                }
            // Preloads at most one rail, so 5 rails give 1 and an empty list gives 0.
            val initialPreload = min(1, owner.railsState.value.size)
            (0 until initialPreload).forEach { owner.requestRailItems(it) }
        } catch (e: Exception) {
            Log.e("SeriesViewModel", "Error loading series rail manifests", e)
        } finally {
            owner.isLoadingState.value = false
        }
    }
}
