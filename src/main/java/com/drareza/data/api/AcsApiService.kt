/*
 * Sends configuration, heartbeat, log, crash and stream-error requests to an ACS REST API under a
 * fixed path, authenticating with a bearer token read from CredentialsManager on every call. Each
 * public method serializes its request with the client's Moshi instance and hands it to one of two
 * fallback helpers. When the credentials ask to skip DNS and an IP is stored, a helper first sends
 * the request to the base URL with its host swapped for that IP, carrying the real host name in a
 * Host header. A failure or non-success status there triggers a second attempt against the normal
 * URL. POST bodies are enriched with identity fields before either attempt.
 */
package com.drareza.data.api

import android.util.Log
import com.drareza.data.model.AcsConfigResponse
import com.drareza.data.model.AcsCrashRequest
import com.drareza.data.model.AcsHeartbeatRequest
import com.drareza.data.model.AcsHeartbeatResponse
import com.drareza.data.model.AcsLogsRequest
import com.drareza.data.model.AcsLogsResponse
import com.drareza.data.model.AcsStreamErrorReport
import com.drareza.data.model.AcsStreamErrorResponse
import com.drareza.data.model.StreamErrorUploadResult
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.ApiResponse
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.net.URL
import java.net.URLEncoder

/**
 * Holds no mutable state of its own; token, URL, IP and identity values are read from the
 * credentials manager afresh on each request.
 */
class AcsApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {
    companion object {
        private const val API_PATH = "/wp-json/acs_api/v1"
        private const val TAG = "AcsApiService"
    }

    /**
     * Only the Authorization header is always set; if originalDomain cannot be parsed as a URL the
     * Host header is silently omitted.
     */
    private fun buildAuthHeaders(
        token: String,
        baseUrl: String,
        originalDomain: String?
    ): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        headers["Authorization"] = "Bearer $token"

        if (originalDomain != null) {
            try {
                val domainHost = URL(originalDomain).host
                headers["Host"] = domainHost
            } catch (_: Exception) {}
        }

