package com.drareza.data.api

import android.os.SystemClock
import app.catalog.StartupTracer
import com.drareza.data.model.B2CCategoriesResponse
import com.drareza.data.model.B2CSeriesContentResponse
import com.drareza.data.model.CategoriesResponse
import com.drareza.data.model.RailsChannelChunk
import com.drareza.data.model.SeriesContentResponse
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.net.URLEncoder
import kotlin.text.Charsets

/**
 * baseUrl is volatile so a value written on one thread is seen by requests on others. Paths are
 * appended with no separator, so it must end with "/".
 */
class ContentApiService(private val apiClient: CronetApiClient) {

    @Volatile
    private var baseUrl: String = ""

    /**
     * Fetch one rails-channel chunk for the given content type.
     *
     * @param type which channel to read
     * @param letter channel prefix used in the chunk file name
     * @param chunk chunk index used in the chunk file name
     */
    suspend fun getRailsChannelChunk(
        type: RailsContentType,
        letter: String,
        chunk: Int
    ): Result<RailsChannelChunk> = runCatching {
        // The result looks like RAILS_BASE_URL + liveHashPath() + "/<hash>/a_3.json" for letter
        // "a" and chunk 3. It does not use baseUrl, so it needs no requireBaseUrl() check.
        val url = RAILS_BASE_URL + liveHashPath() +
                "/" + type.hash + "/" + letter + "_" + chunk + ".json"
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the timings.
        val fetchStart = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, emptyMap(), RequestPriority.CATALOG, true)
        val fetchDurationMs = SystemClock.elapsedRealtime() - fetchStart
        // runCatching turns this throw, and a null parse, into Result.failure. StartupTracer then
        // only logs successful loads.
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        // Parse time is measured apart from fetch time so the two costs are reported separately.
        val parseStart = SystemClock.elapsedRealtime()
        val result = apiClient.moshi.adapter(RailsChannelChunk::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
        StartupTracer.logJsonLoad(
            filename = apiClient.jsonFilenameForLog(url),
            source = apiClient.jsonSourceForLog(url),
            fetchDurationMs = fetchDurationMs,
            parseDurationMs = parseDurationMs,
            rawSizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
            success = true,
        )
        result
    }

    suspend fun getSeriesCategories() = runCatching {
        requireBaseUrl()
        val url = baseUrl + "play/b2c/v1/categories/series"
        val headers = authHeaders()
        val fetchStart = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val fetchDurationMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val result = apiClient.moshi.adapter(B2CCategoriesResponse::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
        StartupTracer.logJsonLoad(
            filename = apiClient.jsonFilenameForLog(url),
            source = apiClient.jsonSourceForLog(url),
            fetchDurationMs = fetchDurationMs,
            parseDurationMs = parseDurationMs,
            rawSizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
            success = true,
        )
        // A response without content gives an empty list, not a failure.
        result.content ?: emptyList()
    }

    // The credentials are not sent; the request uses the auth headers instead.
    @Deprecated("Use getSeriesCategories()")
    suspend fun getSeriesCategoriesWithCredentials(
        username: String,
        password: String
    ): Result<CategoriesResponse> {
        return getSeriesCategories().map { CategoriesResponse(it) }
    }

    suspend fun getSeriesContent(
        categoryId: String?,
        page: Int,
        perPage: Int?,
        orderBy: String?,
        search: String? = null
    ): Result<B2CSeriesContentResponse> = runCatching {
        requireBaseUrl()
        val params = ArrayList<String>()
        if (categoryId != null) {
            params.add("category_id=$categoryId")
        }
        if (perPage != null) {
            params.add("per_page=$perPage")
        }
        // Page 1 or lower adds no page parameter.
        if (page > 1) {
            params.add("page=$page")
        }
        if (orderBy != null) {
            params.add("order_by=$orderBy")
        }
        if (search != null) {
            val encoded = URLEncoder.encode(search, "UTF-8")
            // URLEncoder applies form encoding, which turns spaces into "+". A literal "+" is
            // already "%2B", so only spaces change: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
            params.add("search=" + encoded.replace("+", "%20"))
        }
        // With no parameters the URL has no "?".
        val query = if (params.isNotEmpty()) "?" + params.joinToString("&") else ""
        val url = baseUrl + "play/b2c/v1/content/series" + query
        val headers = authHeaders()
        val fetchStart = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val fetchDurationMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val result = apiClient.moshi.adapter(B2CSeriesContentResponse::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
        StartupTracer.logJsonLoad(
            filename = apiClient.jsonFilenameForLog(url),
            source = apiClient.jsonSourceForLog(url),
            fetchDurationMs = fetchDurationMs,
            parseDurationMs = parseDurationMs,
            rawSizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
            success = true,
        )
        result
    }

    // The credentials are not sent; the request uses the auth headers instead.
    @Deprecated("Use getSeriesContent()")
    suspend fun getSeriesContentWithCredentials(
        username: String,
        password: String,
        categoryId: String?,
        perPage: Int?,
        page: Int,
        orderBy: String?,
        search: String?
    ): Result<SeriesContentResponse> {
        return getSeriesContent(categoryId, page, perPage, orderBy)
            .map { SeriesContentResponse(it.content) }
    }
}
