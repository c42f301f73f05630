package ralravik

import android.util.Log
import com.drareza.data.model.LiveChannel
import com.drareza.data.repository.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves a list of unique channel IDs -> [LiveChannel] objects.
 *
 * It only uses cached/known data + an STB "section scan" that is triggered
 * only when something is missing.
 */
class LiveTvCatalogResolver(
    private val contentRepository: ContentRepository
) {

    /**
     * Ids are trimmed, blanks dropped and duplicates merged, so an input with only blank ids
     * returns an empty map without touching the repository.
     */
    suspend fun resolveChannels(channelIds: List<String>): Map<String, LiveChannel> {
        val unique = channelIds
            .mapNotNull { it.trim().takeIf { id -> id.isNotEmpty() } }
            .toSet()
        if (unique.isEmpty()) return emptyMap()

        // 1) Local cache (no network)
        val fromCache = resolveFromCache(unique)

        // 2) Second local cache pass for the IDs still missing
        val missingAfterCache = unique - fromCache.keys
        val fromCacheRetry = if (missingAfterCache.isNotEmpty()) {
            resolveFromCache(missingAfterCache)
        } else {
            emptyMap()
        }

        // 3) Scan STB sections ONLY for IDs still missing
        val missingAfterRetry = missingAfterCache - fromCacheRetry.keys
        val fromStbScan = if (missingAfterRetry.isNotEmpty()) {
            resolveViaStbSectionScan(missingAfterRetry)
        } else {
            emptyMap()
        }

        // The three maps have disjoint keys because each later pass only sees ids the earlier ones
        // missed, so merge order never overwrites a result.
        return fromCache + fromCacheRetry + fromStbScan
    }

    // -------------------------------------------------------------------------
    // STB section scan — only for IDs still missing after cache
    // -------------------------------------------------------------------------

    /**
     * Scans the live sport sections of the category mapping for the exact ids
     * we still need.
     */
    private suspend fun resolveViaStbSectionScan(
        channelIds: Collection<String>
    ): Map<String, LiveChannel> {
        // A failed mapping fetch yields an empty list, so the scan returns an empty map.
        val mapping = contentRepository.getSportCategoryMapping().getOrNull().orEmpty()
        return withContext(Dispatchers.IO) {
            val unique = channelIds
                .mapNotNull { it.trim().takeIf { id -> id.isNotEmpty() } }
                .toSet()
            if (unique.isEmpty()) return@withContext emptyMap<String, LiveChannel>()

            if (mapping.isEmpty()) {
                return@withContext emptyMap<String, LiveChannel>()
            }

            // SAFETY GATE: only section pages from the mapping's live_sport rows.
            val candidateSectionIds = mapping
                .filter { it.contentType == "live_sport_events" }
                .flatMap { row -> row.categories.map { it.chunkBaseUrl } }
                .distinct()
                .filter { it.isNotBlank() }

            if (candidateSectionIds.isEmpty()) {
                return@withContext emptyMap<String, LiveChannel>()
            }

            val resolved = mutableMapOf<String, LiveChannel>()

            for (sectionId in candidateSectionIds) {
                // Recomputed per section so the loop stops fetching fresh pages as soon as every
                // id is found.
                val missing = unique - resolved.keys
                if (missing.isEmpty()) break

                // Fresh scrape only while ids are still missing.
                val stbChannels = contentRepository.fetchSectionChannelsFresh(sectionId).orEmpty()
                for (ch in stbChannels) {
                    if (!missing.contains(ch.streamId)) continue
                    // A channel without a direct source is skipped, leaving its id open for a
                    // later section to supply.
                    if (ch.directSource.isNullOrBlank()) continue
                    // The first section that supplies an id wins; later sections never replace it.
                    resolved.putIfAbsent(ch.streamId, ch)
                }
            }

            return@withContext resolved
        }
    }

    private suspend fun resolveFromCache(channelIds: Collection<String>): Map<String, LiveChannel> =
        withContext(Dispatchers.IO) {
            val unique = channelIds
                .mapNotNull { it.trim().takeIf { id -> id.isNotEmpty() } }
                .toSet()
            if (unique.isEmpty()) return@withContext emptyMap<String, LiveChannel>()

            val out = LinkedHashMap<String, LiveChannel>()

            // Landing cache
            contentRepository.getCachedLiveChannels().forEach { ch ->
                if (unique.contains(ch.streamId) && !ch.directSource.isNullOrBlank()) {
                    // If the cache lists an id twice, the last usable entry wins, unlike the scan.
                    out[ch.streamId] = ch
                }
            }

            val stillMissing = unique.minus(out.keys)
            if (stillMissing.isEmpty()) {
                // Logged only when every requested id was found in the cache.
                Log.i(TAG, "resolved ${out.size}/${unique.size} via local cache (no mint)")
            }

            out
        }

    companion object {
        private const val TAG = "LiveTvCatalogResolver"
    }
}
