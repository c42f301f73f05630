package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import com.drareza.data.model.SportEventPlayResponse
import com.drareza.data.model.V10PublishedChannelResponse
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import config.ApiEndpoints
import diagnostics.JsonFetchLog
import java.net.URLEncoder
import java.util.TimeZone

class ContentApiService(private val apiClient: CronetApiClient, private val credentialsManager: CredentialsManager) {

    /** `GET /v10/sport-event/play?id=&tz=` with the device time zone. */
    suspend fun fetchSportEventPlay(apiId: String): Result<SportEventPlayResponse> = runCatching {
        // Whitespace-only ids fail the check below. Inside runCatching that failure is returned as
        // Result.failure and not thrown, so no request is made.
        val trimmed = apiId.trim()
        require(trimmed.isNotEmpty()) { "invalid api_id" }
        val id = URLEncoder.encode(trimmed, "UTF-8")
        // Zone ids contain '/', which is percent-encoded, e.g. "Europe/Paris" becomes
        // "Europe%2FParis".
        val tz = URLEncoder.encode(TimeZone.getDefault().id, "UTF-8")
        val apiUrl = ApiEndpoints.baseUrl().trimEnd('/') + "/v10/sport-event/play?id=" + id + "&tz=" + tz
        val headers = mutableMapOf("Cache-Control" to "no-cache, no-store, max-age=0", "Pragma" to "no-cache")
        val accessToken = credentialsManager.getAccessToken()
        // A blank token counts as missing. The request is still sent, just without an
        // Authorization header.
        if (accessToken != null && !accessToken.isBlank()) {
            headers["Authorization"] = "Bearer " + accessToken
        } else {
            Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing \u2014 mint will 401")
        }
        val priority = RequestPriority.AUTH
        // elapsedRealtime is monotonic, so the timings are unaffected by wall-clock changes.
        val start = SystemClock.elapsedRealtime()
        val response = apiClient.get(apiUrl, headers, priority, false)
        val networkMs = SystemClock.elapsedRealtime() - start
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        // Parse time is measured apart from network time so the log can report each one.
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi.adapter(SportEventPlayResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        // Only reached on success. Non-2xx and unparseable responses throw before anything is
        // logged.
        JsonFetchLog.logFetch(
            apiClient.jsonFilenameForLog(apiUrl),
            apiClient.jsonSourceForLog(apiUrl),
            networkMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        parsed
    }

    /**
     * `GET /v10/sport-team/play?id=` — same play envelope as [fetchSportEventPlay].
     */
    suspend fun fetchSportTeamPlay(idTeam: String): Result<SportEventPlayResponse> = runCatching {
        val trimmed = idTeam.trim()
        require(trimmed.isNotEmpty()) { "invalid id_team" }
        val id = URLEncoder.encode(trimmed, "UTF-8")
        val apiUrl = ApiEndpoints.baseUrl().trimEnd('/') + "/v10/sport-team/play?id=" + id
        val headers = mutableMapOf("Cache-Control" to "no-cache, no-store, max-age=0", "Pragma" to "no-cache")
        val accessToken = credentialsManager.getAccessToken()
        if (accessToken != null && !accessToken.isBlank()) {
            headers["Authorization"] = "Bearer " + accessToken
        } else {
            Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing \u2014 mint will 401")
        }
        val priority = RequestPriority.AUTH
        val start = SystemClock.elapsedRealtime()
        val response = apiClient.get(apiUrl, headers, priority, false)
        val networkMs = SystemClock.elapsedRealtime() - start
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi.adapter(SportEventPlayResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        JsonFetchLog.logFetch(
            apiClient.jsonFilenameForLog(apiUrl),
            apiClient.jsonSourceForLog(apiUrl),
            networkMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        parsed
    }

    /** `GET /v10/channel?id=` */
    suspend fun fetchV10Channel(channelId: String): Result<V10PublishedChannelResponse> = runCatching {
        // Unlike the sport fetches, this id is neither trimmed nor checked, so an empty id is
        // still sent.
        val id = URLEncoder.encode(channelId, "UTF-8")
        // `_ts` is a cache-busting timestamp.
        val apiUrl = ApiEndpoints.baseUrl().trimEnd('/') + "/v10/channel?id=" + id + "&_ts=" + System.currentTimeMillis()
        val headers = mutableMapOf("Cache-Control" to "no-cache, no-store, max-age=0", "Pragma" to "no-cache")
        val accessToken = credentialsManager.getAccessToken()
        if (accessToken != null && !accessToken.isBlank()) {
            headers["Authorization"] = "Bearer " + accessToken
        } else {
            Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing \u2014 mint will 401")
        }
        val priority = RequestPriority.AUTH
        val start = SystemClock.elapsedRealtime()
        val response = apiClient.get(apiUrl, headers, priority, false)
        val networkMs = SystemClock.elapsedRealtime() - start
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi.adapter(V10PublishedChannelResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        JsonFetchLog.logFetch(
            apiClient.jsonFilenameForLog(apiUrl),
            apiClient.jsonSourceForLog(apiUrl),
            networkMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        parsed
    }

}
