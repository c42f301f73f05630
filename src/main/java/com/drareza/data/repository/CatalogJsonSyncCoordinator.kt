/*
 * Keeps locally cached catalog JSON in step with a remote manifest of per-barcode epoch numbers,
 * polling about every 30 seconds. Each sync reads the epoch manifest, fetches the barcode-to-URL
 * mapping again when no mapping is stored or the reserved m000 epoch has moved, then downloads
 * each barcode whose epoch differs from the stored one. Downloaded responses go into
 * JsonCacheStore, the parsed caches of their catalog families are cleared, and the families are
 * announced on CatalogInvalidationBus. Active playback or a deferral request from ActivityTracker
 * skips or stops the work. A volatile flag limits the missing-control-file notice to one log line
 * per outage.
 */
package com.drareza.data.repository

import app.epg.CategoryCache
import ralravik.CatalogFamilies
import ralravik.CatalogInvalidationBus
import ralravik.CatalogFamily
import ralravik.VodRailManifestLoader
import app.playback.JsonCacheStore
import android.util.Log
import com.drareza.network.ApiException
import com.drareza.network.ApiResponse
import com.drareza.network.CronetApiClient
import com.drareza.network.GetRetryPolicy
import com.drareza.network.PlaybackSessionGuard
import com.drareza.network.RequestPriority
import dagger.Lazy as LazyHolder
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The VOD rail loader comes wrapped in dagger's Lazy, so it is obtained only when a VOD rail
 * family is first invalidated.
 */
