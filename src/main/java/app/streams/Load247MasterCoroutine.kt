/*
 * Fetches the 24/7 catalog, picks its master section and publishes one empty placeholder rail per
 * category, then calls reloadRails to fill them. A forced run also wipes rail state and
 * invalidates the repository's catalog cache. A fetch failure or an empty master ends with error
 * text in selectedRail and isActive set to false.
 */
package app.streams

import android.util.Log
import org.json.JSONObject

class Load247MasterCoroutine(
    private val forceReload: Boolean,
    private val viewModel: Streams247ViewModel
) {

    suspend fun invoke() {
        // A forced reload clears all per-category progress so old chunk counts cannot survive, and
        // drops the cached catalog so get247Catalog fetches again.
        if (forceReload) {
            viewModel.rails.value = emptyList()
            viewModel.channelsByCategory.value = emptyMap()
            viewModel.loadedCategoryIds.clear()
            viewModel.loadingCategoryIds.clear()
            viewModel.activeRailLoads = 0
            viewModel.contentRepository.invalidate247Catalog()
        } else if (viewModel.rails.value.isEmpty()) {
            viewModel.channelsByCategory.value = emptyMap()
            viewModel.loadedCategoryIds.clear()
            viewModel.loadingCategoryIds.clear()
            viewModel.activeRailLoads = 0
        }
        viewModel.isActive.value = true
        viewModel.selectedRail.value = null
        viewModel.contentRepository.get247Catalog()
            .onSuccess { sections ->
                val master = sections.firstOrNull {
                    it.contentType == "live_247" && it.region != null
                }
                if (master != null && master.categories.isNotEmpty()) {
                    viewModel.categoryMapReady = true
                    // If two categories share an id, associateBy keeps the later one.
                    viewModel.categoriesById = master.categories.associateBy { it.categoryId }
                    val emptyRails = master.categories.map { it.toCategory() }
                    viewModel.emptyRails = emptyRails
                    val debugData = mapOf(
                        "categoryCount" to master.categories.size,
                        "names" to master.categories.take(8).joinToString(",") { it.categoryName },
                        "force" to forceReload
                    )
                    val payload = JSONObject()
                    payload.put("sessionId", "8479b6")
                    payload.put("hypothesisId", "G")
                    payload.put("location", "Streams247VM.load247")
                    payload.put("message", "master_loaded")
                    payload.put("timestamp", System.currentTimeMillis())
                    payload.put("data", JSONObject(debugData))
                    Log.i("DBG_8479b6", payload.toString())
                    // Each category becomes a rail with no channels and chunk 0 of 0, so the rows
                    // exist before their content loads.
                    viewModel.rails.value = emptyRails.map { category ->
                        Rail247(
                            name = category.categoryName,
                            categoryId = category.categoryId,
                            channels = emptyList(),
                            currentChunk = 0,
                            totalChunks = 0
                        )
                    }
                    // channelsByCategory is reset and isActive is cleared before reloadRails runs,
                    // so the rails fill from scratch.
                    viewModel.channelsByCategory.value = emptyMap()
                    viewModel.isActive.value = false
                    viewModel.reloadRails()
                } else {
                    Log.e("Streams247ViewModel", "v11 24/7 master has no categories")
                    // A missing or empty master shows as an error through selectedRail, with an
                    // empty rail list.
                    viewModel.categoryMapReady = false
                    viewModel.rails.value = emptyList()
                    viewModel.selectedRail.value = "24/7 catalog unavailable"
                    viewModel.isActive.value = false
                }
            }
            .onFailure { error ->
                Log.e("Streams247ViewModel", "v11 24/7 master fetch failed", error)
                viewModel.categoryMapReady = false
                // A null exception message falls back to the fixed unavailable text.
                viewModel.selectedRail.value = error.message ?: "24/7 catalog unavailable"
                viewModel.isActive.value = false
                viewModel.streamErrorReporter.reportCatalogLoadFailed(
                    "247_catalog",
                    "v11_master",
                    message = error.message
                )
            }
    }
}
