/*
 * Talks to the saves backend. It builds request URLs from a remote-config base plus identity
 * fields read from CredentialsManager, fetches lists and the sync summary by GET, and sends
 * mutations by POST through CronetApiClient. Each response is parsed with Moshi, and fetch time,
 * parse time and body size are reported to StartupTracer. A non-success HTTP status, an
 * unparseable body or, for the GETs, a false success flag becomes an ApiException. Credentials are
 * read again for each request.
 */
package com.drareza.data.api

import android.net.Uri
import android.os.SystemClock
import android.util.Log
import app.catalog.StartupTracer
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority

class SavesApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    /**
     * account_number is always present, as an empty string when none is stored. Optional fields
     * are added only when they are non-blank. buildMap keeps insertion order, so the query
     * parameter order is stable.
     */
    private fun authFields(profileAccountNumber: String): Map<String, String> = buildMap {
        put("account_number", normalizeAccountNumber(credentialsManager.accountNumber ?: ""))
        put("profile_account_number", profileAccountNumber)
        credentialsManager.deviceKey?.takeIf { value -> value.isNotBlank() }?.let { value -> put("device_key", value) }
        credentialsManager.deviceDrmId?.takeIf { value -> value.isNotBlank() }?.let { value -> put("device_drm_id", value) }
        put("app_version", "10.0.0280 Teal Drift")
        credentialsManager.b2CToken?.takeIf { value -> value.isNotBlank() }?.let { value -> put("b2c_auth_token", value) }
    }

    private fun baseUrl(): String {
        // A blank configured base falls back to the built-in default.
        val root = RemoteConfigHolder.config.savesApi.base.ifBlank { "https://api.backend.example/save/v10/" }
        // Forces a trailing slash so that appending an endpoint gives exactly one separator, for
        // example "…/v10" becomes "…/v10/".
        return if (root.endsWith("/")) root else "$root/"
    }

    private fun urlWithQuery(endpoint: String, profileAccountNumber: String, sync: Boolean = false): String {
        val uri = Uri.parse(baseUrl() + endpoint).buildUpon()
        authFields(profileAccountNumber).forEach { (key, value) -> uri.appendQueryParameter(key, value) }
        if (sync) uri.appendQueryParameter("sync", "1")
        // The current time in milliseconds is added to every call, so two requests never produce
        // the same URL string.
        uri.appendQueryParameter("_ts", System.currentTimeMillis().toString())
        return uri.build().toString()
    }

    suspend fun getList(profileAccountNumber: String, path: String, sync: Boolean = false): SavesListResponse {
        // "/watch/" becomes "watch/list", and "watch/list/" becomes "watch/list".
        val normalizedPath = path.trim('/').let { if (it.endsWith("/list")) it else "$it/list" }
        val url = urlWithQuery(normalizedPath, profileAccountNumber, sync)
        val startedAt = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, emptyMap(), RequestPriority.CATALOG, false)
        val fetchMs = SystemClock.elapsedRealtime() - startedAt
        // The status is checked before parsing, so an error body is never handed to Moshi.
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        val parseStartedAt = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi.adapter(SavesListResponse::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        // Report fetch time, parse time and payload size of the JSON load.
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            response.body.toByteArray(Charsets.UTF_8).size,
            true
        )
        // A parsed body with success false still fails. The server's error text is preferred,
        // otherwise the path is named.
        if (!parsed.success) throw ApiException(400, parsed.error ?: "saves list failed: $normalizedPath")
        // Version 0 passes as well as ITEMS_SCHEMA_VERSION. A value such as 2 is logged and
        // rejected.
        if (parsed.itemsSchemaVersion != 0 && parsed.itemsSchemaVersion != ITEMS_SCHEMA_VERSION) {
            Log.e(TAG, "Unsupported items_schema_version=${parsed.itemsSchemaVersion} for $normalizedPath")
            throw ApiException(400, "Unsupported items_schema_version: ${parsed.itemsSchemaVersion}")
        }
        return parsed
    }

    suspend fun getSyncSummary(profileAccountNumber: String): ProfileSyncSummaryResponse {
        val url = urlWithQuery("profile/sync/summary", profileAccountNumber)
        val startedAt = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, emptyMap(), RequestPriority.CATALOG, false)
        val fetchMs = SystemClock.elapsedRealtime() - startedAt
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        val parseStartedAt = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi.adapter(ProfileSyncSummaryResponse::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            response.body.toByteArray(Charsets.UTF_8).size,
            true
        )
        // Same success-flag rule as getList, with no schema check.
        if (!parsed.success) throw ApiException(400, parsed.error ?: "profile sync summary failed")
        return parsed
    }

    @Throws(ApiException::class)
    suspend fun post(profileAccountNumber: String, path: String, extraData: Map<String, Any> = emptyMap()): SavesMutationResponse {
        val normalizedPath = path.trim('/')
        val payload = mutableMapOf<String, Any>()
        payload.putAll(authFields(profileAccountNumber))
        // extraData is added after the identity fields, so a key present in both takes the
        // extraData value.
        payload.putAll(extraData)
        // Unlike the GETs, the fields go in the JSON body, with no query string, timestamp or
        // "/list" suffix.
        val url = baseUrl() + normalizedPath
        val startedAt = SystemClock.elapsedRealtime()
        // This call uses a 15-second timeout and AUTH priority, where the GETs use CATALOG.
        val response = apiClient.post(
            url,
            apiClient.serializeBody(payload),
            emptyMap(),
            15_000L,
            RequestPriority.AUTH
        )
        val fetchMs = SystemClock.elapsedRealtime() - startedAt
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        val parseStartedAt = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi.adapter(SavesMutationResponse::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            response.body.toByteArray(Charsets.UTF_8).size,
            true
        )
        // The response is returned whatever its success flag says; callers read it themselves.
        return parsed
    }

    /**
     * "ab-12-cd" becomes "AB12CD".
     */
    fun normalizeAccountNumber(account: String): String = account.uppercase().replace("-", "")

    companion object {
        private const val TAG = "SavesApiService"
        // The only items schema version getList accepts besides 0.
        const val ITEMS_SCHEMA_VERSION = 1
    }
}
