package com.drareza.data.api

import android.os.SystemClock
import app.catalog.StartupTracer
import com.drareza.data.model.B2CVodContentResponse
import com.drareza.data.model.B2CVodDetailsResponse
import com.drareza.data.model.CategoriesResponse
import com.drareza.data.model.VodContentResponse
import com.drareza.data.model.VodStreamData
import com.drareza.data.model.VodStreamResponse
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.net.URLEncoder

class ContentApiService(
    private val apiClient: CronetApiClient
) {
    /**
     * Volatile so a baseUrl set on one thread is seen by calls running on others.
     */
    @Volatile
    private var baseUrl: String? = null

    // ===== VOD Categories =====
    suspend fun getVodCategoriesWithCredentials(
        username: String,
        password: String
    ): Result<CategoriesResponse> {
        return getVodCategories().map { CategoriesResponse(it) }
    }

    // ===== VOD Content (B2C) =====
    suspend fun getVodContent(
        categoryId: String? = null,
        page: Int = 1,
        perPage: Int? = null,
        orderBy: String? = null,
        search: String? = null
    ): Result<B2CVodContentResponse> {
        return runCatching {
            // Checked before any URL is built, because a string template would render a null
            // baseUrl as the text "null".
            requireBaseUrl()
            val params = mutableListOf<String>()
            if (categoryId != null) params.add("category_id=$categoryId")
            if (perPage != null) params.add("per_page=$perPage")
            // Page 1 is never sent.
            if (page > 1) params.add("page=$page")
            if (orderBy != null) params.add("order_by=$orderBy")
            if (search != null) {
                // URLEncoder uses form encoding, which turns spaces into "+"; any literal "+" is
                // already "%2B", so this replace only rewrites spaces, e.g. "star wars" becomes
                // "star%20wars".
                val encodedSearch = URLEncoder.encode(search, "UTF-8").replace("+", "%20")
                params.add("search=$encodedSearch")
            }
            // With no parameters the URL gets no trailing "?".
            val queryString = if (params.isNotEmpty()) "?${params.joinToString("&")}" else ""
            // The path is appended with no separator, so baseUrl must end with "/".
            val url = "${baseUrl}play/b2c/v1/content/vod$queryString"
            val headers = authHeaders()
            val tStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
            // Covers only the request; parsing is timed separately from tParse.
            val reqMs = SystemClock.elapsedRealtime() - tStart
            // Thrown inside runCatching, so a non-success status comes back as Result.failure
            // carrying the status code.
            if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            val tParse = SystemClock.elapsedRealtime()
            // A body that parses to null, such as a JSON null, is also turned into a failure
            // instead of being returned.
            val parsed = apiClient.moshi.adapter(B2CVodContentResponse::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJsonLoad(
                filename = apiClient.jsonFilenameForLog(url),
                source = apiClient.jsonSourceForLog(url),
                reqMs = reqMs,
                parseMs = SystemClock.elapsedRealtime() - tParse,
                bytes = response.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            parsed
        }
    }

    suspend fun getVodContentWithCredentials(
        username: String,
        password: String,
        categoryId: String? = null,
        perPage: Int? = null,
        page: Int = 1,
        orderBy: String? = null,
        search: String? = null
    ): Result<VodContentResponse> {
        return getVodContent(categoryId, page, perPage, orderBy).map { response ->
            VodContentResponse(content = response.content)
        }
    }

    suspend fun getVodDetails(vodId: String): Result<B2CVodDetailsResponse> {
        return runCatching {
            requireBaseUrl()
            val url = "${baseUrl}play/b2c/v1/content/vod/$vodId"
            val headers = authHeaders()
            val tStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
            val reqMs = SystemClock.elapsedRealtime() - tStart
            if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            val tParse = SystemClock.elapsedRealtime()
            val parsed = apiClient.moshi.adapter(B2CVodDetailsResponse::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJsonLoad(
                filename = apiClient.jsonFilenameForLog(url),
                source = apiClient.jsonSourceForLog(url),
                reqMs = reqMs,
                parseMs = SystemClock.elapsedRealtime() - tParse,
                bytes = response.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            parsed
        }
    }

    suspend fun getVodDetailsWithCredentials(
        vodId: String,
        username: String,
        password: String
    ): Result<VodStreamResponse> {
        return getVodDetails(vodId).map { response ->
            VodStreamResponse(
                info = response.info,
                movieData = VodStreamData(
                    stream_id = response.vod?.streamId,
                    name = response.vod?.name,
                    container_extension = "mp4"
                )
            )
        }
    }
}
