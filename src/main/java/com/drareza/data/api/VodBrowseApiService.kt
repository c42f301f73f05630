/*
 * Sends catalog browse requests to a base URL and path that subclasses supply, with no-cache
 * headers and optional account and device headers, then decodes the JSON body into the requested
 * response type. Each public call wraps the shared get in runCatching, so blank-URL, HTTP-status
 * and parse errors come back as a failed Result rather than a thrown exception. Network and parse
 * times are measured around the request and passed to the startup tracer once parsing succeeds.
 */
package com.drareza.data.api

import android.os.SystemClock
import app.catalog.StartupTracer
import com.drareza.data.model.VodEpochResponse
import com.drareza.data.model.VodHomeResponse
import com.drareza.data.model.VodTagsResponse
import com.drareza.data.model.VodTitlesResponse
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.net.URLEncoder

abstract class VodBrowseApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    abstract val baseUrl: String
    abstract val basePath: String
    abstract val logTag: String

    /**
     * URLEncoder writes spaces as "+", and a literal plus is already "%2B" by then, so the replace
     * turns only spaces into "%20", e.g. "sci fi" becomes "sci%20fi".
     */
    private fun encode(value: String): String =
        URLEncoder.encode(value, "UTF-8")
            .replace("+", "%20")

    private suspend inline fun <reified T> get(
        pathAndQuery: String
    ): T {
        // A base that is blank after trailing slashes are trimmed throws here, and the public
        // callers turn that into a failed Result.
        val base = baseUrl.trimEnd('/')
        if (base.isBlank()) {
            throw IllegalArgumentException("$logTag base URL not configured")
        }
        val timestamp = System.currentTimeMillis()
        val basePath = basePath.trimEnd('/')
        val relative = "$basePath$pathAndQuery"
        // Timestamp parameter defeats intermediate caches
        val url = if (relative.contains('?')) {
            "$base$relative&_=$timestamp"
        } else {
            "$base$relative?_=$timestamp"
        }
        val headers = mutableMapOf(
            "Cache-Control" to "no-cache, no-store, max-age=0",
            "Pragma" to "no-cache"
        )
        // Credential headers are added only when present and not blank; the request is still sent
        // without them.
        credentialsManager.accountNumber?.takeIf { it.isNotBlank() }?.let {
            headers["X-Account-Number"] = it
        }
        credentialsManager.deviceKey?.takeIf { it.isNotBlank() }?.let {
            headers["X-Device-Key"] = it
        }
        val client = apiClient
        val netStart = SystemClock.elapsedRealtime()
        val response = client.get(url, headers, RequestPriority.CATALOG, false)
        val netMs = SystemClock.elapsedRealtime() - netStart
        // A failing status throws ApiException with that status code before any parsing is tried.
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        // T is reified, so the adapter is built for the concrete response class; a body that
        // decodes to JSON null counts as a parse failure.
        val parsed = client.moshi.adapter(T::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val parseMs = SystemClock.elapsedRealtime() - parseStart
        StartupTracer.logJson(
            client.jsonFilenameForLog(url),
            client.jsonSourceForLog(url),
            netMs,
            parseMs,
            response.body.toByteArray(Charsets.UTF_8).size,
            true
        )
        return parsed
    }

    suspend fun epoch(): Result<VodEpochResponse> {
        return runCatching { get<VodEpochResponse>("/epoch") }
    }

    suspend fun home(
        tags: Int = DEFAULT_HOME_TAGS,
        perTag: Int = DEFAULT_HOME_PER_TAG
    ): Result<VodHomeResponse> {
        // By default this asks for 12 tags with 24 titles per tag.
        return runCatching { get<VodHomeResponse>("/home?tags=$tags&per_tag=$perTag") }
    }

    suspend fun search(
        query: String,
        limit: Int = DEFAULT_LIMIT,
        offset: Int = 0
    ): Result<VodTitlesResponse> {
        return runCatching {
            get<VodTitlesResponse>("/search?q=${encode(query)}&limit=$limit&offset=$offset")
        }
    }

    suspend fun tags(limit: Int = DEFAULT_TAGS_LIMIT): Result<VodTagsResponse> {
        return runCatching {
            get<VodTagsResponse>("/tags?limit=$limit")
        }
    }

    suspend fun byTag(
        tag: String,
        limit: Int = DEFAULT_LIMIT,
        offset: Int = 0
    ): Result<VodTitlesResponse> {
        return runCatching {
            get<VodTitlesResponse>("/by-tag?tag=${encode(tag)}&limit=$limit&offset=$offset")
        }
    }

    suspend fun rail(
        key: String,
        limit: Int = DEFAULT_LIMIT,
        offset: Int = 0
    ): Result<VodTitlesResponse> {
        return runCatching {
            get<VodTitlesResponse>("/rail?key=${encode(key)}&limit=$limit&offset=$offset")
        }
    }

    companion object {
        private const val DEFAULT_LIMIT = 48
        private const val DEFAULT_TAGS_LIMIT = 50
        private const val DEFAULT_HOME_TAGS = 12
        private const val DEFAULT_HOME_PER_TAG = 24
    }
}
