package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import com.drareza.data.model.RalraVikEventsFeed
import com.drareza.data.model.LiveTvMaster
import com.drareza.data.model.MappedCategory
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import app.catalog.StartupTracer

class ContentApiService(
    private val apiClient: CronetApiClient
) {

    companion object {
        val RAILS_BASE_URL =
            "https://catalog.example"

        // v10 Rails live-tv regions catalog.
        private const val V10_LIVE_TV_MASTER_PATH = "/v10/live_tv/live_tv_regions_and_categories.json"
    }

    suspend fun fetchRalraVikTvChannelsFeed(): Result<RalraVikEventsFeed> =
        runCatching {
            // trimEnd stops a trailing slash on the base URL from doubling the path separator.
            val url = "${RAILS_BASE_URL.trimEnd('/')}/cdn/v10/sport-event/lstv.json"
            Log.i("ContentApiService", "Fetching live sport TV channels feed: $url")
            val headers = mapOf(
                "Cache-Control" to "no-cache, no-store, must-revalidate",
                "Pragma" to "no-cache"
            )
            // elapsedRealtime is monotonic, so the timing is not skewed by wall-clock changes.
            val startedAt = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - startedAt
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStartedAt = SystemClock.elapsedRealtime()
            // fromJson returns null for a JSON literal null. That case fails with the response's
            // status code.
            val feed = apiClient.moshi.adapter(RalraVikEventsFeed::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(url)
            val source = apiClient.jsonSourceForLog(url)
            // This is measured after the log-name lookups, so parseMs covers them as well as the
            // parse.
            val parseMs = SystemClock.elapsedRealtime() - parseStartedAt
            // Counts UTF-8 bytes, not characters: a body of "é" gives 2, not 1.
            val sizeBytes = response.body.toByteArray(Charsets.UTF_8).size
            StartupTracer.logJsonTiming(filename, source, networkMs, parseMs, sizeBytes, true)
            feed
        }

    suspend fun fetchLiveTeamChannelsFeed(): Result<RalraVikEventsFeed> =
        runCatching {
            val url = "${RAILS_BASE_URL.trimEnd('/')}/cdn/v10/sport-event/lstc.json"
            Log.i("ContentApiService", "Fetching live team channels feed: $url")
            val headers = mapOf(
                "Cache-Control" to "no-cache, no-store, must-revalidate",
                "Pragma" to "no-cache"
            )
            val startedAt = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - startedAt
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStartedAt = SystemClock.elapsedRealtime()
            val feed = apiClient.moshi.adapter(RalraVikEventsFeed::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(url)
            val source = apiClient.jsonSourceForLog(url)
            val parseMs = SystemClock.elapsedRealtime() - parseStartedAt
            val sizeBytes = response.body.toByteArray(Charsets.UTF_8).size
            StartupTracer.logJsonTiming(filename, source, networkMs, parseMs, sizeBytes, true)
            feed
        }

    /**
     * Fetches the v10 live-tv master and maps it to `live_tv|<region>` → list of categories.
     */
    suspend fun fetchLiveTvCatalogRaw(): Result<Map<String, List<MappedCategory>>> =
        runCatching {
            val url = "${RAILS_BASE_URL.trimEnd('/')}$V10_LIVE_TV_MASTER_PATH"
            Log.i("ContentApiService", "Fetching v10 live-tv master: $url")
            val startedAt = SystemClock.elapsedRealtime()
            // Unlike the sport feeds, this request sends no cache-control headers.
            val response = apiClient.get(url, emptyMap(), RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - startedAt
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStartedAt = SystemClock.elapsedRealtime()
            val master = apiClient.moshi.adapter(LiveTvMaster::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(url)
            val source = apiClient.jsonSourceForLog(url)
            val parseMs = SystemClock.elapsedRealtime() - parseStartedAt
            val sizeBytes = response.body.toByteArray(Charsets.UTF_8).size
            StartupTracer.logJsonTiming(filename, source, networkMs, parseMs, sizeBytes, true)
            val byRegion = mutableMapOf<String, List<MappedCategory>>()
            master.regions.forEach { region ->
                val cats = region.categories.map { cat ->
                    MappedCategory(
                        cat.catId,
                        cat.catName,
                        cat.catUrl,
                        cat.isAdultCat || cat.catId == "live_tv_adult"
                    )
                }
                // Keys look like "live_tv|<regionName>". Regions with the same name overwrite, so
                // the last one wins. An empty regions list gives an empty map.
                byRegion["live_tv|${region.regionName}"] = cats
            }
            byRegion
        }

}
