/*
 * Fetches the Live TV master catalog and sets up the region state. It picks a region, publishes
 * that section's categories and then either applies a pending deep link or selects a landing
 * category. An empty or failed catalog sets regionMode to false and clears the sections and
 * category map, which loadCategoryChannels later checks before loading any channels.
 */
package app.livetv

import android.util.Log
import app.catalog.ColdStartMetrics
import app.catalog.StartPath

internal suspend fun loadLiveTvCatalog(viewModel: LiveTvViewModel) {
    // The cache is cleared before the fetch, so it is empty whether the fetch succeeds or fails.
    viewModel.v2Cache.clear()
    viewModel.contentRepository.getLiveTvCatalog().onSuccess { sections ->
        if (sections.none { it.region != null }) {
            Log.e(
                "LiveTvViewModel",
                "v10 live-tv master has no live_tv sections",
            )
            viewModel.regionMode = false
            viewModel.sections = emptyList()
            viewModel.categoryMap = emptyMap()
            viewModel.sectionListFlow.value = emptyList()
            viewModel.regionFlow.value = ""
            viewModel.pendingChannelFlow.value =
                "Live TV catalog unavailable. Please restart the device by powering off for 30 seconds."
            viewModel.activityTracker.markScreenLoadEnd("live_tv")
            return
        }
        viewModel.regionMode = true
        viewModel.sections = sections
        val labels = sections.mapNotNull { it.region }
        viewModel.sectionListFlow.value = labels

        val persisted = viewModel.contentRepository.getSavedRegionForLiveTv()
        // A saved region wins only if it is still offered; for example, saved "UK" with labels
        // ["USA","CA"] gives "USA", and with ["CA","MX"] gives "CA".
        val region = when {
            // labels is non-empty because of the earlier check, so first() below cannot throw.
            persisted != null && persisted in labels -> persisted
            "USA" in labels -> "USA"
            else -> labels.first()
        }
        // The region is written back only when it differs from the saved one, including when
        // nothing was saved.
        if (region != persisted) viewModel.contentRepository.saveRegionForLiveTv(region)
        viewModel.regionFlow.value = region

        // first() will find a match here, since the chosen region was taken from these sections'
        // labels.
        val section = sections.first { it.region == region }
        viewModel.categoryMap = section.categories.associateBy { it.categoryId }
        viewModel.categoriesFlow.value = section.categories.map { it.toCategory() }
        ColdStartMetrics.recordStartPath(StartPath.LIVE_TV)
        ColdStartMetrics.recordMilestone("first_catalog_paint_live_tv")
        ColdStartMetrics.recordMilestone("first_catalog_paint")

        // Screen load is marked as ended before any category is selected, so it covers only the
        // catalog.
        viewModel.activityTracker.markScreenLoadEnd("live_tv")

        // A pending deep link takes precedence over auto-selecting a category.
        if (viewModel.pendingDeepLink != null) {
            viewModel.applyPendingDeepLink()
            return
        }

        // Keep the previously selected category if it still exists (My Channels
        // excepted); otherwise land on the first category of the section.
        val existingCategoryId = viewModel.selectedCategoryIdFlow.value
        val firstReal = section.categories.firstOrNull()?.categoryId
        // For example, a saved "MY_CHANNELS" or a category id missing from the new region falls
        // through to the section's first category.
        val targetCategoryId = when {
            existingCategoryId != null && existingCategoryId != "MY_CHANNELS" &&
                viewModel.categoryMap.containsKey(existingCategoryId) -> existingCategoryId

            firstReal != null -> firstReal
            else -> "MY_CHANNELS"
        }
        Log.i(
            "LiveTvViewModel",
            "Live TV landing category=$targetCategoryId (was=$existingCategoryId)",
        )
        viewModel.selectCategory(targetCategoryId)
    }.onFailure { e ->
        Log.e("LiveTvViewModel", "v10 live-tv master fetch failed", e)
        // This failure path sets the same empty state and message as the no-region case, then also
        // reports the error.
        viewModel.regionMode = false
        viewModel.sections = emptyList()
        viewModel.categoryMap = emptyMap()
        viewModel.sectionListFlow.value = emptyList()
        viewModel.regionFlow.value = ""
        viewModel.pendingChannelFlow.value =
            "Live TV catalog unavailable. Please restart the device by powering off for 30 seconds."
        viewModel.activityTracker.markScreenLoadEnd("live_tv")
        viewModel.contentErrorReporter.reportCatalogLoadFailed(
            contentType = "live_tv_master",
            endpointKind = "cdn",
            errorMessage = e.message,
        )
    }
}
