package ralravik

import android.content.Context
import android.util.Log
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.ContentApiService
import com.drareza.data.model.VodRailEntry
import com.drareza.data.repository.ActivityTracker

/**
 * Loads the VOD rail manifest of a rails folder: every `<range>_<NN>_prm.json` chunk of range 1,
 * from chunk 1 up to the chunk count the first chunk gives, the rails ordered by position. The
 * parsed manifests are kept for [CACHE_TTL_MS]; a catalog sync that refreshes a manifest file
 * clears them ([cachedManifest] = null).
 */
class VodRailManifestLoader(
    private val contentApiService: ContentApiService,
    private val streamErrorReporter: StreamErrorReporter,
    private val activityTracker: ActivityTracker,
    private val context: Context
) {
    companion object {
        private const val TAG = "VodRailManifestLoader"
        private const val CACHE_TTL_MS = 10 * 60 * 1000L
        private const val MAX_CHUNKS = 50
    }

    /** folderId -> rails, as last loaded. */
    @Volatile
    var cachedManifest: Map<String, List<VodRailEntry>>? = null

    @Volatile
    var cachedAtMs: Long = 0L

    /** folderId -> time its rails were last loaded. */
    @Volatile
    private var folderCachedAtMs: Map<String, Long> = emptyMap()

    suspend fun loadEntries(folderId: String, traceLabel: String): List<VodRailEntry> {
        val now = System.currentTimeMillis()
        val cached = cachedManifest?.get(folderId)
        if (cached != null && now - (folderCachedAtMs[folderId] ?: 0L) < CACHE_TTL_MS) return cached

        val first = contentApiService.getVodRailManifest(1, 1, folderId).getOrElse { e ->
            Log.w(TAG, "$traceLabel: manifest chunk 1 of $folderId failed: ${e.message}")
            return cached ?: emptyList()
        }
        val rails = ArrayList(first.rails)
        val total = first.totalChunks.trim().toIntOrNull()?.coerceIn(1, MAX_CHUNKS) ?: 1
        var complete = true
        for (chunk in 2..total) {
            contentApiService.getVodRailManifest(1, chunk, folderId)
                .onSuccess { rails.addAll(it.rails) }
                .onFailure {
                    complete = false
                    Log.w(TAG, "$traceLabel: manifest chunk $chunk of $folderId failed: ${it.message}")
                }
        }
        val ordered = rails.sortedBy { it.position }.distinctBy { it.chunk1Url }
        if (complete) {
            cachedManifest = (cachedManifest ?: emptyMap()) + (folderId to ordered)
            cachedAtMs = System.currentTimeMillis()
            folderCachedAtMs = folderCachedAtMs + (folderId to cachedAtMs)
        }
        Log.i(TAG, "$traceLabel: $folderId ${ordered.size} rails in $total chunk(s)")
        return ordered
    }
}
