package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import app.catalog.StartupTracer
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.model.V10PublishedChannelsBatchResponse
import com.drareza.data.model.V10VodPlayResponse
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.ApiResponse
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority

class ContentApiService(
    internal val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    /**
     * Fetches the published v10 channels for the given ids in a single batch request.
     * Ids are trimmed, blanks dropped and duplicates removed before the call.
     *
     * Cache headers ask intermediate caches not to serve a stored copy.
     */
    suspend fun fetchV10Channels(
        channelIds: Collection<String>
    ): Result<V10PublishedChannelsBatchResponse> = try {
        // Ids are trimmed, blanks dropped and duplicates removed, in that order, so [" a", "a",
        // ""] becomes ["a"].
        val clean = channelIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        // An empty list fails here, before any request is sent. The exception is returned as a
        // failure, not thrown.
        require(clean.isNotEmpty()) { "empty channel ids" }
        // The joined list is encoded as one value, so ids "a,b" go out as "a%2Cb".
        val idsEnc = java.net.URLEncoder.encode(clean.joinToString(","), "UTF-8")
        val apiBase = RemoteConfigHolder.apiBaseUrl().trimEnd('/')
        // The _ts value changes the URL on every call, so no copy cached under an earlier URL can
        // match.
        val url = "$apiBase/v10/channels?ids=$idsEnc&_ts=${System.currentTimeMillis()}"

        val headers = mutableMapOf(
            "Cache-Control" to "no-cache, no-store, max-age=0",
            "Pragma" to "no-cache"
        )
        // Attach the bearer token when present; without it the server rejects the call.
        val token = credentialsManager.getAccessToken()
        // A blank token counts as missing. The request is still sent, just without the
        // Authorization header.
        if (token != null && !token.isBlank()) {
            headers["Authorization"] = "Bearer $token"
        } else {
            android.util.Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing — mint will 401")
        }

        val tCall = SystemClock.elapsedRealtime()
        // requireSuccess is false so the status can be checked below, and the thrown ApiException
        // carries the status code.
        val response = apiClient.get(url, headers, RequestPriority.AUTH, requireSuccess = false)
        // elapsedRealtime is monotonic, so timings are not skewed by wall-clock changes.
        val callMs = SystemClock.elapsedRealtime() - tCall
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")

        val tParse = SystemClock.elapsedRealtime()
        val adapter = apiClient.moshi.adapter(V10PublishedChannelsBatchResponse::class.java)
        // fromJson returns null for a literal JSON null body, which is reported as a parse
        // failure.
        val parsed = adapter.fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        // Only successful loads are traced here. sizeBytes counts UTF-8 bytes, not characters.
        StartupTracer.logJsonLoad(
            file = apiClient.jsonFilenameForLog(url),
            source = apiClient.jsonSourceForLog(url),
            callMs = callMs,
            parseMs = SystemClock.elapsedRealtime() - tParse,
            sizeBytes = response.body.toByteArray().size,
            success = true
        )
        Result.success(parsed)
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Fetches v11 episode details by episode id. The response uses the same
     * [V10VodPlayResponse] model; only the endpoint path differs.
     */
    suspend fun fetchV10Episode(id: String): Result<V10VodPlayResponse> = try {
        // Surrounding whitespace is dropped, so " 42 " is sent as "42". A blank id fails without a
        // request.
        val cleanId = id.trim()
        require(cleanId.isNotEmpty()) { "invalid ep_id" }
        val idEnc = java.net.URLEncoder.encode(cleanId, "UTF-8")
        val apiBase = RemoteConfigHolder.apiBaseUrl().trimEnd('/')
        val url = "$apiBase/v11/episode?id=$idEnc&_ts=${System.currentTimeMillis()}"
        val auxHeaders = mutableMapOf(
            "Cache-Control" to "no-cache, no-store, max-age=0",
            "Pragma" to "no-cache"
        )
        // Attach the bearer token when present; a missing token is only logged.
        val token = credentialsManager.getAccessToken()
        if (token != null && !token.isBlank()) {
            auxHeaders["Authorization"] = "Bearer $token"
        } else {
            android.util.Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing — mint will 401")
        }

        val tCall = SystemClock.elapsedRealtime()
        // The same checks apply as for channels: the status is read here and non-success becomes
        // ApiException.
        val response = apiClient.get(url, auxHeaders, RequestPriority.AUTH, requireSuccess = false)
        val callMs = SystemClock.elapsedRealtime() - tCall
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")

        val tParse = SystemClock.elapsedRealtime()
        val adapter = apiClient.moshi.adapter(V10VodPlayResponse::class.java)
        val parsed = adapter.fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJsonLoad(
            file = apiClient.jsonFilenameForLog(url),
            source = apiClient.jsonSourceForLog(url),
            callMs = callMs,
            parseMs = SystemClock.elapsedRealtime() - tParse,
            sizeBytes = response.body.toByteArray().size,
            success = true
        )
        Result.success(parsed)
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Fetches v11 movie details by TMDB id. Mirror of [fetchV10Episode] with the same
     * response model ([V10VodPlayResponse]), just a different URL.
     */
    suspend fun fetchV10Movie(tmdbId: String): Result<V10VodPlayResponse> = try {
        val cleanId = tmdbId.trim()
        require(cleanId.isNotEmpty()) { "invalid tmdb_id" }
        val idEnc = java.net.URLEncoder.encode(cleanId, "UTF-8")
        val apiBase = RemoteConfigHolder.apiBaseUrl().trimEnd('/')
        val url = "$apiBase/v11/movie?id=$idEnc&_ts=${System.currentTimeMillis()}"
        val auxHeaders = mutableMapOf(
            "Cache-Control" to "no-cache, no-store, max-age=0",
            "Pragma" to "no-cache"
        )
        val token = credentialsManager.getAccessToken()
        if (token != null && !token.isBlank()) {
            auxHeaders["Authorization"] = "Bearer $token"
        } else {
            android.util.Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing — mint will 401")
        }

        val tCall = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, auxHeaders, RequestPriority.AUTH, requireSuccess = false)
        val callMs = SystemClock.elapsedRealtime() - tCall
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")

        val tParse = SystemClock.elapsedRealtime()
        val adapter = apiClient.moshi.adapter(V10VodPlayResponse::class.java)
        val parsed = adapter.fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJsonLoad(
            file = apiClient.jsonFilenameForLog(url),
            source = apiClient.jsonSourceForLog(url),
            callMs = callMs,
            parseMs = SystemClock.elapsedRealtime() - tParse,
            sizeBytes = response.body.toByteArray().size,
            success = true
        )
        Result.success(parsed)
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Fetches the v10 root index from the rails CDN and parses it into a [V10RootIndex].
     */
    suspend fun fetchV10RootIndex(): Result<V10RootIndex> = try {
        // Trimming the trailing slash keeps the joined path from holding "//".
        val base = RAILS_BASE_URL.trimEnd('/')
        val url = "$base$RAILS_HASH_PATH/aegvca.json"
        Log.i("ContentApiService", "Fetching v10 root index: $url")
        // This goes through cdnGet with no extra headers, so no bearer token is attached.
        val response: ApiResponse = cdnGet(url, emptyMap())
        // Parse errors from parseV10RootIndex are returned as failures by the catch below.
        Result.success(parseV10RootIndex(response.body))
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
