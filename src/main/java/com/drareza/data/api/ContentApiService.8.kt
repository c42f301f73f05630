package com.drareza.data.api

import app.catalog.StartupTracer
import app.remoteconfig.RemoteConfigHolder
import android.os.SystemClock
import com.drareza.data.model.CdnMovieCrew
import com.drareza.data.model.CdnMovieDetail
import com.drareza.data.model.V10PublishedChannelResponse
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.net.URLEncoder
import javax.inject.Inject

class ContentApiService @Inject constructor(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    @Volatile
    var baseUrl: String = ContentRepository.DEFAULT_BASE_URL.trimEnd('/')
        private set

    suspend fun fetchV11247(ospId: String): Result<V10PublishedChannelResponse> {
        return runCatching {
            val osp = ospId.trim()
            // A blank id throws inside runCatching, so it returns a failed Result and no request
            // is sent.
            require(osp.isNotEmpty()) { "invalid osp_id" }
            val encoded = URLEncoder.encode(osp, "UTF-8")
            // The _ts millisecond timestamp makes every URL unique, so no cache can answer with an
            // earlier response. Example: " a b " is trimmed to "a b" and encoded as "a+b", giving
            // ".../v11/247?id=a+b&_ts=<millis>".
            val url = RemoteConfigHolder.getApiBaseUrl().trimEnd('/') + "/v11/247?id=" + encoded + "&_ts=" + System.currentTimeMillis()
            val headers = mutableMapOf(
                "Cache-Control" to "no-cache, no-store, max-age=0",
                "Pragma" to "no-cache"
            )
            val bearerForCtl = credentialsManager.getAccessToken()
            // Without a token the request is still sent, just without Authorization; only a
            // warning is logged.
            if (!bearerForCtl.isNullOrBlank()) {
                headers["Authorization"] = "Bearer $bearerForCtl"
            } else {
                android.util.Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing — mint will 401")
            }
            // elapsedRealtime is monotonic, so wall-clock changes cannot skew networkMs.
            val requestStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
            val networkMs = SystemClock.elapsedRealtime() - requestStart
            // Any non-success status throws before logJsonLoad, so the tracer only ever records
            // successful loads.
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStart = SystemClock.elapsedRealtime()
            // A body that parses to null, such as "null", becomes an ApiException carrying the
            // successful status code.
            val result = apiClient.moshi.adapter(V10PublishedChannelResponse::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJsonLoad(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs = networkMs,
                parseMs = SystemClock.elapsedRealtime() - parseStart,
                sizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
                success = true
            )
            result
        }
    }

    /** GET v11/xxx?id= — adult title catalog (same response shape as v11/247). */
    suspend fun fetchV11Xxx(adultTitleId: String): Result<V10PublishedChannelResponse> {
        // This uses the same flow as fetchV11247, with only the path and the validation message
        // changed.
        return runCatching {
            val id = adultTitleId.trim()
            require(id.isNotEmpty()) { "invalid adult title id" }
            val encoded = URLEncoder.encode(id, "UTF-8")
            val url = RemoteConfigHolder.getApiBaseUrl().trimEnd('/') + "/v11/xxx?id=" + encoded + "&_ts=" + System.currentTimeMillis()
            val headers = mutableMapOf(
                "Cache-Control" to "no-cache, no-store, max-age=0",
                "Pragma" to "no-cache"
            )
            val bearerForCtl = credentialsManager.getAccessToken()
            if (!bearerForCtl.isNullOrBlank()) {
                headers["Authorization"] = "Bearer $bearerForCtl"
            } else {
                android.util.Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing — mint will 401")
            }
            val requestStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
            val networkMs = SystemClock.elapsedRealtime() - requestStart
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStart = SystemClock.elapsedRealtime()
            val result = apiClient.moshi.adapter(V10PublishedChannelResponse::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJsonLoad(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs = networkMs,
                parseMs = SystemClock.elapsedRealtime() - parseStart,
                sizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
                success = true
            )
            result
        }
    }

    suspend fun get247CategoriesFromRails(): Result<List<RailItem>> {
        val path = pathCategories247()
        return getRailsCategories(path)
    }

    fun getB2CAuthToken(): String = credentialsManager.getB2CToken()

    /** GET crew JSON from a tokenized CDN URL, with a cache-busting timestamp appended. */
    suspend fun getCdnMovieCrewByUrl(urlWithJttoken: String): Result<CdnMovieCrew> {
        return runCatching {
            // This keeps any existing query, so "a.json?t=x" becomes "a.json?t=x&_=<millis>". A
            // '?' anywhere in the string counts.
            val url = if (urlWithJttoken.contains("?")) {
                "$urlWithJttoken&_=${System.currentTimeMillis()}"
            } else {
                "$urlWithJttoken?_=${System.currentTimeMillis()}"
            }
            val headers = mutableMapOf("Cache-Control" to "no-cache")
            val requestStart = SystemClock.elapsedRealtime()
            // The priority and the last flag differ from the v11 calls.
            val response = apiClient.get(url, headers, RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - requestStart
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStart = SystemClock.elapsedRealtime()
            val result = apiClient.moshi.adapter(CdnMovieCrew::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJsonLoad(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs = networkMs,
                parseMs = SystemClock.elapsedRealtime() - parseStart,
                sizeBytes = response.body.toByteArray(Charsets.UTF_8).size,
                success = true
            )
            result
        }
    }

    suspend fun getCdnMovieDetail(tmdbId: String): Result<CdnMovieDetail> {
        return runCatching {
            // tmdbId is inserted as given, without trimming or URL encoding.
            val url = "${RAILS_BASE_URL}${RAILS_HASH_PATH}/U8X4TpgboF/$tmdbId.json"
            fetchCdnMovieDetailDebug(url, "tmdb_id:$tmdbId")
        }
    }
}
