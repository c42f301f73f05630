package com.drareza.data.api

import android.os.SystemClock
import com.drareza.data.model.B2CLiveContentResponse
import com.drareza.data.model.CategoriesResponse
import com.drareza.data.model.LiveContentResponse
import com.drareza.data.model.VodRailItemChunk
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.catalog.StartupTracer
import java.net.URLEncoder

/**
 * Every request method returns a Result, and any Throwable raised while building, sending or
 * parsing a request becomes a failure instead of being thrown.
 */
class ContentApiService(
    private val apiClient: CronetApiClient
) {

    /**
     * Volatile so that a value written on one thread is seen by requests running on IO threads.
     */
    @Volatile
    private var baseUrl: String? = null

    /**
     * Load one rails chunk page by absolute URL.
     */
    suspend fun getChannelChunkByUrl(chunkUrl: String, page: Int): Result<Any> =
        withContext(Dispatchers.IO) {
            try {
                requireBaseUrl()
                // The page is joined with "&" if chunkUrl already has a query, so "/chunk?id=3"
                // with page 2 gives "/chunk?id=3&page=2".
                val url = if (chunkUrl.contains("?")) {
                    "$chunkUrl&page=$page"
                } else {
                    "$chunkUrl?page=$page"
                }
                val headers = authHeaders()
                val res = apiClient.get(url, headers, RequestPriority.CATALOG, true)
                if (!res.isSuccessful()) {
                    throw ApiException(res.statusCode, "Request failed: ${res.statusCode}")
                }
                // With an Any adapter, Moshi returns plain maps, lists, strings, doubles and
                // booleans, so callers get untyped data.
                val adapter = apiClient.moshi.adapter(Any::class.java)
                // A body that is the JSON literal null parses to null and is reported as a parse
                // failure.
                val parsed = adapter.fromJson(res.body)
                    ?: throw ApiException(res.statusCode, "Failed to parse response")
                Result.success(parsed)
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }

    /**
     * Live categories from the rails.
     */
    suspend fun getLiveCategoriesFromRails() =
        getRailsCategories(pathCategoriesLive())

    /**
     * Live categories from the rails; the credentials are not used.
     */
    @Deprecated("Credentials are not used; use getLiveCategoriesFromRails()")
    suspend fun getLiveCategoriesWithCredentials(
        username: String,
        password: String
    ): Result<CategoriesResponse> =
        getLiveCategoriesFromRails().map { CategoriesResponse(it) }

    suspend fun getLiveContent(
        categoryId: String?,
        page: Int,
        itemsPerPage: Int?,
        orderBy: String?,
        search: String? = null
    ): Result<B2CLiveContentResponse> =
        try {
            requireBaseUrl()
            val queryParams = mutableListOf<String>()
            categoryId?.let { queryParams.add("category_id=$it") }
            itemsPerPage?.let { queryParams.add("per_page=$it") }
            // A page of 1 or less adds no page parameter.
            if (page > 1) {
                queryParams.add("page=$page")
            }
            orderBy?.let { queryParams.add("order_by=$it") }
            // URLEncoder does form encoding, where a space becomes "+". Any literal "+" is already
            // "%2B" at that point, so only spaces turn into "%20": "a b+c" gives "a%20b%2Bc".
            search?.let { query: String ->
                queryParams.add("search=${URLEncoder.encode(query, "UTF-8").replace("+", "%20")}")
            }

            // With no parameters, the URL has no trailing "?".
            val queryString = if (queryParams.isNotEmpty()) "?${queryParams.joinToString("&")}" else ""
            val url = "${baseUrl}play/b2c/v1/content/live$queryString"
            val headers = authHeaders()
            // elapsedRealtime is monotonic, so changes to the wall clock do not skew the timing.
            val startMs = SystemClock.elapsedRealtime()
            val res = apiClient.get(url, headers, RequestPriority.AUTH, false)
            val networkMs = SystemClock.elapsedRealtime() - startMs
            if (!res.isSuccessful()) {
                throw ApiException(res.statusCode, "Request failed: ${res.statusCode}")
            }
            // Parse timing starts after the status check and includes the adapter lookup.
            val parseStartMs = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(B2CLiveContentResponse::class.java)
            val parsed = adapter.fromJson(res.body)
                ?: throw ApiException(res.statusCode, "Failed to parse response")
            // Records network and parse timings of the JSON response
            StartupTracer.logJsonLoad(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs,
                SystemClock.elapsedRealtime() - parseStartMs,
                res.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            Result.success(parsed)
        } catch (e: Throwable) {
            Result.failure(e)
        }

    /**
     * B2C channels for a category. Uses [getLiveContent] (GET play/b2c/v1/content/live);
     * the credentials and the search term are not used.
     */
    @Deprecated("Credentials are not used; use getLiveContent()")
    suspend fun getLiveContentWithCredentials(
        username: String,
        password: String,
        categoryId: String?,
        itemsPerPage: Int?,
        page: Int,
        orderBy: String?,
        search: String? = null
    ): Result<LiveContentResponse> =
        getLiveContent(
            categoryId = categoryId,
            page = page,
            itemsPerPage = itemsPerPage,
            orderBy = orderBy
        ).map { LiveContentResponse(it.content) }

    /**
     * Load one rail chunk page by absolute URL.
     * Uses Cache-Control: no-cache and a timestamp parameter to get fresh data from the server.
     */
    suspend fun getRailChunkByUrl(chunkUrl: String): Result<VodRailItemChunk> =
        try {
            // The millisecond timestamp makes each URL distinct, so caches cannot answer it with
            // an older copy.
            val finalUrl = if (chunkUrl.contains("?")) {
                "$chunkUrl&_=${System.currentTimeMillis()}"
            } else {
                "$chunkUrl?_=${System.currentTimeMillis()}"
            }
            // This request sends no auth headers.
            val headers = mapOf(
                "Cache-Control" to "no-cache"
            )
            val startMs = SystemClock.elapsedRealtime()
            val res = apiClient.get(finalUrl, headers, RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - startMs
            if (!res.isSuccessful()) {
                throw ApiException(res.statusCode, "Request failed: ${res.statusCode}")
            }
            val parseStartMs = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(VodRailItemChunk::class.java)
            val parsed = adapter.fromJson(res.body)
                ?: throw ApiException(res.statusCode, "Failed to parse response")
            // Records network and parse timings of the JSON response
            StartupTracer.logJsonLoad(
                apiClient.jsonFilenameForLog(finalUrl),
                apiClient.jsonSourceForLog(finalUrl),
                networkMs,
                SystemClock.elapsedRealtime() - parseStartMs,
                res.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            Result.success(parsed)
        } catch (e: Throwable) {
            Result.failure(e)
        }
}
