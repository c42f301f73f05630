/*
 * Loads the first chunk of one home rail's items and writes it into the view model. The whole load
 * and the state update are timed separately with StartupTracer. The fetch runs on the IO
 * dispatcher. On success, updateRail is called with paging fields parsed from the chunk; on
 * failure, the error is logged and reported as a catalog load failure tagged chunk_1.
 */
package app.home

import android.util.Log
import app.catalog.StartupTracer
import com.drareza.data.model.VodRailItemChunk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RailContentLoader(
    private val railIndex: Int,
    private val viewModel: HomeViewModel,
    private val rail: CategoryRail
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val timingId = StartupTracer.startOperation("HomeViewModel.loadRailContent.$railIndex")
        try {
            val result: Result<VodRailItemChunk> = withContext(Dispatchers.IO) {
                viewModel.pipelinePrimitives.fetchRailItems(railIndex, rail)
            }
            result.fold(
                onSuccess = { chunk ->
                    val stateId = StartupTracer.startOperation(
                        "HomeViewModel.loadRailContent.$railIndex.updateState"
                    )
                    try {
                        // Chunk numbers arrive as strings, and anything non-numeric falls back to
                        // 1. For chunk "1" of totalChunks "3", hasMore is true and nextChunk is 1.
                        // If totalChunks is "abc", both values become 1 and hasMore is false.
                        val c = chunk.chunk.toIntOrNull() ?: 1
                        val t = chunk.totalChunks.toIntOrNull() ?: 1
                        viewModel.updateRail(
                            index = railIndex,
                            items = chunk.itemList(),
                            hasMore = c < t,
                            nextTitle = chunk.title,
                            nextUuid = chunk.uuid,
                            nextChunk = c,
                            nextTotalChunks = t
                        )
                        val railItemCount = chunk.itemList().size
                        val railTitle = chunk.title
                        // Event attributes are built but not recorded anywhere.
                        mapOf(
                            "railIndex" to railIndex,
                            "itemCount" to railItemCount,
                            "title" to railTitle
                        )
                    } finally {
                        // Ends the update timing even if updateRail throws, so the operation
                        // started just above is always closed.
                        StartupTracer.endTiming(
                            stateId,
                            "HomeViewModel.loadRailContent.$railIndex.updateState"
                        )
                    }
                },
                onFailure = { error ->
                    Log.e("HomeViewModel", "Rail items failed railIndex=$railIndex url=${rail.chunk1Url}: ${error.message}", error)
                    mapOf("railIndex" to railIndex, "error" to (error.message ?: ""))
                    viewModel.streamErrorReporter.reportCatalogLoadFailed(
                        category = "home_rail_items",
                        failureMode = "chunk_1",
                        url = rail.chunk1Url,
                        message = error.message,
                        extra = mapOf("rail_index" to railIndex)
                    )
                }
            )
        } catch (e: Exception) {
            // Catches exceptions thrown outside the Result, such as from updateRail or the error
            // reporter, so that a failing rail is only logged.
            Log.e("HomeViewModel", "Error loading rail content for index $railIndex", e)
        } finally {
            // Closes the outer timing on every path, including after a caught exception.
            StartupTracer.endTiming(
                timingId,
                "HomeViewModel.loadRailContent.$railIndex"
            )
        }
    }
}