class CatalogJsonSyncCoordinator internal constructor(
    private val cronetApiClient: CronetApiClient,
    private val jsonCacheStore: JsonCacheStore,
    private val activityTracker: ActivityTracker,
    private val categoryCache: CategoryCache,
    private val vodRailManifestLoader: LazyHolder<VodRailManifestLoader>,
    private val catalogInvalidationBus: CatalogInvalidationBus
) {
    /**
     * Set on the first absent-resource status and reset after any manifest fetch that succeeds, so
     * the idle notice is logged once per outage.
     */
    @Volatile
    private var controlFilesUnavailable = false

    /**
     * Syncs once at once, then loops forever in the given scope; only cancelling that scope ends
     * the loop, at the delay call.
     */
    fun startIdlePolling(scope: CoroutineScope) {
        scope.launch {
            syncNow("catalog_check_start")
            while (true) {
                // The upper bound of nextLong is exclusive, so the +1 makes the jitter span
                // -5000..5000 and each wait lies between 25000 and 35000 ms.
                delay(IDLE_POLL_MS + Random.Default.nextLong(-IDLE_POLL_JITTER_MS, IDLE_POLL_JITTER_MS + 1))
                syncNow("catalog_check_idle")
            }
        }
    }

    /**
     * Returns true whether it synced, skipped or failed, so callers can't use the result to tell
     * those cases apart.
     */
    suspend fun syncNow(reason: String): Boolean {
        // Runs before the playback check, so any state it clears is already gone when
        // isPlaybackActive is read.
        PlaybackSessionGuard.clearStuckIfPlayerInactive(activityTracker)
        if (activityTracker.isPlaybackActive()) {
            return true
        }
        if (activityTracker.shouldDeferBackgroundSync()) {
            activityTracker.currentScreenName
            return true
        }
        // Null means the fetch or the parse failed; nothing is written, and the next poll tries
        // again.
        var hotEpochs: Map<String, Long>? = fetchEpochManifest(reason)
        if (hotEpochs == null) {
            return true
        }
        // A manifest was read, so a later absence will be logged anew.
        controlFilesUnavailable = false
        if (hotEpochs.isEmpty()) {
            return true
        }
        val cachedEpochs = jsonCacheStore.loadAllEntries()
        var mapping = jsonCacheStore.loadCatalogEntries()
        // m000 versions the mapping itself, not a catalog document. Example: stored m000=7 and
        // manifest m000=8 force map.json to be fetched again.
        val mappingChanged = cachedEpochs["m000"] != hotEpochs["m000"]
        if (mapping.isEmpty() || mappingChanged) {
            // If the mapping can't be fetched, the sync ends with no epochs written, so the same
            // changes are found next time.
            mapping = fetchMapping(reason) ?: return true
            jsonCacheStore.storeAll(mapping)
            (hotEpochs["m000"])?.let { current ->
                jsonCacheStore.putAll(mapOf("m000" to current))
            }
            Log.i(
                "CatalogJsonSync",
                "mapping hydrated reason=$reason entries=${mapping.size} changed=$mappingChanged"
            )
        }
        // Example: stored {a001=5, a002=3} and manifest {m000=8, a001=6, a002=3, a003=1} give
        // changed {a001=6, a003=1}.
        val changed = hotEpochs.filterNot { (barcode, _) ->
            barcode == "m000"
        }.filter { (barcode, epoch) ->
            cachedEpochs[barcode] != epoch
        }
        if (changed.isEmpty()) {
            // With nothing to download, the whole manifest is written as the new stored state.
            jsonCacheStore.putAll(hotEpochs)
            Log.i(
                "CatalogJsonSync",
                "catalog check complete reason=$reason changed=false entries=${hotEpochs.size}"
            )
            return true
        }
        // Sorting by barcode fixes the download order from run to run.
        val sortedChanged: Map<String, Long> = changed.toSortedMap()
        val updated = linkedMapOf<String, Long>()
        val changedFamilies = linkedSetOf<CatalogFamily>()
        for ((barcode, epoch) in sortedChanged) {
            // Checked before each download, so playback starting midway stops the loop, while
            // barcodes already refreshed are still saved below.
            if (activityTracker.isPlaybackActive()) {
                Log.w(
                    "CatalogJsonSync",
                    "aborted catalog sync after barcode=" +
                    barcode +
                    " because playback started"
                )
                break
            }
            var url = mapping[barcode]
            // Without a URL the barcode is skipped and its epoch is not stored, so it shows up as
            // changed again next poll.
            if (url.isNullOrBlank()) {
                Log.w(
                    "CatalogJsonSync",
                    "missing mapping barcode=" +
                    barcode +
                    " reason=" +
                    reason
                )
                continue
            }
            val refreshed = refreshUrl(barcode, url, changedFamilies)
            if (refreshed) {
                // Only successful downloads record their epoch; a failed barcode keeps its old
                // stored epoch and is retried.
                updated[barcode] = epoch
            }
        }
        if (updated.isNotEmpty()) {
            // Families are announced only after the new epochs are stored.
            jsonCacheStore.putAll(updated + mapOfNotNullEpoch("m000", hotEpochs["m000"]))
            catalogInvalidationBus.invalidate(changedFamilies)
        }
        Log.i(
            "CatalogJsonSync",
            "catalog sync complete reason=$reason changed=${sortedChanged.size} refreshed=${updated.size} families=${changedFamilies.size}"
        )
        return true
    }

    /**
     * Parsing runs inside the try, so a malformed body is logged as a failed fetch and yields
     * null, like a network error.
     */
    private suspend fun fetchEpochManifest(reason: String): Map<String, Long>? {
        try {
            val response: ApiResponse = cronetApiClient.get(
                HOT_MANIFEST_URL,
                headers = NO_CACHE_HEADERS,
                priority = RequestPriority.CATALOG,
                cacheable = true
            )
            if (!response.isSuccessful) {
                // An absent-resource status means the control files are missing, which is noted
                // once instead of logged as a failure.
                if (GetRetryPolicy.isAbsentResourceStatus(response.statusCode)) {
                    noteControlFilesUnavailable(reason)
                } else {
                    Log.w(
                        "CatalogJsonSync",
                        "hot manifest fetch failed status=" + response.statusCode + " reason=" + reason
                    )
                }
                return null
            }
            return parseEpochMap(response.body)
        } catch (e: Exception) {
            if (isMissingControlFile(e)) {
                noteControlFilesUnavailable(reason)
            } else {
                Log.w(
                    "CatalogJsonSync",
                    "hot manifest fetch failed reason=$reason",
                    e
                )
            }
            return null
        }
    }

    /**
     * Same failure handling as the manifest fetch, but yields a barcode-to-URL map.
     */
    private suspend fun fetchMapping(reason: String): Map<String, String>? {
        try {
            val response: ApiResponse = cronetApiClient.get(
                MAPPING_URL,
                headers = NO_CACHE_HEADERS,
                priority = RequestPriority.CATALOG,
                cacheable = true
            )
            if (!response.isSuccessful) {
                if (GetRetryPolicy.isAbsentResourceStatus(response.statusCode)) {
                    noteControlFilesUnavailable(reason)
                } else {
                    Log.w(
                        "CatalogJsonSync",
                        "mapping fetch failed status=" + response.statusCode + " reason=" + reason
                    )
                }
                return null
            }
            return parseStringMap(response.body)
        } catch (e: Exception) {
            if (isMissingControlFile(e)) {
                noteControlFilesUnavailable(reason)
            } else {
                Log.w(
                    "CatalogJsonSync",
                    "mapping fetch failed reason=$reason",
                    e
                )
            }
            return null
        }
    }

    private fun noteControlFilesUnavailable(reason: String) {
        if (!controlFilesUnavailable) {
            Log.i(
                "CatalogJsonSync",
                "catalog control files not deployed yet — sync idle reason=$reason"
            )
            controlFilesUnavailable = true
        }
    }

    /**
     * Only an ApiException carries a status; any other exception counts as an ordinary failure.
     */
    private fun isMissingControlFile(error: Throwable): Boolean {
        val apiException = error as? ApiException ?: return false
        return GetRetryPolicy.isAbsentResourceStatus(apiException.statusCode)
    }

    /**
     * True only when a response was received and stored; the caller records the epoch only then.
     */
    private suspend fun refreshUrl(
        barcode: String,
        url: String,
        changedFamilies: MutableSet<CatalogFamily>
    ): Boolean {
        // Excluded URLs are never downloaded and return false, so their epoch is never written.
        if (CatalogFamilies.isExcluded(url)) {
            sanitize(url)
            return false
        }
        return try {
            val response: ApiResponse = cronetApiClient.get(
                url,
                headers = NO_CACHE_HEADERS,
                priority = RequestPriority.CATALOG,
                cacheable = true
            )
            if (!response.isSuccessful) {
                Log.w(
                    "CatalogJsonSync",
                    (("refresh failed barcode=" + barcode) + " status=") + response.statusCode + " url=" + sanitize(
                        url
                    )
                )
                false
            } else {
                if (CatalogFamilies.familyOf(url) === CatalogFamily.VOD_RAILS) {
                    jsonCacheStore.removeEntry(url)
                }
                jsonCacheStore.storeResponse(url, response)
                // Runs after the response is stored.
                invalidateParsedCaches(url, changedFamilies)
                sanitize(url)
                true
            }
        } catch (e: Exception) {
            Log.w(
                "CatalogJsonSync",
                "refresh exception barcode=$barcode url=${sanitize(url)}",
                e
            )
            false
        }
    }

    private fun invalidateParsedCaches(
        url: String,
        changedFamilies: MutableSet<CatalogFamily>
    ) {
        val family = CatalogFamilies.familyOf(url)
        // Unknown or excluded families are neither added to the set nor cleared.
        if (family == CatalogFamily.UNKNOWN || CatalogFamilies.isExcluded(url)) {
            return
        }
        changedFamilies.add(family)
        // Families are matched by ordinal: 1 holds the VOD rail manifest, 2, 4 and 6 the parsed category caches.
        when (family.ordinal) {
            // Drops the loader's in-memory manifest and zeroes its cache time; because branches
            // match by ordinal, reordering CatalogFamily changes which cache each branch clears.
            1 -> {
                val rails = vodRailManifestLoader.get()
                rails.cachedManifest = null
                rails.cachedAtMs = 0L
            }
            // Each preference branch removes a catalog key together with its timestamp key; apply
            // updates memory at once and writes to disk asynchronously.
            2 -> categoryCache.prefs.edit()
                .remove("live_tv_v10_catalog_direct_v2")
                .remove("live_tv_v10_catalog_direct_v2_timestamp")
                .apply()
            4 -> categoryCache.prefs.edit()
                .remove("sport_category_mapping_v2")
                .remove("sport_category_mapping_v2_timestamp")
                .apply()
            6 -> categoryCache.prefs.edit()
                .remove("live_247_v10_catalog")
                .remove("live_247_v10_catalog_timestamp")
                .apply()
            else -> Unit
        }
    }

    private fun sanitize(url: String): String {
        return url.substringBefore('?').take(160)
    }

    private fun parseEpochMap(raw: String): Map<String, Long> {
        val obj = JSONObject(raw)
        val out = linkedMapOf<String, Long>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val barcode = keys.next()
            val epoch = obj.optLong(barcode, 0L)
            // optLong yields 0 for a non-numeric value, so it is dropped. Example:
            // {"a001":5,"abc":9,"a002":"x"} gives {a001=5}; m000 passes since it has four
            // characters.
            if (barcode.length == 4 && epoch > 0) {
                out[barcode] = epoch
            }
        }
        return out
    }

    private fun parseStringMap(raw: String): Map<String, String> {
        val obj = JSONObject(raw)
        val out = linkedMapOf<String, String>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val barcode = keys.next()
            // Blank values are skipped before the four-character key check.
            val url = obj.optString(barcode).takeIf { !it.isNullOrBlank() } ?: continue
            if (barcode.length == 4) {
                out[barcode] = url
            }
        }
        return out
    }

    private fun mapOfNotNullEpoch(barcode: String, epoch: Long?): Map<String, Long> {
        // A missing m000 epoch adds nothing instead of a null entry.
        return epoch?.let { mapOf(barcode to it) } ?: emptyMap()
    }

    companion object {
        private const val TAG = "CatalogJsonSync"
        private const val HOT_MANIFEST_URL = "https://catalog-cdn.example/v10/catalog-cache/epochs.json?v=v11-247"
        private const val MAPPING_URL = "https://catalog-cdn.example/v10/catalog-cache/map.json?v=v11-247"
        private const val MAPPING_KEY = "m000"
        /**
         * Base wait between idle syncs, widened by IDLE_POLL_JITTER_MS either way.
         */
        private const val IDLE_POLL_MS = 30_000L
        private const val IDLE_POLL_JITTER_MS = 5_000L
        /**
         * Sent with every GET in this class: the manifest, the mapping and each catalog download.
         */
        private val NO_CACHE_HEADERS = mapOf(
            "Cache-Control" to "no-cache",
            "Pragma" to "no-cache"
        )
    }
}
