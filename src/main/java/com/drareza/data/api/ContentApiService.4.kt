package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import app.catalog.StartupTracer
import com.drareza.data.model.AdultMaster
import com.drareza.data.model.Live247Master
import com.drareza.data.model.RalraVikEventsFeed
import com.drareza.data.model.MappedCategory
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority

/**
 * Each fetch wraps every thrown error in a failed Result: a non-success status, a null parse, or a
 * wrong catalog type.
 */
class ContentApiService(
    private val apiClient: CronetApiClient
) {

    /**
     * Fetch and parse v11 adult master categories.
     * URL: /v11/18/jsons/adult_categories.json
     *
     * Returns a map with a single region key: "adult|<region_name>" -> [MappedCategory].
     */
    suspend fun fetchAdultCatalogRaw(): Result<Map<String, List<MappedCategory>>> = runCatching {
        // trimEnd stops a trailing slash on the base URL from doubling before "/v11".
        val masterUrl = "${RAILS_BASE_URL.trimEnd('/')}/v11/18/jsons/adult_categories.json"
        Log.i("ContentApiService", "Fetching v11 adult master: $masterUrl")

        val masterStart = SystemClock.elapsedRealtime()
        val masterResp = apiClient.get(masterUrl, headers = emptyMap(), priority = RequestPriority.CATALOG, true)
        // Load time is taken before the status check, which keeps network time apart from parse
        // time.
        val masterLoadMs = SystemClock.elapsedRealtime() - masterStart
        if (!masterResp.isSuccessful) {
            throw ApiException(masterResp.statusCode, "Request failed: ${masterResp.statusCode}")
        }

        val masterParseStart = SystemClock.elapsedRealtime()
        val master = apiClient.moshi.adapter(AdultMaster::class.java).fromJson(masterResp.body)
            ?: throw ApiException(masterResp.statusCode, "Failed to parse response")
        // This is traced only after a successful parse. Size counts UTF-8 bytes, so a multi-byte
        // character adds more than one.
        StartupTracer.logJsonLoad(
            fileName = apiClient.jsonFilenameForLog(masterUrl),
            source = apiClient.jsonSourceForLog(masterUrl),
            loadMs = masterLoadMs,
            parseMs = SystemClock.elapsedRealtime() - masterParseStart,
            sizeBytes = masterResp.body.toByteArray(Charsets.UTF_8).size,
            dataChanged = true
        )

        // A blank type is accepted, and the comparison ignores case; only a non-blank type other
        // than "adult" fails the fetch.
        if (master.type.isNotBlank() && !master.type.equals("adult", ignoreCase = true)) {
            throw IllegalStateException("Adult catalog type=${master.type} (expected adult)")
        }

        // Categories from every region are merged, and any whose URL lies outside the adult JSON
        // path are dropped without notice.
        val allAdultCategories = master.regions
            .flatMap { it.categories }
            .filter { it.catUrl.contains("/v11/18/jsons/") }
            .map { MappedCategory(it.catId, it.catName, it.catUrl, isRailsAdult = true) }

        // With nothing left, the result is an empty map rather than a key holding an empty list.
        if (allAdultCategories.isEmpty()) return@runCatching emptyMap<String, List<MappedCategory>>()

        // The first non-blank region name labels the merged list. For example, regions named ""
        // and "EU" give the key "adult|EU".
        val regionName = master.regions.firstOrNull { it.regionName.isNotBlank() }?.regionName ?: "Adult"
        val key = "adult|$regionName"
        mapOf(key to allAdultCategories)
    }

    // The category mapping is served by the Live TV catalog.
    suspend fun fetchCategoryMappingRaw() = fetchLiveTvCatalogRaw()

    /**
     * Fetch and parse v11 24/7 master categories.
     * URL: /v11/24_7/live_247_categories.json
     */
    suspend fun fetchLive247CatalogRaw(): Result<Map<String, List<MappedCategory>>> = runCatching {
        val masterUrl = "${RAILS_BASE_URL.trimEnd('/')}/v11/24_7/live_247_categories.json"
        Log.i("ContentApiService", "Fetching v11 24/7 master: $masterUrl")

        val masterStart = SystemClock.elapsedRealtime()
        val masterResp = apiClient.get(masterUrl, headers = emptyMap(), priority = RequestPriority.CATALOG, true)
        val masterLoadMs = SystemClock.elapsedRealtime() - masterStart
        if (!masterResp.isSuccessful) {
            throw ApiException(masterResp.statusCode, "Request failed: ${masterResp.statusCode}")
        }

        val masterParseStart = SystemClock.elapsedRealtime()
        val master = apiClient.moshi.adapter(Live247Master::class.java).fromJson(masterResp.body)
            ?: throw ApiException(masterResp.statusCode, "Failed to parse response")
        StartupTracer.logJsonLoad(
            fileName = apiClient.jsonFilenameForLog(masterUrl),
            source = apiClient.jsonSourceForLog(masterUrl),
            loadMs = masterLoadMs,
            parseMs = SystemClock.elapsedRealtime() - masterParseStart,
            sizeBytes = masterResp.body.toByteArray(Charsets.UTF_8).size,
            dataChanged = true
        )

        val allLive247Categories = master.regions
            .flatMap { it.categories }
            .filter { it.catUrl.contains("/v11/24_7/") }
            .map { MappedCategory(it.catId, it.catName, it.catUrl) }

        if (allLive247Categories.isEmpty()) return@runCatching emptyMap<String, List<MappedCategory>>()

        // The fallback label and the "live_247|" prefix keep this key separate from the adult one.
        val regionName = master.regions.firstOrNull { it.regionName.isNotBlank() }?.regionName ?: "24/7 Channels"
        val key = "live_247|$regionName"
        mapOf(key to allLive247Categories)
    }

    suspend fun fetchRalraVikEventsFeed(): Result<RalraVikEventsFeed> = runCatching {
        val feedUrl = "${RAILS_BASE_URL.trimEnd('/')}/cdn/v10/sport-event/lse.json"
        Log.i("ContentApiService", "Fetching live sport events feed: $feedUrl")
        val feedStart = SystemClock.elapsedRealtime()
        // The live feed asks the server and any caches not to reuse an old copy, while the catalog
        // fetches send no headers.
        val response = apiClient.get(
            feedUrl,
            headers = mapOf(
                "Cache-Control" to "no-cache, no-store, must-revalidate",
                "Pragma" to "no-cache"
            ),
            priority = RequestPriority.CATALOG,
            true
        )
        val feedLoadMs = SystemClock.elapsedRealtime() - feedStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val feedParseStart = SystemClock.elapsedRealtime()
        val feed = apiClient.moshi
            .adapter(RalraVikEventsFeed::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJsonLoad(
            fileName = apiClient.jsonFilenameForLog(feedUrl),
            source = apiClient.jsonSourceForLog(feedUrl),
            loadMs = feedLoadMs,
            parseMs = SystemClock.elapsedRealtime() - feedParseStart,
            sizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
            dataChanged = true
        )
        feed
    }

}
