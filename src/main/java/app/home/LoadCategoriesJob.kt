/*
 * Loads one rail manifest, publishes the rails to the view model, and schedules chunk prefetches:
 * rail 0 at once, and the rest through a StaggeredRailLoader launched in viewModelScope. The
 * loading flag and screen-load markers are set before any work and cleared in the outer finally,
 * so they end even when loading fails. Exceptions from the manifest load are logged, not rethrown.
 */
package app.home

import android.util.Log
import app.catalog.ColdStartMetrics
import app.catalog.StartupTracer
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Loads the home categories from the VOD rail manifests.
 */
class LoadCategoriesJob(private val viewModel: HomeViewModel) {
    suspend fun run() {
        val operation = StartupTracer.startOperation("HomeViewModel.loadCategories")
        viewModel.loadingState.value = true
        viewModel.activityTracker.markScreenLoadStart("home")

        try {
            try {
                val manifestOp = StartupTracer.startOperation("HomeViewModel.loadCategories.manifest")
                // The manifest timing ends in finally, so it is recorded even when loading the
                // entries throws.
                val entries = try {
                    viewModel.contentRepository.loadVodRailManifestEntries(
                        "CDXVEGEAYF", "home_rails_manifest"
                    )
                } finally {
                    StartupTracer.endTiming(manifestOp, "HomeViewModel.loadCategories.manifest")
                }
                val rails = ArrayList(
                    entries.map { entry ->
                        CategoryRail(entry.chunk1Url)
                    }
                )
                viewModel.railsState.value = rails
                // Cold-start milestones are recorded only when at least one rail was built.
                if (rails.isNotEmpty()) {
                    ColdStartMetrics.recordMilestone("first_catalog_paint_home")
                    ColdStartMetrics.recordMilestone("first_catalog_paint")
                }
                mapOf("totalRails" to rails.size)
                if (rails.isEmpty()) {
                    Log.w("HomeViewModel", "No VOD rails loaded — all manifest requests may have failed (check logs above for 'VOD rail manifest failed')")
                }
                // Prefetch the first rail's chunk right away.
                if (rails.isNotEmpty()) {
                    viewModel.prefetchRailChunk(0)
                }
                // The loader is launched rather than awaited, so run returns and loading goes
                // false while rails from index 1 onward are still being prefetched. With a single
                // rail the loader's loop does nothing.
                viewModel.viewModelScope.launch {
                    StaggeredRailLoader(rails, viewModel).run()
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error loading VOD rail manifests", e)
                mapOf("error" to (e.message ?: ""))
            }
        } finally {
            viewModel.activityTracker.markScreenLoadEnd("home")
            viewModel.loadingState.value = false
            StartupTracer.endTiming(operation, "HomeViewModel.loadCategories")
        }
    }
}
