/*
 * Sends a search query over the shared HTTP client and decodes the reply into a SearchApiResponse
 * using the client's Moshi instance. Each call builds a cache-busting URL, sends no-cache headers
 * plus account and device headers when they exist, and times the fetch and the parse separately.
 * It then passes those timings and the body size to StartupTracer. Every error, HTTP or parse,
 * comes back as Result.failure instead of being thrown.
 */
package com.drareza.data.api

import android.os.SystemClock
import app.catalog.StartupTracer
import com.drareza.data.model.SearchApiResponse
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.net.URLEncoder

/**
 * Client for v10 search: <search base URL>/v1/search?q=<query>&limit=50
 */
class V10SearchApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    /**
     * runCatching turns the ApiExceptions thrown below into a failed Result, so callers check the
     * Result instead of catching.
     */
    suspend fun search(query: String, limit: Int = 50): Result<SearchApiResponse> = runCatching {
        val baseUrl = "https://catalog-api.example".trimEnd('/')
        if (baseUrl.isBlank()) {
            throw IllegalArgumentException("search_v10 base URL not configured")
        }
        // URLEncoder writes spaces as "+", so they are changed to %20: "star wars" becomes
        // "star+wars", then "star%20wars".
        val encodedQuery = URLEncoder.encode(query, "UTF-8").replace("+", "%20")
        // Fresh timestamp each call so every request URL is unique.
        val nonce = System.currentTimeMillis()
        val url = "$baseUrl/v1/search?q=$encodedQuery&limit=$limit&_=$nonce"

        val headers = mutableMapOf(
            "Cache-Control" to "no-cache, no-store, max-age=0",
            "Pragma" to "no-cache",
        )
        // A blank or null credential leaves its header out instead of sending an empty value.
        credentialsManager.accountNumber?.takeIf { it.isNotBlank() }?.let { headers["X-Account-Number"] = it }
        credentialsManager.deviceKey?.takeIf { it.isNotBlank() }?.let { headers["X-Device-Key"] = it }

        val t0 = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.CATALOG, false)
        // elapsedRealtime is monotonic, so wall-clock changes during the request cannot skew
        // fetchMs.
        val fetchMs = SystemClock.elapsedRealtime() - t0

        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val t1 = SystemClock.elapsedRealtime()
        val parseAdapter = apiClient.moshi.adapter(SearchApiResponse::class.java)
        // A body that decodes to null, such as the literal JSON null, counts as a failure and
        // carries the status code of an otherwise successful response.
        val parsed = parseAdapter.fromJson(response.body) ?: throw ApiException(response.statusCode, "Failed to parse response")
        val parseMs = SystemClock.elapsedRealtime() - t1
        // The size logged is the UTF-8 byte count of the body, not its character count.
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            fetchMs,
            parseMs,
            response.body.toByteArray(Charsets.UTF_8).size,
            true,
        )
        parsed
    }

    companion object {
        private const val TAG = "V10SearchApiService"
    }
}
