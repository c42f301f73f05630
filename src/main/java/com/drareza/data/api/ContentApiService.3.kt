package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import com.drareza.data.model.B2CAuthErrorResponse
import com.drareza.data.model.B2CAuthResponse
import com.drareza.data.model.B2CLiveContentResponse
import com.drareza.data.model.V10RootIndex
import com.drareza.data.model.V10RootIndexEntry
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.util.regex.Pattern
import metrics.AppMetrics
import org.json.JSONObject

private const val TAG = "ContentApiService"

class ContentApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager
) {

    /**
     * Volatile so a value set on one thread is seen by requests on others; it is joined to
     * "play/..." with no separator, so it must end with "/".
     */
    @Volatile
    private var baseUrl: String = ""

    // Each entry is a [url, long] array; "h", "m" and "s" also come numbered 1 to 10.
    private fun parseV10RootIndex(raw: String): V10RootIndex {
        val obj = JSONObject(raw)

        fun entry(key: String): V10RootIndexEntry? {
            val array = obj.optJSONArray(key) ?: return null
            // A missing key or a blank url drops the entry, and a missing second element becomes
            // 0.
            val url = array.optString(0).takeUnless { it.isBlank() } ?: return null
            return V10RootIndexEntry(url, array.optLong(1, 0L))
        }

        // Absent numbers are skipped, so the list may hold fewer than 10 entries with gaps closed
        // up.
        fun numbered(prefix: String): List<V10RootIndexEntry> =
            (1..10).mapNotNull { entry("$prefix$it") }

        return V10RootIndex(
            obj.optLong("e", 0L),
            numbered("h"),
            numbered("m"),
            numbered("s"),
            entry("l"),
            entry("s"),
            entry("f"),
        )
    }

    private fun pathCategories247(): String =
        "${liveHashPath()}/3WH74Y3GMJ/categories_247_live.json"

    private fun pathCategoriesLive(): String =
        "${liveHashPath()}/0YiKiBQVKX/categories_channels_live.json"

    private fun pathCategoriesSports(): String =
        "${liveHashPath()}/0x270kal6Q/categories_sports_live.json"

    // ──────────────────────────────────────────────────────────────────────
    // Redaction
    // ──────────────────────────────────────────────────────────────────────

    private fun redactPlaybackJson(raw: String): String {
        // Keeps the link id and any extension but masks the segment after the id, so
        // "/play/link/42/abc.m3u8" becomes "/play/link/42/<token>.m3u8".
        return Regex("""/play/link/([^/]+)/([^"'/?.]+)(\.[A-Za-z0-9]+)?""").replace(raw) { m ->
            val id = m.groupValues[1]
            val ext = m.groupValues[3]
            "/play/link/$id/<token>$ext"
        }.let { Pattern.compile("""(osp[12]_token=)[^"&]+""").matcher(it).replaceAll("$1<token>") }
    }

    // ──────────────────────────────────────────────────────────────────────
    // Guards
    // ──────────────────────────────────────────────────────────────────────

    private fun requireBaseUrl() {
        if (baseUrl.isEmpty()) {
            Log.e(TAG, "Base URL not set. User may not be logged in. Call setBaseUrl() first.")
            throw IllegalStateException("Base URL not set. User may not be logged in. Call setBaseUrl() first.")
        }
    }

    private fun requireToken(): String =
        credentialsManager.getB2CToken()
            ?: throw IllegalStateException("Not authenticated. Call authenticateB2C first.")

    private suspend fun rootIndexedUrl(
        pageUrl: String,
        pick: (V10RootIndex) -> List<V10RootIndexEntry>?
    ): String {
        // Trimming avoids a double slash when pageUrl starts with "/".
        var url = "${RAILS_BASE_URL.trimEnd('/')}$pageUrl"
        // A failed root index fetch is ignored and the default url is kept.
        val rootIndex = fetchV10RootIndex().getOrNull()
        // Only the first picked entry is used; an empty or null pick keeps the default.
        rootIndex?.let { pick(it) }?.firstOrNull()?.url?.let { url = it }
        return url
    }

    /**
     * Reified so T::class.java can select the Moshi adapter at runtime.
     */
    private suspend inline fun <reified T : Any> searchApiPlayGetAs(path: String): T {
        val url = path
        val headers = mutableMapOf(
            "Cache-Control" to "no-cache, no-store, max-age=0",
            "Pragma" to "no-cache",
        )
        val a1 = credentialsManager.getAccessToken()
        // The request is still sent without Authorization.
        if (!a1.isNullOrBlank()) {
            headers["Authorization"] = "Bearer $a1"
        } else {
            Log.w(TAG, "searchApiPlayGetAs: a1 missing — mint will 401")
        }
        var rt0 = android.os.SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val dlMs = android.os.SystemClock.elapsedRealtime() - rt0
        if (response.isSuccessful) {
            // The timer restarts so the parse time excludes the download.
            rt0 = android.os.SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(T::class.java)
            // A null parse fails even though the status was successful.
            val parsed = adapter.fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            AppMetrics.logFetchJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                dlMs,
                android.os.SystemClock.elapsedRealtime() - rt0,
                response.body.toByteArray().size,
                true
            )
            return parsed
        } else {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
    }

    /**
     * Authenticate with B2C account credentials and store the resulting token.
     * POST {baseUrl}play/b2c/v1/auth with JSON body { username, password }.
     * Fails with [SubscriptionException] on 403 (subscription not active).
     */
    suspend fun authenticateB2C(username: String, password: String): Result<B2CAuthResponse> {
        return runCatching {
            requireBaseUrl()
            val url = "${baseUrl}play/b2c/v1/auth"
            val body = JSONObject().put("username", username).put("password", password).toString()

            val response = apiClient.post(
                url = url,
                body = body,
                headers = mapOf("Content-Type" to "application/json")
            )

            // Checked before isSuccessful so a 403 becomes a SubscriptionException rather than a
            // generic ApiException.
            if (response.statusCode == 403) {
                // An unreadable error body falls back to the default message.
                val message = try {
                    apiClient.moshi.adapter(B2CAuthErrorResponse::class.java)
                        .fromJson(response.body)?.errors?.message ?: "Subscription not active"
                } catch (_: Exception) {
                    "Subscription not active"
                }
                throw SubscriptionException(message)
            }

            if (response.isSuccessful) {
                val authAdapter = apiClient.moshi.adapter(B2CAuthResponse::class.java)
                val authResponse = authAdapter.fromJson(response.body)
                    ?: throw ApiException(response.statusCode, "Failed to parse B2C auth response")

                // The token is stored only after a successful parse.
                credentialsManager.saveB2CToken(authResponse.authToken)
                Log.i(TAG, "B2C Auth successful, token stored. Expiry: ${authResponse.expiry}")
                authResponse
            } else {
                throw ApiException(response.statusCode, "B2C Auth failed: ${response.statusCode}")
            }
        }
    }

    /**
     * Discover and store the stream base URL from the first content's .m3u8 link.
     * Required before building playable stream URLs.
     *
     * Priority: cached stream base URL → content list (first .m3u8 or .ts link).
     */
    suspend fun discoverStreamBaseUrl(): Result<String> {
        return runCatching {
            // Runs before the cache check, so even a cached result needs the base URL set.
            requireBaseUrl()

            // Return cached stream base URL if available
            val cached = credentialsManager.getStreamBaseUrl()
            if (cached != null) {
                return@runCatching cached
            }

            // Extract from first content's m3u8 or .ts link.
            val url = "${baseUrl}play/b2c/v1/content/live?per_page=1"
            val headers = authHeaders()
            val client = apiClient
            val rt0 = SystemClock.elapsedRealtime()
            val response = client.get(url, headers, RequestPriority.AUTH, false)
            val dlMs = SystemClock.elapsedRealtime() - rt0
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStart = SystemClock.elapsedRealtime()
            val resp = client.moshi.adapter(B2CLiveContentResponse::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            AppMetrics.logFetchJson(
                client.jsonFilenameForLog(url),
                client.jsonSourceForLog(url),
                dlMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray().size,
                true
            )

            var contentUrl: String? = null

            // m3u8 is preferred; the ts link is used only when the first item has no m3u8.
            resp.content.firstOrNull()?.links?.m3u8?.let {
                contentUrl = it
            }
            if (contentUrl == null) {
                resp.content.firstOrNull()?.links?.ts?.let {
                    contentUrl = it
                }
            }

            val rawUrl = contentUrl
                ?: throw IllegalStateException("No content available to extract stream URL")

            val extractedBase = extractBaseUrl(rawUrl)
            credentialsManager.saveStreamBaseUrl(extractedBase)
            Log.i(TAG, "Stream base URL discovered and stored: $extractedBase")
            extractedBase
        }
    }

}
