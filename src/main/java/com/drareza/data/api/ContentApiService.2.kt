package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import app.catalog.StartupTracer
import app.playback.JsonCacheStore
import com.drareza.data.model.CdnMovieDetail
import com.drareza.data.model.RailsLiveCategoriesResponse
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.ApiResponse
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.net.URI
import org.json.JSONObject

class ContentApiService(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager,
    private val jsonCacheStore: JsonCacheStore
) {
    companion object {
        private const val TAG = "ContentApiService"

        private const val BRANCH_MOVIE_DETAILS = "U8X4TpgboF"
        private const val DEBUG_JSON_LOG_LIMIT = 3_500
        private val PLAY_SLOT_FIELDS = arrayOf(
            "slot_1_hls",
            "slot_2_hls",
            "slot_1_ts",
            "slot_2_ts",
            "pu1_hls",
            "pu2_hls",
            "pu1_ts",
            "pu2_ts"
        )
    }

    @Volatile
    private var baseUrl = ""

    // Reads the duration from the first present key; positive values are clamped to at least one second.
    private fun adultDurationSecs(ch: JSONObject): Int? {
        // duration_secs wins over duration_sec. A zero, negative or unparseable value falls
        // through to the next key. A fractional value such as "0.4" truncates to 0 and is then
        // raised to 1.
        for (key in listOf("duration_secs", "duration_sec")) {
            if (!ch.has(key) || ch.isNull(key)) continue
            when (val v = ch.opt(key)) {
                is Number -> {
                    val d = v.toDouble()
                    if (d > 0.0) return d.toInt().coerceAtLeast(1)
                }
                is String -> {
                    val d = v.trim().toDoubleOrNull()
                    if (d != null && d > 0.0) return d.toInt().coerceAtLeast(1)
                }
            }
        }
        return null
    }

    private fun authHeaders(): Map<String, String> {
        val token = requireToken()
        return mapOf("Authorization" to token)
    }

    private suspend inline fun <reified T> b2cGetAs(url: String, headers: Map<String, String>): T {

        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val adapter = apiClient.moshi.adapter(T::class.java)
        // A body that parses to null throws NullPointerException here rather than ApiException.
        return adapter.fromJson(response.body)!!
    }

    private suspend fun cdnGet(url: String, headers: Map<String, String> = emptyMap()): ApiResponse =
        apiClient.get(url, headers, RequestPriority.CATALOG, true)

    private suspend inline fun <reified T> cdnGetAs(
        url: String,
        headers: Map<String, String> = emptyMap(),
        followRedirects: Boolean = true
    ): T {
        val response = apiClient.get(url, headers, RequestPriority.CATALOG, followRedirects)
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        val adapter = apiClient.moshi.adapter(T::class.java)
        return adapter.fromJson(response.body)!!
    }

    private fun compactForLog(raw: String): String {
        // Redaction runs before whitespace is collapsed and the text is cut to 3,500 characters.
        // The truncated marker is appended beyond that limit.
        val compact = redactPlaybackJson(raw).replace(Regex("\\s+"), " ").trim()
        return if (compact.length > DEBUG_JSON_LOG_LIMIT) {
            compact.take(DEBUG_JSON_LOG_LIMIT) + "...<truncated>"
        } else compact
    }

    /**
     * Path and query are dropped. The port appears only when it is explicit, because URI reports
     * -1 otherwise.
     */
    private fun extractBaseUrl(fullUrl: String): String {
        return try {
            val uri = URI(fullUrl)
            val port = if (uri.port > 0) ":${uri.port}" else ""
            "${uri.scheme}://${uri.host}$port/"
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse URL: $fullUrl", e)
            // Fallback: keep everything before "/play/" plus its leading slash
            val pathStart = fullUrl.indexOf("/play/")
            if (pathStart > 0) fullUrl.substring(0, pathStart + 1)
            else error("Cannot extract base URL from: $fullUrl")
        }
    }

    private suspend fun fetchCdnMovieDetailDebug(url: String, slotLabel: String): CdnMovieDetail {
        val response = apiClient.get(url, emptyMap())
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        val adapter = apiClient.moshi.adapter(CdnMovieDetail::class.java)
        val detail = adapter.fromJson(response.body) ?: throw ApiException(response.statusCode, "Failed to parse response")

        // The body is parsed a second time as raw JSON so the pu1, pu2 and play_url keys can fill
        // gaps. Typed fields always take precedence, and a parse failure here only means no
        // fallbacks.
        val root = runCatching { JSONObject(response.body) }.getOrNull()

        // Android's optString can return the literal text "null" for a JSON null, so that text is
        // treated as absent.
        val fallbackPu1 = root?.optString("pu1")?.takeIf { it.isNotBlank() && it != "null" }
        val fallbackPu2 = root?.optString("pu2")?.takeIf { it.isNotBlank() && it != "null" }
        val fallbackPlayUrl = root?.optString("play_url")?.takeIf { it.isNotBlank() && it != "null" }

        return detail.copy(
            playUrl = detail.playUrl ?: fallbackPlayUrl,
            playUrlOsp1 = detail.playUrlOsp1 ?: fallbackPu1,
            playUrlOsp2 = detail.playUrlOsp2 ?: fallbackPu2
        )
    }

    /**
     * Negative input is shown as "0 secs". For example, 3725 gives 1 hr, (3725 % 3600) / 60 = 2
     * min and 5 s, so "1 hr 2 min 5 secs"; 125 gives "2 min 5 secs".
     */
    private fun formatAdultPlayTime(totalSec: Int): String {
        val safeSec = if (totalSec < 0) 0 else totalSec
        val hours = safeSec / 3600
        val minutes = safeSec % 3600 / 60
        val seconds = safeSec % 60
        val secLabel = if (seconds == 1) "sec" else "secs"
        return when {
            hours > 0 -> "$hours ${if (hours == 1) "hr" else "hrs"} $minutes min $seconds $secLabel"
            minutes > 0 -> "$minutes min $seconds $secLabel"
            else -> "$seconds $secLabel"
        }
    }

    /**
     * Every failure, including network errors, is returned inside the Result instead of being
     * thrown. A missing content list becomes an empty list.
     */
    private suspend fun getRailsCategories(path: String) =
        runCatching {
            val url = RAILS_BASE_URL + path
            Log.i(TAG, "Fetching Rails categories: $url")
            val start = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, emptyMap(), RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - start
            if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            val parseStart = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(RailsLiveCategoriesResponse::class.java)
            val body = adapter.fromJson(response.body) ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJsonLoad(
                name = apiClient.jsonFilenameForLog(url),
                source = apiClient.jsonSourceForLog(url),
                networkMs = networkMs,
                parseMs = SystemClock.elapsedRealtime() - parseStart,
                sizeBytes = response.body.toByteArray().size,
                captureSample = true
            )
            body.content ?: emptyList()
        }

    private fun headerValue(headers: Map<String, List<String>>, name: String): String? {
        // The first key matching case-insensitively wins. Its values are joined with "|", and null
        // is returned when no key matches.
        return headers.entries
            .firstOrNull { it.key.equals(name, ignoreCase = true) }
            ?.value
            ?.joinToString("|")
    }

    /**
     * Only true, a number whose integer part is 1, "true" in any case, or "1" count as truthy. A
     * missing key or any other value gives false.
     */
    private fun jsonTruthy(obj: JSONObject, key: String): Boolean {
        if (!obj.has(key)) return false
        return when (val v = obj.opt(key)) {
            true -> true
            is Boolean -> v
            is Number -> v.toInt() == 1
            is String -> v.equals("true", ignoreCase = true) || v == "1"
            else -> false
        }
    }

    private fun liveHashPath(): String {
        return "/v10/55/0e/84/00/e2/9b/41/d4/a7/16"
    }

    // Adds an http scheme when none is given and makes sure the URL ends with a slash.
    private fun normalizeUrl(url: String): String {
        var normalized = url.trim()
        if (!normalized.startsWith("http://") && !normalized.startsWith("https://")) {
            normalized = "http://$normalized"
        }
        return if (!normalized.endsWith("/")) "$normalized/" else normalized
    }
}
