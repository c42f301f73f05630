/*
 * Fetches catalog data by having each public method build a path with query parameters and call
 * the private get, with runCatching turning any thrown error into a Result. get adds a timestamp
 * parameter and no-cache headers, attaches the stored account number and device key when present,
 * sends the request at catalog priority and decodes the body with the client's Moshi instance.
 * After each successful decode it reports network time, parse time and body size to StartupTracer.
 */
package com.drareza.data.api

import android.os.SystemClock
import com.drareza.data.model.XAdultEpochResponse
import com.drareza.data.model.XAdultHomeResponse
import com.drareza.data.model.XAdultTagsResponse
import com.drareza.data.model.XAdultTitlesResponse
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.ApiResponse
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.net.URLEncoder
import app.catalog.StartupTracer

class XAdultApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    companion object {
        private const val TAG = "XAdultApiService"
    }

    suspend fun epoch(): Result<XAdultEpochResponse> = runCatching {
        get<XAdultEpochResponse>("/x/api/v1/epoch")
    }

    /**
     * By default the query asks for 12 tags with 24 entries each.
     */
    suspend fun home(
        tags: Int = 12,
        perTag: Int = 24
    ): Result<XAdultHomeResponse> = runCatching {
        get<XAdultHomeResponse>("/x/api/v1/home?tags=$tags&per_tag=$perTag")
    }

    suspend fun tags(limit: Int = 50): Result<XAdultTagsResponse> = runCatching {
        get<XAdultTagsResponse>("/x/api/v1/tags?limit=$limit")
    }

    suspend fun byTag(
        tag: String,
        limit: Int = 48,
        offset: Int = 0
    ): Result<XAdultTitlesResponse> = runCatching {
        // URLEncoder does form encoding, which turns spaces into "+"; the replace changes them to
        // "%20", so "big cats" becomes "big%20cats". A literal plus in the tag is already escaped
        // as %2B, so the replace leaves it alone.
        val encodedTag = java.net.URLEncoder.encode(tag, "UTF-8").replace("+", "%20")
        get<XAdultTitlesResponse>("/x/api/v1/by-tag?tag=$encodedTag&limit=$limit&offset=$offset")
    }

    suspend fun search(
        query: String,
        limit: Int = 48,
        offset: Int = 0
    ): Result<XAdultTitlesResponse> = runCatching {
        val encodedQuery = java.net.URLEncoder.encode(query, "UTF-8").replace("+", "%20")
        get<XAdultTitlesResponse>("/x/api/v1/search?q=$encodedQuery&limit=$limit&offset=$offset")
    }

    /**
     * Inline and reified so T::class.java names the caller's response type. Any ApiException or
     * require failure thrown here becomes Result.failure in the calling method.
     */
    private suspend inline fun <reified T> get(path: String): T {
        var baseUrl = "https://api.service.example".trimEnd('/')
        require(baseUrl.isNotBlank()) { "xAdultApi base URL not configured" }
        
        // Add cache-busting timestamp
        val timestamp = System.currentTimeMillis()
        // A path that already has a query gets "&_=" and a bare path gets "?_=", so
        // "/x/api/v1/epoch" ends in "?_=" plus the current millis.
        val url = if (path.contains('?')) {
            "$baseUrl$path&_=$timestamp"
        } else {
            "$baseUrl$path?_=$timestamp"
        }

        val headersMap = mutableMapOf<String, String>()
        headersMap["Cache-Control"] = "no-cache, no-store, max-age=0"
        headersMap["Pragma"] = "no-cache"
        
        // A null or blank credential is left out rather than sent as an empty header.
        credentialsManager.getAccountNumber()?.takeIf { it.isNotBlank() }?.let { accountNumber ->
            headersMap["X-Account-Number"] = accountNumber
        }
        
        credentialsManager.getDeviceKey()?.takeIf { it.isNotBlank() }?.let { deviceKey ->
            headersMap["X-Device-Key"] = deviceKey
        }

        val startTime = android.os.SystemClock.elapsedRealtime()
        val resp: ApiResponse = apiClient.get(url, headersMap, RequestPriority.CATALOG, false)
        val networkTime = android.os.SystemClock.elapsedRealtime() - startTime

        // A failed status throws before parsing, so the tracer only records responses that were
        // decoded.
        if (!resp.isSuccessful) {
            throw ApiException(resp.statusCode, "Request failed: ${resp.statusCode}")
        }

        val parseStartTime = android.os.SystemClock.elapsedRealtime()
        val adapter = apiClient.moshi.adapter(T::class.java)
        
        // A body of JSON null decodes to null and is reported as a parse failure carrying the
        // success status code.
        val parsed = adapter.fromJson(resp.body) ?: throw ApiException(resp.statusCode, "Failed to parse response")

        // Record timing and payload size of the JSON load
        val fileName = apiClient.jsonFilenameForLog(url)
        val source = apiClient.jsonSourceForLog(url)
        val parseTime = android.os.SystemClock.elapsedRealtime() - parseStartTime
        // The size is counted in UTF-8 bytes, not characters.
        val bytes = resp.body.toByteArray(Charsets.UTF_8)
        StartupTracer.logJson(fileName, source, networkTime, parseTime, bytes.size, true)

        return parsed
    }
}
