package com.drareza.data.api

import android.os.SystemClock
import com.drareza.data.model.CdnMovieDetail
import com.drareza.data.model.CdnPersonDetail
import com.drareza.data.model.CdnSeriesDetail
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import app.catalog.DeviceUtil
import app.catalog.StartupTracer

// This file shows part 8 of 13 of the ContentApiService class. This part holds the
// suspend calls that fetch movie, person and series detail documents from the CDN
// and log how long each load took.
// Used here, declared in other parts:
//   private suspend fun fetchCdnMovieDetailDebug(url: String, sourceTag: String): CdnMovieDetail
//   companion object
class ContentApiService(private val apiClient: CronetApiClient) {


    /** Fetch a rails detail document by its full URL (as provided in catalog rail items). */
    suspend fun getCdnMovieDetailByUrl(detailsUrl: String): Result<CdnMovieDetail> {
        // Any exception from the fetch, including parse and status errors, is returned as
        // Result.failure instead of propagating.
        return runCatching {
            fetchCdnMovieDetailDebug(detailsUrl, "rail_details_url")
        }
    }

    /**
     * The fourth get argument is always true here, whatever isExecutorRetry is. The flag only
     * chooses the cache headers.
     */
    suspend fun getCdnPersonDetailByUrl(detailsUrl: String, isExecutorRetry: Boolean = false): Result<CdnPersonDetail> {
        return runCatching {
            // On the first attempt no extra headers are sent, so the client's normal caching
            // applies.
            val headers = if (isExecutorRetry) {
                // Force fresh data on executor retry by bypassing cache
                mapOf("Cache-Control" to "no-cache, no-store, must-revalidate")
            } else {
                emptyMap<String, String>()
            }
            
            // elapsedRealtime is monotonic, so durations are not skewed by wall-clock changes.
            val requestStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(detailsUrl, headers, RequestPriority.CATALOG, true)
            val requestDurationMs = SystemClock.elapsedRealtime() - requestStart

            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }

            val parseStart = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(CdnPersonDetail::class.java)
            // Moshi returns null only for a JSON null body. Malformed JSON throws instead, and
            // both cases end in failure.
            val result = adapter.fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(detailsUrl)
            val source = apiClient.jsonSourceForLog(detailsUrl)
            // This is measured after the log-name lookups, so parse time includes them.
            val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
            StartupTracer.logJsonLoad(
                filename = filename,
                source = source,
                requestMs = requestDurationMs,
                parseMs = parseDurationMs,
                totalBytes = response.body.toByteArray(Charsets.UTF_8).size,
                success = true
            )

            result
        }
    }

    /**
     * Fetch series detail document by catalog uid.
     *
     * The uid is normalized via [DeviceUtil.extractContentId] before it is used as the file name.
     */
    suspend fun getCdnSeriesDetail(contentId: String, isExecutorRetry: Boolean = false): Result<CdnSeriesDetail> {
        return runCatching {
            // Normalize the uid to the id used in the file name.
            val tmdbId = DeviceUtil.extractContentId(contentId)
                ?: throw IllegalArgumentException("Invalid series catalog uid: $contentId")

            // Only a real change is logged. Surrounding whitespace alone does not trigger the
            // warning.
            if (tmdbId != contentId.trim()) {
                android.util.Log.w(
                    "ContentApiService",
                    "getCdnSeriesDetail: normalized '$contentId' \u2192 '$tmdbId'"
                )
            }

            // For example, an id "123" gives RAILS_BASE_URL + RAILS_HASH_PATH +
            // "/7PqX2sNwKd/123.json".
            val url = buildString {
                append(RAILS_BASE_URL)
                append(RAILS_HASH_PATH)
                append("/7PqX2sNwKd/")
                append(tmdbId)
                append(".json")
            }
            // Add timestamp to create unique URL for cache bypass
            val finalUrl = if (url.contains("?")) {
                "$url&_=${System.currentTimeMillis()}"
            } else {
                "$url?_=${System.currentTimeMillis()}"
            }
            // Series details always skip caches, both through this header and through the unique
            // timestamp query, even on a first attempt.
            val headers = mapOf("Cache-Control" to "no-cache")
            
            val requestStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(finalUrl, headers, RequestPriority.CATALOG, isExecutorRetry)
            val requestDurationMs = SystemClock.elapsedRealtime() - requestStart
            
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            
            val parseStart = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(CdnSeriesDetail::class.java)
            val result = adapter.fromJson(response.body) 
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            // The log name is taken from finalUrl, so it is built from the URL including the "_="
            // query.
            val filename = apiClient.jsonFilenameForLog(finalUrl)
            val source = apiClient.jsonSourceForLog(finalUrl)
            val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
            StartupTracer.logJsonLoad(
                filename = filename,
                source = source,
                requestMs = requestDurationMs,
                parseMs = parseDurationMs,
                totalBytes = response.body.toByteArray(Charsets.UTF_8).size,
                success = true
            )
            
            result
        }
    }
    
    /**
     * Fetch series detail by full URL.
     * Returns Result.failure with ApiException carrying the status code if the request fails.
     */
    suspend fun getCdnSeriesDetailByUrl(detailsUrl: String, isExecutorRetry: Boolean = false): Result<CdnSeriesDetail> {
        return runCatching {
            // Add timestamp to create unique URL for cache bypass
            val finalUrl = if (detailsUrl.contains("?")) {
                "$detailsUrl&_=${System.currentTimeMillis()}"
            } else {
                "$detailsUrl?_=${System.currentTimeMillis()}"
            }
            val headers = mapOf("Cache-Control" to "no-cache")
            
            val requestStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(finalUrl, headers, RequestPriority.CATALOG, isExecutorRetry)
            val requestDurationMs = SystemClock.elapsedRealtime() - requestStart
            
            // Don't retry on failure - return the failure immediately
            if (!response.isSuccessful) {
                // The status code is kept so callers can tell HTTP failures from parse failures.
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            
            val parseStart = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(CdnSeriesDetail::class.java)
            val result = adapter.fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(finalUrl)
            val source = apiClient.jsonSourceForLog(finalUrl)
            val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
            StartupTracer.logJsonLoad(
                filename = filename,
                source = source,
                requestMs = requestDurationMs,
                parseMs = parseDurationMs,
                totalBytes = response.body.toByteArray(Charsets.UTF_8).size,
                success = true
            )
            
            result
        }
    }
}