        return headers
    }

    /**
     * Query pairs are URL-encoded and joined in map order, e.g. device_key to "k 1" yields
     * ...?device_key=k+1.
     */
    private fun buildUrl(
        baseUrl: String,
        endpoint: String,
        query: Map<String, String>
    ): String {
        // Trailing slashes are stripped so the path, which starts with a slash, never produces a
        // double slash.
        val cleanBase = baseUrl.trimEnd('/')
        val endpointPath = "$API_PATH$endpoint"
        if (query.isEmpty()) return cleanBase + endpointPath
        return (
            cleanBase + endpointPath + "?" +
                query.entries.joinToString("&") { (key, value) ->
                    "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
                }
            )
    }

    // Adds the device key, account number and e-mail to a JSON object body unless already present.
    private fun withIdentity(body: String?): String? {
        // GET requests never reach this, and a null or blank body passes through untouched.
        if (body.isNullOrBlank()) return body
        return try {
            // The body is parsed as an untyped map, so a JSON array or other non-object makes
            // Moshi throw and the catch returns the original body; Moshi reads untyped numbers as
            // Double, so re-serialized numbers take that form.
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java
            )
            val adapter: JsonAdapter<Map<String, Any?>> = apiClient.moshi.adapter(type)
            val map = adapter.fromJson(body)?.toMutableMap() ?: return body

            // Values already in the body win, and blank credential values are skipped, so a
            // missing key is never replaced with an empty string.
            credentialsManager.getDeviceKey()
                ?.takeIf { it.isNotBlank() }
                ?.let { key ->
                    if (!map.containsKey("device_key")) map["device_key"] = key
                }

            credentialsManager.getAccountNumber()
                ?.takeIf { it.isNotBlank() }
                ?.let { account ->
                    if (!map.containsKey("account_number")) map["account_number"] = account
                }

            credentialsManager.getEmail()
                ?.takeIf { it.isNotBlank() }
                ?.let { email ->
                    if (!map.containsKey("email")) map["email"] = email
                }

            adapter.toJson(map)
        } catch (e: Exception) {
            e.message
            // Any parse or serialization failure sends the caller's body unchanged rather than
            // dropping the request.
            body
        }
    }

    /**
     * A blank body counts as absent, and runCatching turns an unparsable body into a null response
     * while keeping the status and raw text.
     */
    private fun toStreamErrorUploadResult(
        response: ApiResponse,
        adapter: JsonAdapter<AcsStreamErrorResponse>
    ): StreamErrorUploadResult {
        val body = response.body?.takeIf { it.isNotBlank() }
        return StreamErrorUploadResult(
            httpStatus = response.statusCode,
            rawBody = body,
            response = body?.let { raw ->
                runCatching { adapter.fromJson(raw) }.getOrNull()
            }
        )
    }

    /**
     * The handler runs on the direct route only for a successful response, but on the normal route
     * it receives every response, so it must handle error statuses itself. An exception from the
     * handler on the direct route, such as a parse error, is caught and causes a second request on
     * the normal route; exceptions on the normal route yield null.
     */
    private suspend fun <T> requestWithFallback(
        endpoint: String,
        method: String,
        body: String?,
        query: Map<String, String>,
        priority: RequestPriority = RequestPriority.TELEMETRY,
        handler: (ApiResponse) -> T?
    ): T? {
        val token = credentialsManager.getEffectiveAcsToken()
        val baseUrl = credentialsManager.getEffectiveAcsUrl()
        val ipAddress = credentialsManager.getAcsIp()
        val useDirectAccess = credentialsManager.shouldSkipDns()
        // Identity enrichment applies only to non-GET requests.
        val requestBody = when {
            method == "GET" -> body
            else -> withIdentity(body)
        }

        // Try the direct IP route first; on failure fall back to the regular host.
        if (useDirectAccess && !ipAddress.isNullOrEmpty()) {
            try {
                val originalDomain = baseUrl
                val originalHost = URL(baseUrl).host
                val directUrl = baseUrl.replace(originalHost, ipAddress)
                val fullUrl = buildUrl(directUrl, endpoint, query)
                // The untouched base URL is passed as originalDomain so the Host header names the
                // real site while the connection goes to the IP.
                val headers = buildAuthHeaders(token, directUrl, originalDomain)

                val response = if (method == "GET") {
                    apiClient.get(fullUrl, headers, priority)
                } else {
                    apiClient.post(fullUrl, requestBody ?: "", headers, priority = priority)
                }

                // A non-success status skips the handler and falls through to the normal route
                // below.
                if (response.isSuccessful) {
                    return handler(response)
                }
                response.statusCode
            } catch (_: Exception) {}
        }

        // The normal route sends no Host override, because the URL already carries the host name.
        return try {
            val fullUrl = buildUrl(baseUrl, endpoint, query)
            val headers = buildAuthHeaders(token, baseUrl, null)

            val response = if (method == "GET") {
                apiClient.get(fullUrl, headers, priority)
            } else {
                apiClient.post(fullUrl, requestBody ?: "", headers, priority = priority)
            }

            handler(response)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Follows the same two-route shape as requestWithFallback but with a fixed endpoint and
     * HIGHEST priority, and always returns a result object. Only ApiException is caught on the
     * normal route; any other exception propagates to uploadStreamErrorReport, which maps it the
     * same way.
     */
    private suspend fun postStreamErrorWithFallback(requestBody: String): StreamErrorUploadResult {
        val token = credentialsManager.getEffectiveAcsToken()
        val baseUrl = credentialsManager.getEffectiveAcsUrl()
        val ipAddress = credentialsManager.getAcsIp()
        val useDirectAccess = credentialsManager.shouldSkipDns()
        // withIdentity returns null only for null input, so the elvis branch is reached only if
        // that changes.
        val body = withIdentity(requestBody) ?: requestBody
        val adapter = apiClient.moshi.adapter(AcsStreamErrorResponse::class.java)

        if (useDirectAccess && !ipAddress.isNullOrEmpty()) {
            try {
                val originalDomain = baseUrl
                val originalHost = URL(baseUrl).host
                val directUrl = baseUrl.replace(originalHost, ipAddress)
                val fullUrl = buildUrl(directUrl, "/stream_errors", emptyMap())
                val headers = buildAuthHeaders(token, directUrl, originalDomain)
                val response = apiClient.post(
                    url = fullUrl,
                    body = body,
                    headers = headers,
                    priority = RequestPriority.HIGHEST
                )
                if (response.isSuccessful) {
                    return toStreamErrorUploadResult(response, adapter)
                }
                response.statusCode
            } catch (_: Exception) {}
        }

        return try {
            val fullUrl = buildUrl(baseUrl, "/stream_errors", emptyMap())
            val headers = buildAuthHeaders(token, baseUrl, null)
            toStreamErrorUploadResult(
                apiClient.post(
                    url = fullUrl,
                    body = body,
                    headers = headers,
                    priority = RequestPriority.HIGHEST
                ),
                adapter
            )
        } catch (e: ApiException) {
            // Status 0 marks that no HTTP response was obtained, with the exception message kept
            // for the caller.
            StreamErrorUploadResult(
                httpStatus = 0,
                rawBody = null,
                response = null,
                errorMessage = e.message
            )
        }
    }

    /**
     * Returns null when ACS is not configured, when the response is not successful, or when any
     * request or parse step throws. A missing device key is sent as an empty device_key value.
     */
    suspend fun getConfig(): AcsConfigResponse? {
        if (!credentialsManager.isAcsConfigured()) return null

        val deviceKey = credentialsManager.getDeviceKey() ?: ""
        return requestWithFallback(
            endpoint = "/config",
            method = "GET",
            body = null,
            query = mapOf("device_key" to deviceKey),
            handler = { response ->
                if (response.isSuccessful) {
                    apiClient.moshi.adapter(AcsConfigResponse::class.java).fromJson(response.body)
                } else {
                    response.statusCode
                    null
                }
            }
        )
    }

    /**
     * The heartbeat body is enriched with identity fields before posting; a null result covers
     * both a missing configuration and any request failure.
     */
    suspend fun sendHeartbeat(request: AcsHeartbeatRequest): AcsHeartbeatResponse? {
        if (!credentialsManager.isAcsConfigured()) return null

        val body = apiClient.moshi
            .adapter(AcsHeartbeatRequest::class.java)
            .toJson(request)

        return requestWithFallback(
            endpoint = "/heartbeat",
            method = "POST",
            body = body,
            query = emptyMap(),
            handler = { response ->
                if (response.isSuccessful) {
                    apiClient.moshi
                        .adapter(AcsHeartbeatResponse::class.java)
                        .fromJson(response.body)
                } else {
                    response.statusCode
                    null
                }
            }
        )
    }

    /**
     * Crash reports share the /logs endpoint with uploadLogs and are answered with the same
     * response type.
     */
    suspend fun uploadCrashReport(request: AcsCrashRequest): AcsLogsResponse? {
        if (!credentialsManager.isAcsConfigured()) return null

        val body = apiClient.moshi
            .adapter(AcsCrashRequest::class.java)
            .toJson(request)

        return requestWithFallback(
            endpoint = "/logs",
            method = "POST",
            body = body,
            query = emptyMap(),
            handler = { response ->
                if (response.isSuccessful) {
                    apiClient.moshi
                        .adapter(AcsLogsResponse::class.java)
                        .fromJson(response.body)
                } else {
                    response.statusCode
                    null
                }
            }
        )
    }

    /**
     * Returns the parsed logs response on success and null on unconfigured credentials, error
     * status or exception.
     */
    suspend fun uploadLogs(request: AcsLogsRequest): AcsLogsResponse? {
        if (!credentialsManager.isAcsConfigured()) return null

        val body = apiClient.moshi
            .adapter(AcsLogsRequest::class.java)
            .toJson(request)

        return requestWithFallback(
            endpoint = "/logs",
            method = "POST",
            body = body,
            query = emptyMap(),
            handler = { response ->
                if (response.isSuccessful) {
                    apiClient.moshi
                        .adapter(AcsLogsResponse::class.java)
                        .fromJson(response.body)
                } else {
                    response.statusCode
                    null
                }
            }
        )
    }

    /**
     * Posts to /stream_errors at TELEMETRY priority and returns only the parsed body, unlike
     * uploadStreamErrorReport, which uses HIGHEST priority and returns status and raw body too.
     */
    suspend fun uploadStreamError(request: AcsCrashRequest): AcsLogsResponse? {
        if (!credentialsManager.isAcsConfigured()) return null

        val body = apiClient.moshi
            .adapter(AcsCrashRequest::class.java)
            .toJson(request)

        return requestWithFallback(
            endpoint = "/stream_errors",
            method = "POST",
            body = body,
            query = emptyMap(),
            priority = RequestPriority.TELEMETRY,
            handler = { response ->
                if (response.isSuccessful) {
                    apiClient.moshi
                        .adapter(AcsLogsResponse::class.java)
                        .fromJson(response.body)
                } else {
                    response.statusCode
                    null
                }
            }
        )
    }

    /**
     * Runs without the isAcsConfigured check and never returns null; any exception not already
     * mapped is logged and reported as status 0 with its message.
     */
    suspend fun uploadStreamErrorReport(report: AcsStreamErrorReport): StreamErrorUploadResult {
        val body = apiClient.moshi
            .adapter(AcsStreamErrorReport::class.java)
            .toJson(report)

        return try {
            postStreamErrorWithFallback(body)
        } catch (e: Exception) {
            Log.w(TAG, "Stream error report exception", e)
            StreamErrorUploadResult(
                httpStatus = 0,
                rawBody = null,
                response = null,
                errorMessage = e.message
            )
        }
    }
}
