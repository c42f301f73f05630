package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import app.catalog.DeviceUtil
import app.catalog.StartupTracer
import app.playback.JsonCacheStore
import app.remoteconfig.PlayTemplateSelection
import app.remoteconfig.RemoteConfigHolder
import playtemplate.PlayTemplateBuilder
import com.drareza.data.model.AdultMaster
import com.drareza.data.model.B2CAuthErrorResponse
import com.drareza.data.model.B2CAuthResponse
import com.drareza.data.model.B2CCategoriesResponse
import com.drareza.data.model.B2CLiveContentResponse
import com.drareza.data.model.B2CSeriesContentResponse
import com.drareza.data.model.B2CSeriesDetailsResponse
import com.drareza.data.model.B2CUserInfoResponse
import com.drareza.data.model.B2CVodContentResponse
import com.drareza.data.model.B2CVodDetailsResponse
import com.drareza.data.model.CategoriesResponse
import com.drareza.data.model.Category
import com.drareza.data.model.CdnMovieCrew
import com.drareza.data.model.CdnMovieDetail
import com.drareza.data.model.CdnPersonDetail
import com.drareza.data.model.CdnSeriesDetail
import com.drareza.data.model.Live247Master
import com.drareza.data.model.LiveContentResponse
import com.drareza.data.model.LiveTvMaster
import com.drareza.data.model.MappedCategory
import com.drareza.data.model.RailsChannel
import com.drareza.data.model.RailsChannelChunk
import com.drareza.data.model.RailsLiveCategoriesResponse
import com.drareza.data.model.RalraVikEventsFeed
import com.drareza.data.model.SeriesContentResponse
import com.drareza.data.model.SeriesInfo
import com.drareza.data.model.SeriesInfoResponse
import com.drareza.data.model.SportEventPlayResponse
import com.drareza.data.model.V10PublishedChannelResponse
import com.drareza.data.model.V10PublishedChannelsBatchResponse
import com.drareza.data.model.V10RootIndex
import com.drareza.data.model.V10RootIndexEntry
import com.drareza.data.model.V10VodPlayResponse
import com.drareza.data.model.VodContentResponse
import com.drareza.data.model.VodRailItemChunk
import com.drareza.data.model.VodRailManifestChunk
import com.drareza.data.model.VodStreamData
import com.drareza.data.model.VodStreamResponse
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.ApiException
import com.drareza.network.ApiResponse
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.net.URI
import java.net.URLEncoder
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Constructed with three collaborators and no setup beyond setBaseUrl. apiClient performs each
 * HTTP call and supplies the Moshi instance and the jsonFilenameForLog/jsonSourceForLog labels
 * passed to StartupTracer. credentialsManager holds three values: the B2C token read by
 * authHeaders, the bearer access token read by the v10/v11 play calls, and the cached stream base
 * URL. jsonCacheStore is written and evicted only by getChannelChunkByUrl. The internal
 * constructor keeps construction inside the module.
 */
class ContentApiService internal constructor(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager,
    private val jsonCacheStore: JsonCacheStore
) {

    /**
     * Members here need no instance. getChannelChunkByUrl calls the section checks as
     * ContentApiService.x. isLegacyLiveCatalogUrl and the two section checks are internal, so
     * other module code can apply the same rules.
     */
    companion object {
        private const val TAG = "ContentApiService"

        /**
         * Holds the same folder segment that getCdnMovieDetail writes literally into its URL, so
         * editing this constant alone does not move that request.
         */
        private const val BRANCH_MOVIE_DETAILS = "U8X4TpgboF"
        /**
         * Cap applied by compactForLog. Text longer than 3,500 characters is cut to exactly 3,500
         * and gets the 14-character marker "...<truncated>", so a logged line is at most 3,514
         * characters.
         */
        private const val DEBUG_JSON_LOG_LIMIT = 3_500
        /**
         * The eight per-channel URL keys, at least one of which a non-live section must fill.
         * getChannelChunkByUrl also reads these same keys by name when building play templates. A
         * key added here is therefore checked, but it is not turned into a template unless the
         * builder call is changed too.
         */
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

        /**
         * Callers either trimEnd('/') this value or append paths that already start with "/", such
         * as RAILS_HASH_PATH, liveHashPath() and the category paths. A trailing slash here would
         * give a double slash on the untrimmed concatenations.
         */
        val RAILS_BASE_URL =
            "https://catalog.example"

        // v10 Rails live-tv regions catalog.
        private const val V10_LIVE_TV_MASTER_PATH = "/v10/live_tv/live_tv_regions_and_categories.json"

        /**
         * These paths have no leading slash because they are appended directly to baseUrl, which
         * normalizeUrl makes end with "/". PATH_CONTENT_SERIES ends with "/" so getSeriesDetails
         * can append the raw series id.
         */
        private const val PATH_CONTENT_SERIES     = "play/b2c/v1/content/series/" // + id
        private const val PATH_USER_INFO          = "play/b2c/v1/user-info"
        private const val PATH_CATEGORIES_VOD     = "play/b2c/v1/categories/vod"

        private val RAILS_HASH_PATH get() = "/v11/77/11/c1/a5/00/e2/9b/41/d4/v1"

        // A channel has play slots when any of the slot fields holds a non-blank value.
        private fun channelJsonHasPlaySlots(ch: JSONObject): Boolean {
            // optString yields "" for a missing key, and isBlank also rejects whitespace-only
            // values. any() stops at the first filled field.
            return PLAY_SLOT_FIELDS.any { field -> !ch.optString(field).isBlank() }
        }

        internal fun isLegacyLiveCatalogUrl(url: String): Boolean {
            val lower = url.lowercase(Locale.ROOT)
            return (lower.contains("/live-tv-channels/") || lower.contains("/live_tv_channels/")) &&
                !lower.contains("/v10/live_tv/")
        }

        /**
         * Used for live, 24/7 and adult sections, which need no play slots. A missing or non-array
         * "channels" value and an empty array both count as no channels; element contents are not
         * inspected.
         */
        internal fun sectionJsonHasChannels(section: JSONObject): Boolean {
            val channels = section.optJSONArray("channels") ?: return false
            return channels.length() > 0
        }

        /**
         * Stricter check used for all other sections: at least one array element must be an object
         * with a filled slot field. Non-object elements are skipped, so [1, {}] returns false. A
         * missing array returns false at once.
         */
        internal fun sectionJsonHasPlaySlots(section: JSONObject): Boolean {
            val channels = section.optJSONArray("channels") ?: return false
            for (i in 0 until channels.length()) {
                val channel = channels.optJSONObject(i)
                if (channel != null && channelJsonHasPlaySlots(channel)) {
                    return true
                }
            }
            return false
        }

    }


    // Reads the duration from the first present key; positive values are clamped to at least one second.
    private fun adultDurationSecs(ch: JSONObject): Int? {
        // Keys are tried in order, duration_secs before duration_sec. A present key whose value is
        // zero, negative, unparsable or of another type does not stop the search; the loop moves
        // to the next key. Fractions are truncated toward zero before the clamp. Examples: 0.4
        // becomes 1, "90.7" becomes 90, and -5 is skipped.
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
        // Reached when neither key gives a positive number. getChannelChunkByUrl then has no
        // seconds value and no formatted duration from this source.
        return null

    }

    /**
     * requireToken throws IllegalStateException when no B2C token is stored. Each caller runs this
     * inside runCatching or try, so it surfaces as Result.failure. The token is sent as the whole
     * Authorization value with no "Bearer " prefix, unlike the v10/v11 play calls.
     */
    private fun authHeaders(): Map<String, String> {
        val token = requireToken()
        return mapOf("Authorization" to token)
    }

    /**
     * reified T makes T::class.java available to Moshi. Requests use AUTH priority and false for
     * the client's fourth argument, the one named cacheable in getVodRailItemsByUrl. A body that
     * parses to null fails through !! with NullPointerException rather than ApiException. Errors
     * are thrown, not wrapped in Result.
     */
    private suspend inline fun <reified T> b2cGetAs(url: String, headers: Map<String, String>): T {

        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val adapter = apiClient.moshi.adapter(T::class.java)
        return adapter.fromJson(response.body)!!
    }

    /**
     * Catalog-priority GET with true for the cacheable argument. It does not check the status, so
     * callers test isSuccessful themselves.
     */
    private suspend fun cdnGet(url: String, headers: Map<String, String> = emptyMap()): ApiResponse =
        apiClient.get(url, headers, RequestPriority.CATALOG, true)

    /**
     * followRedirects is passed in the client's fourth position, the same slot other calls fill as
     * cacheable. As in b2cGetAs, a non-success status throws ApiException and a null parse throws
     * through !!.
     */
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

    /**
     * Redaction runs first, on the full text, so each token pattern is matched whole before
     * truncation can cut it. Then every whitespace run, newlines included, becomes one space.
     * Example: a 5,000-character body is redacted and collapsed, and if it is still over the limit
     * the first 3,500 characters plus the marker are returned.
     */
    private fun compactForLog(raw: String): String {
        val compact = redactPlaybackJson(raw).replace(Regex("\\s+"), " ").trim()
        return if (compact.length > DEBUG_JSON_LOG_LIMIT) {
            compact.take(DEBUG_JSON_LOG_LIMIT) + "...<truncated>"
        } else compact
    }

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

    /**
     * Parses the body twice: Moshi builds the CdnMovieDetail model, then an org.json tree supplies
     * the raw pu1, pu2 and play_url values. The copy keeps every model value that is set and fills
     * only those of the three play fields that Moshi left null. The request passes only the URL
     * and headers, so priority and caching follow the client's defaults. A failed status or null
     * model throws ApiException, which the public callers' runCatching wraps.
     */
    private suspend fun fetchCdnMovieDetailDebug(url: String, slotLabel: String): CdnMovieDetail {
        val response = apiClient.get(url, emptyMap())
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        val adapter = apiClient.moshi.adapter(CdnMovieDetail::class.java)
        val detail = adapter.fromJson(response.body) ?: throw ApiException(response.statusCode, "Failed to parse response")

        // Because of runCatching, a body that org.json cannot read leaves root null. The fallbacks
        // are then all null instead of failing the call.
        val root = runCatching { JSONObject(response.body) }.getOrNull()

        // Android's optString renders a JSON null as the text "null", so that text is filtered out
        // along with blank and missing values.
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
     * Builds a label from whole seconds, treating negatives as 0. Minutes always use "min" and
     * hours switch to "hrs" above one. Seconds are singular only at exactly 1, and zero-valued
     * lower units are still printed. Examples: 3725 gives "1 hr 2 min 5 secs", 7200 gives "2 hrs 0
     * min 0 secs", 61 gives "1 min 1 sec", and -3 gives "0 secs".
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
     * Shared by the three rails category getters. The path is appended directly to RAILS_BASE_URL,
     * so it must start with "/". The request is catalog-priority and cacheable. Network time runs
     * from just before the call to its return, and parse time covers only the Moshi step. Any
     * exception, including a failed status or a null parse, becomes Result.failure.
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
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray().size,
                true
            )
            // A response with no content field succeeds with an empty list, so callers cannot tell
            // an empty catalog from a missing field.
            body.content ?: emptyList()
        }

    /**
     * HTTP header names are case-insensitive, so the first entry whose key matches in any case is
     * used. Multiple values are joined with "|", and null is returned when no key matches.
     */
    private fun headerValue(headers: Map<String, List<String>>, name: String): String? {
        return headers.entries
            .firstOrNull { it.key.equals(name, ignoreCase = true) }
            ?.value
            ?.joinToString("|")
    }

    /**
     * Accepts several truth encodings: Boolean true, any Number whose toInt() is 1, and the
     * strings "true" in any case or "1". toInt truncates, so 1.9 counts as true and 0.9 does not.
     * "yes", "0", JSON null and a missing key all give false.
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

    /**
     * Starts with "/" and has no trailing slash. It is the shared prefix of the three category
     * files and of the getRailsChannelChunk URLs.
     */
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



    // baseUrl: declared once, below; joined to "play/..." with no separator, so it
    // must end with "/".

    // Each entry is a [url, long] array; "h", "m" and "s" also come numbered 1 to 10.
    private fun parseV10RootIndex(raw: String): V10RootIndex {
        // JSONObject throws JSONException on invalid text, and fetchV10RootIndex's try turns that
        // into Result.failure. The constructor arguments are positional, so their order must match
        // V10RootIndex: the "e" long, the h, m and s lists, then the single l, s and f entries.
        val obj = JSONObject(raw)

        // Returns null when the key is missing, its value is not an array, or its first element is
        // blank. A missing second element defaults to 0.
        fun entry(key: String): V10RootIndexEntry? {
            val array = obj.optJSONArray(key) ?: return null
            val url = array.optString(0).takeUnless { it.isBlank() } ?: return null
            return V10RootIndexEntry(url, array.optLong(1, 0L))
        }

        // Scans prefix1 through prefix10 and drops absent keys without stopping, so keys h1 and h3
        // yield a two-entry list. h11 and above are never read.
        fun numbered(prefix: String): List<V10RootIndexEntry> =
            (1..10).mapNotNull { entry("$prefix$it") }

        // The bare "s" key and the numbered "s1" to "s10" keys are separate: the first becomes a
        // single entry, the others a list.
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

    /**
     * Read by get247CategoriesFromRails. Each of these three paths sits under liveHashPath() with
     * its own folder segment and is passed to getRailsCategories.
     */
    private fun pathCategories247(): String =
        "${liveHashPath()}/3WH74Y3GMJ/categories_247_live.json"

    /**
     * Read by getLiveCategoriesFromRails through getRailsCategories.
     */
    private fun pathCategoriesLive(): String =
        "${liveHashPath()}/0YiKiBQVKX/categories_channels_live.json"

    /**
     * Read by getSportCategoriesFromRails through getRailsCategories.
     */
    private fun pathCategoriesSports(): String =
        "${liveHashPath()}/0x270kal6Q/categories_sports_live.json"

    // ──────────────────────────────────────────────────────────────────────
    // Redaction
    // ──────────────────────────────────────────────────────────────────────

    private fun redactPlaybackJson(raw: String): String {
        // Two passes mask playback secrets before compactForLog logs the JSON. The regex replaces
        // the path segment after /play/link/<id>/ and keeps the id and any extension. The segment
        // pattern excludes quotes, "/", "?" and ".", so it stops before an extension or query; for
        // example, "/play/link/42/abcDEF.m3u8?x=1" becomes "/play/link/42/<token>.m3u8?x=1". The
        // Pattern pass rewrites osp1_token= or osp2_token= values up to a quote or "&", using $1
        // to keep the key; for example, "osp2_token=q9&a=1" becomes "osp2_token=<token>&a=1".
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
        // An empty string is the initial baseUrl and means it was never set. Each method that
        // builds a URL from baseUrl calls this first, inside its runCatching or try. An unset base
        // therefore becomes Result.failure with IllegalStateException instead of a request with no
        // host.
        if (baseUrl.isEmpty()) {
            Log.e(TAG, "Base URL not set. User may not be logged in. Call setBaseUrl() first.")
            throw IllegalStateException("Base URL not set. User may not be logged in. Call setBaseUrl() first.")
        }
    }

    /**
     * Only a null token is rejected here; any non-null string CredentialsManager returns is sent
     * unchanged.
     */
    private fun requireToken(): String =
        credentialsManager.getB2CToken()
            ?: throw IllegalStateException("Not authenticated. Call authenticateB2C first.")

    /**
     * Starts from the rails URL for pageUrl, which must begin with "/", then fetches the root
     * index and lets pick choose a list. The first entry's url, an absolute URL, replaces the
     * default. If the index fetch fails, pick returns null, or the list is empty, the default
     * stays, so a failure here never stops the caller. The root index is fetched again on each
     * call; nothing is cached here.
     */
    private suspend fun rootIndexedUrl(
        pageUrl: String,
        pick: (V10RootIndex) -> List<V10RootIndexEntry>?
    ): String {
        var url = "${RAILS_BASE_URL.trimEnd('/')}$pageUrl"
        val rootIndex = fetchV10RootIndex().getOrNull()
        rootIndex?.let { pick(it) }?.firstOrNull()?.url?.let { url = it }
        return url
    }

    /**
     * path is used as the complete URL. Unlike the Result-returning methods, this one throws
     * ApiException on a failed status or null parse, so callers must catch it. A missing access
     * token only logs a warning, and the request goes out without Authorization. rt0 is reused:
     * first for network time, then reset for parse time.
     */
    private suspend inline fun <reified T : Any> searchApiPlayGetAs(path: String): T {
        val url = path
        val headers = mutableMapOf(
            "Cache-Control" to "no-cache, no-store, max-age=0",
            "Pragma" to "no-cache",
        )
        val a1 = credentialsManager.getAccessToken()
        if (!a1.isNullOrBlank()) {
            headers["Authorization"] = "Bearer $a1"
        } else {
            Log.w(TAG, "searchApiPlayGetAs: a1 missing — mint will 401")
        }
        var rt0 = android.os.SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val dlMs = android.os.SystemClock.elapsedRealtime() - rt0
        if (response.isSuccessful) {
            rt0 = android.os.SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(T::class.java)
            val parsed = adapter.fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJson(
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
        // runCatching collects SubscriptionException, ApiException and the base-URL check into the
        // returned Result.
        return runCatching {
            requireBaseUrl()
            val url = "${baseUrl}play/b2c/v1/auth"
            // JSONObject builds the body, so quotes or backslashes in the credentials are escaped
            // as JSON.
            val body = JSONObject().put("username", username).put("password", password).toString()

            val response = apiClient.post(
                url = url,
                body = body,
                headers = mapOf("Content-Type" to "application/json")
            )

            // 403 is tested before isSuccessful so it gets its own exception type. The message
            // comes from errors.message in the error body. A body that fails to parse, or lacks
            // that field, falls back to "Subscription not active".
            if (response.statusCode == 403) {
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

                // The token is stored only after a successful parse. authHeaders reads it for each
                // later B2C request, so those calls fail until this has run once or
                // setB2CAuthToken was called.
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
        // Order of work: require baseUrl, return the cached value if one exists, otherwise fetch
        // one live item, take its link, reduce it with extractBaseUrl and save it. The cache check
        // comes after requireBaseUrl, so an unset base fails even when a stream base is cached.
        return runCatching {
            requireBaseUrl()

            // Return cached stream base URL if available
            val cached = credentialsManager.getStreamBaseUrl()
            // A stored value is returned without being compared to the current baseUrl.
            if (cached != null) {
                return@runCatching cached
            }

            // Extract from first content's m3u8 or .ts link.
            val url = "${baseUrl}play/b2c/v1/content/live?per_page=1"
            // The URL asks for per_page=1, a single item. authHeaders runs before the request, so
            // a missing B2C token fails the call without any network work.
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
            StartupTracer.logJson(
                client.jsonFilenameForLog(url),
                client.jsonSourceForLog(url),
                dlMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray().size,
                true
            )

            var contentUrl: String? = null

            // Only the first item is considered, and its m3u8 link is preferred. The ts link is
            // used only when m3u8 is null.
            resp.content.firstOrNull()?.links?.m3u8?.let {
                contentUrl = it
            }
            if (contentUrl == null) {
                resp.content.firstOrNull()?.links?.ts?.let {
                    contentUrl = it
                }
            }

            // No items, or a first item with neither link, ends the call with
            // IllegalStateException, and nothing is saved.
            val rawUrl = contentUrl
                ?: throw IllegalStateException("No content available to extract stream URL")

            val extractedBase = extractBaseUrl(rawUrl)
            credentialsManager.saveStreamBaseUrl(extractedBase)
            Log.i(TAG, "Stream base URL discovered and stored: $extractedBase")
            extractedBase
        }
    }



    /**
     * Fetch and parse v11 adult master categories.
     * URL: /v11/18/jsons/adult_categories.json
     *
     * Returns a map with a single region key: "adult|<region_name>" -> [MappedCategory].
     */
    suspend fun fetchAdultCatalogRaw(): Result<Map<String, List<MappedCategory>>> = runCatching {
        // The master URL is built from RAILS_BASE_URL with trailing slashes trimmed. As in the
        // other master fetches, a failure at any step becomes Result.failure.
        val masterUrl = "${RAILS_BASE_URL.trimEnd('/')}/v11/18/jsons/adult_categories.json"
        Log.i("ContentApiService", "Fetching v11 adult master: $masterUrl")

        val masterStart = SystemClock.elapsedRealtime()
        // The unnamed fourth argument, true, is the client's cacheable flag.
        val masterResp = apiClient.get(masterUrl, headers = emptyMap(), priority = RequestPriority.CATALOG, true)
        val masterLoadMs = SystemClock.elapsedRealtime() - masterStart
        if (!masterResp.isSuccessful) {
            throw ApiException(masterResp.statusCode, "Request failed: ${masterResp.statusCode}")
        }

        val masterParseStart = SystemClock.elapsedRealtime()
        val master = apiClient.moshi.adapter(AdultMaster::class.java).fromJson(masterResp.body)
            ?: throw ApiException(masterResp.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(masterUrl),
            apiClient.jsonSourceForLog(masterUrl),
            masterLoadMs,
            SystemClock.elapsedRealtime() - masterParseStart,
            masterResp.body.toByteArray(Charsets.UTF_8).size,
            true
        )

        // A blank type is accepted. Any value other than "adult", in any case, rejects the whole
        // master.
        if (master.type.isNotBlank() && !master.type.equals("adult", ignoreCase = true)) {
            throw IllegalStateException("Adult catalog type=${master.type} (expected adult)")
        }

        // Categories from all regions are merged into one list. Only those whose catUrl lies under
        // /v11/18/jsons/ are kept, and each is flagged isAdultCat.
        val allAdultCategories = master.regions
            .flatMap { it.categories }
            .filter { it.catUrl.contains("/v11/18/jsons/") }
            .map { MappedCategory(it.catId, it.catName, it.catUrl, isAdultCat = true) }

        // When no category passes the filter, the call still succeeds, with an empty map rather
        // than a failure.
        if (allAdultCategories.isEmpty()) return@runCatching emptyMap<String, List<MappedCategory>>()

        // The key uses the first region with a non-blank name, even though categories from all
        // regions are merged under it. Example: regions named "" and "EU" give the single key
        // "adult|EU". If every name is blank, the key is "adult|Adult".
        val regionName = master.regions.firstOrNull { it.regionName.isNotBlank() }?.regionName ?: "Adult"
        val key = "adult|$regionName"
        mapOf(key to allAdultCategories)
    }

    // The category mapping is served by the Live TV catalog.
    suspend fun fetchCategoryMappingRaw() = fetchLiveTvCatalogRaw()

    /**
     * Fetch and parse v11 24/7 master categories.
     * URL: /v11/24_7/live_247_categories.json
     */
    suspend fun fetchLive247CatalogRaw(): Result<Map<String, List<MappedCategory>>> = runCatching {
        // Same flow as fetchAdultCatalogRaw but without the type check. Categories from every
        // region are merged, those outside /v11/24_7/ are dropped, and MappedCategory is built
        // without the adult-flag argument.
        val masterUrl = "${RAILS_BASE_URL.trimEnd('/')}/v11/24_7/live_247_categories.json"
        Log.i("ContentApiService", "Fetching v11 24/7 master: $masterUrl")

        val masterStart = SystemClock.elapsedRealtime()
        val masterResp = apiClient.get(masterUrl, headers = emptyMap(), priority = RequestPriority.CATALOG, true)
        val masterLoadMs = SystemClock.elapsedRealtime() - masterStart
        if (!masterResp.isSuccessful) {
            throw ApiException(masterResp.statusCode, "Request failed: ${masterResp.statusCode}")
        }

        val masterParseStart = SystemClock.elapsedRealtime()
        val master = apiClient.moshi.adapter(Live247Master::class.java).fromJson(masterResp.body)
            ?: throw ApiException(masterResp.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(masterUrl),
            apiClient.jsonSourceForLog(masterUrl),
            masterLoadMs,
            SystemClock.elapsedRealtime() - masterParseStart,
            masterResp.body.toByteArray(Charsets.UTF_8).size,
            true
        )

        val allLive247Categories = master.regions
            .flatMap { it.categories }
            .filter { it.catUrl.contains("/v11/24_7/") }
            .map { MappedCategory(it.catId, it.catName, it.catUrl) }

        if (allLive247Categories.isEmpty()) return@runCatching emptyMap<String, List<MappedCategory>>()

        // An empty filtered list has already returned an empty map. Otherwise there is one key,
        // "live_247|<first non-blank region name>", falling back to "live_247|24/7 Channels".
        val regionName = master.regions.firstOrNull { it.regionName.isNotBlank() }?.regionName ?: "24/7 Channels"
        val key = "live_247|$regionName"
        mapOf(key to allLive247Categories)
    }

    /**
     * Fetches the live sport events feed into RalraVikEventsFeed. The headers ask caches not to
     * reuse a stored copy, while true is still passed as the client's cacheable flag. Parse time
     * covers only the Moshi step.
     */
    suspend fun fetchRalraVikEventsFeed(): Result<RalraVikEventsFeed> = runCatching {
        val feedUrl = "${RAILS_BASE_URL.trimEnd('/')}/cdn/v10/sport-event/lse.json"
        Log.i("ContentApiService", "Fetching live sport events feed: $feedUrl")
        val feedStart = SystemClock.elapsedRealtime()
        val response = apiClient.get(
            feedUrl,
            headers = mapOf(
                "Cache-Control" to "no-cache, no-store, must-revalidate",
                "Pragma" to "no-cache"
            ),
            priority = RequestPriority.CATALOG,
            true
        )
        val feedLoadMs = SystemClock.elapsedRealtime() - feedStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val feedParseStart = SystemClock.elapsedRealtime()
        val feed = apiClient.moshi
            .adapter(RalraVikEventsFeed::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(feedUrl),
            apiClient.jsonSourceForLog(feedUrl),
            feedLoadMs,
            SystemClock.elapsedRealtime() - feedParseStart,
            response.body.toByteArray(Charsets.UTF_8).size,
            true
        )
        feed
    }




    /**
     * Same request and model as fetchRalraVikEventsFeed; only the file differs (lstv.json). All
     * three sport feeds share the RalraVikEventsFeed shape.
     */
    suspend fun fetchRalraVikTvChannelsFeed(): Result<RalraVikEventsFeed> =
        runCatching {
            val url = "${RAILS_BASE_URL.trimEnd('/')}/cdn/v10/sport-event/lstv.json"
            Log.i("ContentApiService", "Fetching live sport TV channels feed: $url")
            val headers = mapOf(
                "Cache-Control" to "no-cache, no-store, must-revalidate",
                "Pragma" to "no-cache"
            )
            val startedAt = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - startedAt
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStartedAt = SystemClock.elapsedRealtime()
            val feed = apiClient.moshi.adapter(RalraVikEventsFeed::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(url)
            val source = apiClient.jsonSourceForLog(url)
            val parseMs = SystemClock.elapsedRealtime() - parseStartedAt
            val sizeBytes = response.body.toByteArray(Charsets.UTF_8).size
            StartupTracer.logJson(filename, source, networkMs, parseMs, sizeBytes, true)
            feed
        }

    /**
     * Third feed with the same shape, read from lstc.json. Its logging and error handling match
     * the two feeds above.
     */
    suspend fun fetchLiveTeamChannelsFeed(): Result<RalraVikEventsFeed> =
        runCatching {
            val url = "${RAILS_BASE_URL.trimEnd('/')}/cdn/v10/sport-event/lstc.json"
            Log.i("ContentApiService", "Fetching live team channels feed: $url")
            val headers = mapOf(
                "Cache-Control" to "no-cache, no-store, must-revalidate",
                "Pragma" to "no-cache"
            )
            val startedAt = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - startedAt
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStartedAt = SystemClock.elapsedRealtime()
            val feed = apiClient.moshi.adapter(RalraVikEventsFeed::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(url)
            val source = apiClient.jsonSourceForLog(url)
            val parseMs = SystemClock.elapsedRealtime() - parseStartedAt
            val sizeBytes = response.body.toByteArray(Charsets.UTF_8).size
            StartupTracer.logJson(filename, source, networkMs, parseMs, sizeBytes, true)
            feed
        }

    /**
     * Fetches the v10 live-tv master and maps it to `live_tv|<region>` → list of categories.
     */
    suspend fun fetchLiveTvCatalogRaw(): Result<Map<String, List<MappedCategory>>> =
        runCatching {
            // The path constant starts with "/", so trailing slashes are trimmed from the base
            // before joining.
            val url = "${RAILS_BASE_URL.trimEnd('/')}$V10_LIVE_TV_MASTER_PATH"
            Log.i("ContentApiService", "Fetching v10 live-tv master: $url")
            val startedAt = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, emptyMap(), RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - startedAt
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStartedAt = SystemClock.elapsedRealtime()
            val master = apiClient.moshi.adapter(LiveTvMaster::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(url)
            val source = apiClient.jsonSourceForLog(url)
            val parseMs = SystemClock.elapsedRealtime() - parseStartedAt
            val sizeBytes = response.body.toByteArray(Charsets.UTF_8).size
            StartupTracer.logJson(filename, source, networkMs, parseMs, sizeBytes, true)
            val byRegion = mutableMapOf<String, List<MappedCategory>>()
            // Unlike the adult and 24/7 masters, no category is filtered out and no empty check is
            // made, so each region yields a key even with an empty list. A category is marked
            // adult when its own flag is set or its id is exactly live_tv_adult.
            master.regions.forEach { region ->
                val cats = region.categories.map { cat ->
                    MappedCategory(
                        cat.catId,
                        cat.catName,
                        cat.catUrl,
                        cat.isAdultCat || cat.catId == "live_tv_adult"
                    )
                }
                // This assigns rather than merges, so a repeated region name replaces the earlier
                // list. Example: two regions named "UK" give one key, "live_tv|UK", holding the
                // second region's categories.
                byRegion["live_tv|${region.regionName}"] = cats
            }
            byRegion
        }



    /** `GET /v10/sport-event/play?id=&tz=` with the device time zone. */
    suspend fun fetchSportEventPlay(apiId: String): Result<SportEventPlayResponse> = runCatching {
        // The id is trimmed and must be non-empty. require throws IllegalArgumentException, which
        // runCatching returns as a failure before any request is made.
        val trimmed = apiId.trim()
        require(trimmed.isNotEmpty()) { "invalid api_id" }
        val id = URLEncoder.encode(trimmed, "UTF-8")
        // The device zone id is encoded too, so "Europe/London" is sent as "Europe%2FLondon".
        val tz = URLEncoder.encode(TimeZone.getDefault().id, "UTF-8")
        // The base is read from RemoteConfigHolder on each call, with trailing slashes trimmed
        // before the path is added.
        val apiUrl = RemoteConfigHolder.apiBaseUrl().trimEnd('/') + "/v10/sport-event/play?id=" + id + "&tz=" + tz
        val headers = mutableMapOf("Cache-Control" to "no-cache, no-store, max-age=0", "Pragma" to "no-cache")
        // This bearer access token is separate from the B2C token used by authHeaders. When it is
        // missing or blank, only a warning is logged and the request is sent without
        // Authorization.
        val accessToken = credentialsManager.getAccessToken()
        if (accessToken != null && !accessToken.isBlank()) {
            headers["Authorization"] = "Bearer " + accessToken
        } else {
            Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing \u2014 mint will 401")
        }
        val priority = RequestPriority.AUTH
        val start = SystemClock.elapsedRealtime()
        // AUTH priority and false for cacheable, matching the other authenticated play calls.
        val response = apiClient.get(apiUrl, headers, priority, false)
        val networkMs = SystemClock.elapsedRealtime() - start
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi.adapter(SportEventPlayResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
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
        // Same as fetchSportEventPlay but with no time zone parameter. Blank ids fail through
        // require before any request.
        val trimmed = idTeam.trim()
        require(trimmed.isNotEmpty()) { "invalid id_team" }
        val id = URLEncoder.encode(trimmed, "UTF-8")
        val apiUrl = RemoteConfigHolder.apiBaseUrl().trimEnd('/') + "/v10/sport-team/play?id=" + id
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
        StartupTracer.logJson(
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
        // channelId is encoded as given, without trimming or an emptiness check, unlike the other
        // id-based play calls.
        val id = URLEncoder.encode(channelId, "UTF-8")
        // `_ts` is a cache-busting timestamp.
        val apiUrl = RemoteConfigHolder.apiBaseUrl().trimEnd('/') + "/v10/channel?id=" + id + "&_ts=" + System.currentTimeMillis()
        val headers = mutableMapOf("Cache-Control" to "no-cache, no-store, max-age=0", "Pragma" to "no-cache")
        val accessToken = credentialsManager.getAccessToken()
        // The bearer header comes from the access token when one is present; otherwise only a
        // warning is logged.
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
        StartupTracer.logJson(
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
     * Fetches the published v10 channels for the given ids in a single batch request.
     * Ids are trimmed, blanks dropped and duplicates removed before the call.
     *
     * Cache headers ask intermediate caches not to serve a stored copy.
     */
    suspend fun fetchV10Channels(
        channelIds: Collection<String>
    ): Result<V10PublishedChannelsBatchResponse> = try {
        // Example: [" a", "b", "", "a"] becomes ["a", "b"]. Joined with commas and encoded, it is
        // sent as ids=a%2Cb. distinct keeps each id at the position of its first occurrence.
        val clean = channelIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        // An input with no usable id fails with IllegalArgumentException before any request, and
        // the outer catch returns it as Result.failure.
        require(clean.isNotEmpty()) { "empty channel ids" }
        val idsEnc = java.net.URLEncoder.encode(clean.joinToString(","), "UTF-8")
        val apiBase = RemoteConfigHolder.apiBaseUrl().trimEnd('/')
        val url = "$apiBase/v10/channels?ids=$idsEnc&_ts=${System.currentTimeMillis()}"

        val headers = mutableMapOf(
            "Cache-Control" to "no-cache, no-store, max-age=0",
            "Pragma" to "no-cache"
        )
        // Attach the bearer token when present; without it the server rejects the call.
        val token = credentialsManager.getAccessToken()
        if (token != null && !token.isBlank()) {
            headers["Authorization"] = "Bearer $token"
        } else {
            android.util.Log.w("ContentApiService", "searchApiPlayGetAs: a1 missing — mint will 401")
        }

        val tCall = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val callMs = SystemClock.elapsedRealtime() - tCall
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")

        val tParse = SystemClock.elapsedRealtime()
        val adapter = apiClient.moshi.adapter(V10PublishedChannelsBatchResponse::class.java)
        val parsed = adapter.fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            callMs,
            SystemClock.elapsedRealtime() - tParse,
            response.body.toByteArray().size,
            true
        )
        // The try/catch wraps every step into a Result, as runCatching does in the sibling
        // methods.
        Result.success(parsed)
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Fetches v11 episode details by episode id. The response uses the same
     * [V10VodPlayResponse] model; only the endpoint path differs.
     */
    suspend fun fetchV10Episode(id: String): Result<V10VodPlayResponse> = try {
        // A blank id fails through require before any network work, and the outer catch turns that
        // into Result.failure.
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
        // AUTH priority and false for cacheable, the same as the other bearer-authenticated play
        // calls.
        val response = apiClient.get(url, auxHeaders, RequestPriority.AUTH, false)
        val callMs = SystemClock.elapsedRealtime() - tCall
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")

        val tParse = SystemClock.elapsedRealtime()
        val adapter = apiClient.moshi.adapter(V10VodPlayResponse::class.java)
        val parsed = adapter.fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            callMs,
            SystemClock.elapsedRealtime() - tParse,
            response.body.toByteArray().size,
            true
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
        // Same flow as fetchV10Episode, against /v11/movie. A blank tmdbId fails before any
        // request.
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
        val response = apiClient.get(url, auxHeaders, RequestPriority.AUTH, false)
        val callMs = SystemClock.elapsedRealtime() - tCall
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")

        val tParse = SystemClock.elapsedRealtime()
        val adapter = apiClient.moshi.adapter(V10VodPlayResponse::class.java)
        val parsed = adapter.fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            callMs,
            SystemClock.elapsedRealtime() - tParse,
            response.body.toByteArray().size,
            true
        )
        Result.success(parsed)
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Fetches the v10 root index from the rails CDN and parses it into a [V10RootIndex].
     */
    suspend fun fetchV10RootIndex(): Result<V10RootIndex> = try {
        // Unlike most fetches here, this one records no StartupTracer timing. cdnGet is cacheable
        // and does not check status, so the explicit isSuccessful test is what turns a failed
        // response into ApiException. A malformed body fails inside parseV10RootIndex.
        val base = RAILS_BASE_URL.trimEnd('/')
        val url = "$base$RAILS_HASH_PATH/aegvca.json"
        Log.i("ContentApiService", "Fetching v10 root index: $url")
        val response: ApiResponse = cdnGet(url, emptyMap())
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        Result.success(parseV10RootIndex(response.body))
    } catch (e: Throwable) {
        Result.failure(e)
    }


    /**
     * Same pattern as the v10 play calls, but the base comes from
     * RemoteConfigHolder.getApiBaseUrl(). The id is trimmed and must be non-empty, and the
     * response is parsed as V10PublishedChannelResponse.
     */
    suspend fun fetchV11247(ospId: String): Result<V10PublishedChannelResponse> {
        return runCatching {
            val osp = ospId.trim()
            require(osp.isNotEmpty()) { "invalid osp_id" }
            val encoded = URLEncoder.encode(osp, "UTF-8")
            val url = RemoteConfigHolder.getApiBaseUrl().trimEnd('/') + "/v11/247?id=" + encoded + "&_ts=" + System.currentTimeMillis()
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
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            result
        }
    }

    /** GET v11/xxx?id= — adult title catalog (same response shape as v11/247). */
    suspend fun fetchV11Xxx(adultTitleId: String): Result<V10PublishedChannelResponse> {
        // Mirrors fetchV11247 against /v11/xxx, with its own require message.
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
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            result
        }
    }

    /**
     * Delegates to getRailsCategories with the 24/7 category file, returning
     * Result<List<Category>>.
     */
    suspend fun get247CategoriesFromRails(): Result<List<Category>> {
        val path = pathCategories247()
        return getRailsCategories(path)
    }

    /**
     * Returns whatever token is stored, or null. It makes no network call and does no validity
     * check.
     */
    fun getB2CAuthToken(): String? = credentialsManager.getB2CToken()

    /** GET crew JSON from a tokenized CDN URL, with a cache-busting timestamp appended. */
    suspend fun getCdnMovieCrewByUrl(urlWithJttoken: String): Result<CdnMovieCrew> {
        return runCatching {
            val url = if (urlWithJttoken.contains("?")) {
                "$urlWithJttoken&_=${System.currentTimeMillis()}"
            } else {
                "$urlWithJttoken?_=${System.currentTimeMillis()}"
            }
            val headers = mutableMapOf("Cache-Control" to "no-cache")
            val requestStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - requestStart
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            val parseStart = SystemClock.elapsedRealtime()
            val result = apiClient.moshi.adapter(CdnMovieCrew::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs,
                SystemClock.elapsedRealtime() - parseStart,
                response.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            result
        }
    }

    /**
     * tmdbId goes into the file name unencoded and untrimmed, under RAILS_HASH_PATH and the
     * movie-details folder segment. The fetch and the pu1/pu2/play_url fallbacks are in
     * fetchCdnMovieDetailDebug.
     */
    suspend fun getCdnMovieDetail(tmdbId: String): Result<CdnMovieDetail> {
        return runCatching {
            val url = "${RAILS_BASE_URL}${RAILS_HASH_PATH}/U8X4TpgboF/$tmdbId.json"
            fetchCdnMovieDetailDebug(url, "tmdb_id:$tmdbId")
        }
    }

    // The suspend calls below fetch movie, person and series detail documents from the CDN
    // and log how long each load took. They use fetchCdnMovieDetailDebug and the companion
    // object, declared above.


    /** Fetch a rails detail document by its full URL (as provided in catalog rail items). */
    suspend fun getCdnMovieDetailByUrl(detailsUrl: String): Result<CdnMovieDetail> {
        // Uses the given URL unchanged, with no timestamp, and applies the same play-URL fallbacks
        // as getCdnMovieDetail.
        return runCatching {
            fetchCdnMovieDetailDebug(detailsUrl, "rail_details_url")
        }
    }

    /**
     * isExecutorRetry changes only the headers. No timestamp is added, so a retry requests the
     * same URL, and the request is always passed as cacheable.
     */
    suspend fun getCdnPersonDetailByUrl(detailsUrl: String, isExecutorRetry: Boolean = false): Result<CdnPersonDetail> {
        return runCatching {
            val headers = if (isExecutorRetry) {
                // Force fresh data on executor retry by bypassing cache
                mapOf("Cache-Control" to "no-cache, no-store, must-revalidate")
            } else {
                emptyMap<String, String>()
            }
            
            val requestStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(detailsUrl, headers, RequestPriority.CATALOG, true)
            val requestDurationMs = SystemClock.elapsedRealtime() - requestStart

            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }

            val parseStart = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(CdnPersonDetail::class.java)
            val result = adapter.fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(detailsUrl)
            val source = apiClient.jsonSourceForLog(detailsUrl)
            val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
            StartupTracer.logJson(
                filename,
                source,
                requestDurationMs,
                parseDurationMs,
                response.body.toByteArray(Charsets.UTF_8).size,
                true
            )

            result
        }
    }

    /**
     * Fetch series detail document by catalog uid.
     *
     * The uid is normalized via [DeviceUtil.extractContentId] before it is used as the file name.
     */
    suspend fun getCdnSeriesDetail(contentId: String, isExecutorRetry: Boolean = false): Result<CdnSeriesDetail> {
        // DeviceUtil.extractContentId returning null aborts with IllegalArgumentException inside
        // runCatching, before any request is made.
        return runCatching {
            // Normalize the uid to the id used in the file name.
            val tmdbId = DeviceUtil.extractContentId(contentId)
                ?: throw IllegalArgumentException("Invalid series catalog uid: $contentId")

            // Logs only when normalization changed the trimmed input, so ids that need no change
            // are not logged.
            if (tmdbId != contentId.trim()) {
                android.util.Log.w(
                    "ContentApiService",
                    "getCdnSeriesDetail: normalized '$contentId' \u2192 '$tmdbId'"
                )
            }

            // Example: id 123 builds RAILS_BASE_URL + RAILS_HASH_PATH + "/7PqX2sNwKd/123.json".
            // The timestamp step below then appends "?_=<millis>".
            val url = buildString {
                append(RAILS_BASE_URL)
                append(RAILS_HASH_PATH)
                append("/7PqX2sNwKd/")
                append(tmdbId)
                append(".json")
            }
            // Add timestamp to create unique URL for cache bypass
            val finalUrl = if (url.contains("?")) {
                "$url&_=${System.currentTimeMillis()}"
            } else {
                "$url?_=${System.currentTimeMillis()}"
            }
            val headers = mapOf("Cache-Control" to "no-cache")
            
            val requestStart = SystemClock.elapsedRealtime()
            // isExecutorRetry is passed as the client's cacheable argument, so ordinary calls go
            // out as not cacheable and retries as cacheable.
            val response = apiClient.get(finalUrl, headers, RequestPriority.CATALOG, isExecutorRetry)
            val requestDurationMs = SystemClock.elapsedRealtime() - requestStart
            
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            
            val parseStart = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(CdnSeriesDetail::class.java)
            val result = adapter.fromJson(response.body) 
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(finalUrl)
            val source = apiClient.jsonSourceForLog(finalUrl)
            val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
            StartupTracer.logJson(
                filename,
                source,
                requestDurationMs,
                parseDurationMs,
                response.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            
            result
        }
    }
    
    /**
     * Fetch series detail by full URL.
     * Returns Result.failure with ApiException carrying the status code if the request fails.
     */
    suspend fun getCdnSeriesDetailByUrl(detailsUrl: String, isExecutorRetry: Boolean = false): Result<CdnSeriesDetail> {
        // Same steps as getCdnSeriesDetail without the id normalization. The caller's URL gets the
        // timestamp parameter, and isExecutorRetry again fills the cacheable argument.
        return runCatching {
            // Add timestamp to create unique URL for cache bypass
            val finalUrl = if (detailsUrl.contains("?")) {
                "$detailsUrl&_=${System.currentTimeMillis()}"
            } else {
                "$detailsUrl?_=${System.currentTimeMillis()}"
            }
            val headers = mapOf("Cache-Control" to "no-cache")
            
            val requestStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(finalUrl, headers, RequestPriority.CATALOG, isExecutorRetry)
            val requestDurationMs = SystemClock.elapsedRealtime() - requestStart
            
            // Don't retry on failure - return the failure immediately
            if (!response.isSuccessful) {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
            
            val parseStart = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(CdnSeriesDetail::class.java)
            val result = adapter.fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            val filename = apiClient.jsonFilenameForLog(finalUrl)
            val source = apiClient.jsonSourceForLog(finalUrl)
            val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
            StartupTracer.logJson(
                filename,
                source,
                requestDurationMs,
                parseDurationMs,
                response.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            
            result
        }
    }



    /**
     * Live categories from the rails.
     */
    suspend fun getLiveCategoriesFromRails() =
        getRailsCategories(pathCategoriesLive())

    /**
     * Live categories from the rails; the credentials are not used.
     */
    @Deprecated("Credentials are not used; use getLiveCategoriesFromRails()")
    suspend fun getLiveCategoriesWithCredentials(
        username: String,
        password: String
    ): Result<CategoriesResponse> =
        getLiveCategoriesFromRails().map { CategoriesResponse(it) }

    /**
     * Query parameters are added in a fixed order and only when given. categoryId and orderBy are
     * inserted unencoded; search is URL-encoded and its "+" replaced by "%20". page is sent only
     * above 1, so 1, 0 and negative values all request the first page. Example: categoryId "7",
     * itemsPerPage 50, page 2 and search "a b" give
     * "?category_id=7&per_page=50&page=2&search=a%20b".
     */
    suspend fun getLiveContent(
        categoryId: String?,
        page: Int,
        itemsPerPage: Int?,
        orderBy: String?,
        search: String? = null
    ): Result<B2CLiveContentResponse> =
        try {
            requireBaseUrl()
            val queryParams = mutableListOf<String>()
            categoryId?.let { queryParams.add("category_id=$it") }
            itemsPerPage?.let { queryParams.add("per_page=$it") }
            if (page > 1) {
                queryParams.add("page=$page")
            }
            orderBy?.let { queryParams.add("order_by=$it") }
            search?.let { query: String ->
                queryParams.add("search=${URLEncoder.encode(query, "UTF-8").replace("+", "%20")}")
            }

            // With no parameters, no "?" is added at all.
            val queryString = if (queryParams.isNotEmpty()) "?${queryParams.joinToString("&")}" else ""
            val url = "${baseUrl}play/b2c/v1/content/live$queryString"
            // authHeaders sits inside the try, so a missing B2C token becomes Result.failure.
            val headers = authHeaders()
            val startMs = SystemClock.elapsedRealtime()
            val res = apiClient.get(url, headers, RequestPriority.AUTH, false)
            val networkMs = SystemClock.elapsedRealtime() - startMs
            if (!res.isSuccessful) {
                throw ApiException(res.statusCode, "Request failed: ${res.statusCode}")
            }
            val parseStartMs = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(B2CLiveContentResponse::class.java)
            val parsed = adapter.fromJson(res.body)
                ?: throw ApiException(res.statusCode, "Failed to parse response")
            // Records network and parse timings of the JSON response
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                networkMs,
                SystemClock.elapsedRealtime() - parseStartMs,
                res.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            Result.success(parsed)
        } catch (e: Throwable) {
            Result.failure(e)
        }

    /**
     * B2C channels for a category. Uses [getLiveContent] (GET play/b2c/v1/content/live);
     * the credentials and the search term are not used.
     */
    @Deprecated("Credentials are not used; use getLiveContent()")
    suspend fun getLiveContentWithCredentials(
        username: String,
        password: String,
        categoryId: String?,
        itemsPerPage: Int?,
        page: Int,
        orderBy: String?,
        search: String? = null
    ): Result<LiveContentResponse> =
        getLiveContent(
            categoryId = categoryId,
            page = page,
            itemsPerPage = itemsPerPage,
            orderBy = orderBy
        ).map { LiveContentResponse(it.content) }

    /**
     * Load one rail chunk page by absolute URL.
     * Uses Cache-Control: no-cache and a timestamp parameter to get fresh data from the server.
     */
    suspend fun getRailChunkByUrl(chunkUrl: String): Result<VodRailItemChunk> =
        try {
            // Appends "_=<millis>" with "&" or "?", depending on whether the URL already has a
            // query. The request is catalog-priority and cacheable.
            val finalUrl = if (chunkUrl.contains("?")) {
                "$chunkUrl&_=${System.currentTimeMillis()}"
            } else {
                "$chunkUrl?_=${System.currentTimeMillis()}"
            }
            val headers = mapOf(
                "Cache-Control" to "no-cache"
            )
            val startMs = SystemClock.elapsedRealtime()
            val res = apiClient.get(finalUrl, headers, RequestPriority.CATALOG, true)
            val networkMs = SystemClock.elapsedRealtime() - startMs
            if (!res.isSuccessful) {
                throw ApiException(res.statusCode, "Request failed: ${res.statusCode}")
            }
            val parseStartMs = SystemClock.elapsedRealtime()
            val adapter = apiClient.moshi.adapter(VodRailItemChunk::class.java)
            val parsed = adapter.fromJson(res.body)
                ?: throw ApiException(res.statusCode, "Failed to parse response")
            // Records network and parse timings of the JSON response
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(finalUrl),
                apiClient.jsonSourceForLog(finalUrl),
                networkMs,
                SystemClock.elapsedRealtime() - parseStartMs,
                res.body.toByteArray(Charsets.UTF_8).size,
                true
            )
            Result.success(parsed)
        } catch (e: Throwable) {
            Result.failure(e)
        }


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
        // The URL is liveHashPath, the type's hash folder, then "<letter>_<chunk>.json" with the
        // chunk unpadded: letter "a" and chunk 3 give ".../a_3.json". Neither letter nor chunk is
        // encoded or range-checked.
        val url = RAILS_BASE_URL + liveHashPath() +
                "/" + type.hash + "/" + letter + "_" + chunk + ".json"
        val fetchStart = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, emptyMap(), RequestPriority.CATALOG, true)
        val fetchDurationMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val result = apiClient.moshi.adapter(RailsChannelChunk::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val parseDurationMs = SystemClock.elapsedRealtime() - parseStart
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            fetchDurationMs,
            parseDurationMs,
            response.body.toByteArray(Charsets.UTF_8).size,
            true,
        )
        result
    }

    /**
     * Requires baseUrl and a B2C token. A response without content succeeds as an empty list.
     */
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
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            fetchDurationMs,
            parseDurationMs,
            response.body.toByteArray(Charsets.UTF_8).size,
            true,
        )
        result.content ?: emptyList()
    }

    // The credentials are not sent; the request uses the auth headers instead.
    @Deprecated("Use getSeriesCategories()")
    suspend fun getSeriesCategoriesWithCredentials(
        username: String,
        password: String
    ): Result<CategoriesResponse> {
        // Wraps the list in CategoriesResponse; a failure passes through unchanged.
        return getSeriesCategories().map { CategoriesResponse(it) }
    }

    /**
     * Builds the query the same way as getLiveContent, with per_page taken from perPage. page is
     * sent only above 1, search is encoded with %20 for spaces, and categoryId and orderBy are
     * unencoded.
     */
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
        if (page > 1) {
            params.add("page=$page")
        }
        if (orderBy != null) {
            params.add("order_by=$orderBy")
        }
        if (search != null) {
            val encoded = URLEncoder.encode(search, "UTF-8")
            params.add("search=" + encoded.replace("+", "%20"))
        }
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
        StartupTracer.logJson(
            apiClient.jsonFilenameForLog(url),
            apiClient.jsonSourceForLog(url),
            fetchDurationMs,
            parseDurationMs,
            response.body.toByteArray(Charsets.UTF_8).size,
            true,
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
        // search is not forwarded either, so this wrapper never filters. Only content is copied
        // into SeriesContentResponse.
        return getSeriesContent(categoryId, page, perPage, orderBy)
            .map { SeriesContentResponse(it.content) }
    }



    /**
     * seriesId is appended to the path unencoded.
     */
    suspend fun getSeriesDetails(seriesId: String): Result<B2CSeriesDetailsResponse> = runCatching {
        requireBaseUrl()
        val url = "$baseUrl$PATH_CONTENT_SERIES$seriesId"
        val headers = authHeaders()

        val requestStartElapsed = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val requestDuration = SystemClock.elapsedRealtime() - requestStartElapsed

        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val parseStartElapsed = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi
            .adapter(B2CSeriesDetailsResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val filename = apiClient.jsonFilenameForLog(url)
        val source = apiClient.jsonSourceForLog(url)
        val parseDuration = SystemClock.elapsedRealtime() - parseStartElapsed
        val byteSize = response.body.toByteArray().size

        StartupTracer.logJson(
            filename,
            source,
            requestDuration,
            parseDuration,
            byteSize,
            true
        )
        parsed
    }

    /**
     * Converts B2C series details into the unified [SeriesInfoResponse].
     * The username and password are not used; series details are fetched with the auth headers.
     */
    @Deprecated("username and password are not used")
    suspend fun getSeriesDetailsWithCredentials(
        seriesId: String,
        @Suppress("UNUSED_PARAMETER") username: String,
        @Suppress("UNUSED_PARAMETER") password: String
    ): Result<SeriesInfoResponse> {
        // Rebuilds each season with its episodes. The episodes map is keyed by season number as
        // text, so season 2 reads episodes["2"], and each entry is converted with toEpisode. A
        // season with no map entry, or a null map, gets null episodes; null seasons stay null.
        return getSeriesDetails(seriesId).map { resp ->
            val seasons = resp.seasons?.map { season ->
                val list = resp.episodes?.get(season.seasonNumber.toString())
                    ?.map { it.toEpisode() }
                season.copy(episodes = list)
            }
            // Info fields are copied one by one. A null info leaves every field null rather than
            // failing.
            SeriesInfoResponse(
                data = SeriesInfo(
                    seriesId = resp.info?.seriesId,
                    name = resp.info?.name,
                    cover = resp.info?.cover,
                    plot = resp.info?.plot,
                    cast = resp.info?.cast,
                    director = resp.info?.director,
                    genre = resp.info?.genre,
                    releaseDate = resp.info?.releaseDate,
                    rating = resp.info?.rating,
                    rating5Based = resp.info?.rating5Based,
                    backdropPath = resp.info?.backdropPath,
                    youtubeTrailer = resp.info?.youtubeTrailer,
                    tmdbId = resp.info?.tmdbId,
                    seasons = seasons
                )
            )
        }
    }

    /**
     * Returns the sport categories loaded through the rails categories request.
     */
    suspend fun getSportCategoriesFromRails() =
         getRailsCategories(pathCategoriesSports())

    /**
     * Requires baseUrl and a B2C token; the parsed B2CUserInfoResponse is returned as is.
     */
    suspend fun getUserInfo(): Result<B2CUserInfoResponse> = runCatching {
        requireBaseUrl()
        val url = "$baseUrl$PATH_USER_INFO"
        val headers = authHeaders()

        val requestStartElapsed = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val requestDuration = SystemClock.elapsedRealtime() - requestStartElapsed

        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val parseStartElapsed = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi
            .adapter(B2CUserInfoResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val filename = apiClient.jsonFilenameForLog(url)
        val source = apiClient.jsonSourceForLog(url)
        val parseDuration = SystemClock.elapsedRealtime() - parseStartElapsed
        val byteSize = response.body.toByteArray().size

        StartupTracer.logJson(
            filename,
            source,
            requestDuration,
            parseDuration,
            byteSize,
            true
        )
        parsed
    }

    /** GET play/b2c/v1/categories/vod — returns the VOD categories, or an empty list when none are sent. */
    suspend fun getVodCategories(): Result<List<Category>> = runCatching {
        requireBaseUrl()
        val url = "$baseUrl$PATH_CATEGORIES_VOD"
        val headers = authHeaders()

        val requestStartElapsed = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val requestDuration = SystemClock.elapsedRealtime() - requestStartElapsed

        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val parseStartElapsed = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi
            .adapter(B2CCategoriesResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val filename = apiClient.jsonFilenameForLog(url)
        val source = apiClient.jsonSourceForLog(url)
        val parseDuration = SystemClock.elapsedRealtime() - parseStartElapsed
        val byteSize = response.body.toByteArray().size

        StartupTracer.logJson(
            filename,
            source,
            requestDuration,
            parseDuration,
            byteSize,
            true
        )
        parsed.content ?: emptyList()
    }



    // ===== VOD Categories =====
    suspend fun getVodCategoriesWithCredentials(
        username: String,
        password: String
    ): Result<CategoriesResponse> {
        // username and password are ignored; the result comes from getVodCategories using the
        // stored token.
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
        // Same query rules as getLiveContent. With all defaults, the URL carries no query at all.
        return runCatching {
            requireBaseUrl()
            val params = mutableListOf<String>()
            if (categoryId != null) params.add("category_id=$categoryId")
            if (perPage != null) params.add("per_page=$perPage")
            if (page > 1) params.add("page=$page")
            if (orderBy != null) params.add("order_by=$orderBy")
            if (search != null) {
                val encodedSearch = URLEncoder.encode(search, "UTF-8").replace("+", "%20")
                params.add("search=$encodedSearch")
            }
            val queryString = if (params.isNotEmpty()) "?${params.joinToString("&")}" else ""
            val url = "${baseUrl}play/b2c/v1/content/vod$queryString"
            val headers = authHeaders()
            val tStart = SystemClock.elapsedRealtime()
            val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
            val reqMs = SystemClock.elapsedRealtime() - tStart
            if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            val tParse = SystemClock.elapsedRealtime()
            val parsed = apiClient.moshi.adapter(B2CVodContentResponse::class.java).fromJson(response.body)
                ?: throw ApiException(response.statusCode, "Failed to parse response")
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                reqMs,
                SystemClock.elapsedRealtime() - tParse,
                response.body.toByteArray(Charsets.UTF_8).size,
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
        // search is not forwarded and the credentials are ignored. content is moved into the data
        // field of VodContentResponse.
        return getVodContent(categoryId, page, perPage, orderBy).map { response ->
            VodContentResponse(data = response.content)
        }
    }

    /**
     * vodId is appended to the path unencoded.
     */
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
            StartupTracer.logJson(
                apiClient.jsonFilenameForLog(url),
                apiClient.jsonSourceForLog(url),
                reqMs,
                SystemClock.elapsedRealtime() - tParse,
                response.body.toByteArray(Charsets.UTF_8).size,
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
        // containerExtension is fixed to "mp4" regardless of the details. streamId and name are
        // null when vod is absent.
        return getVodDetails(vodId).map { response ->
            VodStreamResponse(
                info = response.info,
                movieData = VodStreamData(
                    streamId = response.vod?.streamId,
                    name = response.vod?.name,
                    containerExtension = "mp4"
                )
            )
        }
    }

    // The VOD rail request methods and base URL handling follow. They use normalizeUrl, declared
    // above; the helpers that inspect channel and section JSON, and PLAY_SLOT_FIELDS, are in the
    // companion object.

    // VOD rail items method
    suspend fun getVodRailItemsByUrl(url: String): Result<VodRailItemChunk> {
        // Unlike authHeaders, a missing B2C token is not an error here: the request is sent with
        // no Authorization header. A present token is sent raw, without "Bearer ".
        val token = credentialsManager.getB2CToken()
        val headers = token?.let { mapOf("Authorization" to it) } ?: emptyMap()
        return runCatching {
            val fetchStartMs = SystemClock.elapsedRealtime()
            val response = apiClient.get(
                url = url,
                headers = headers,
                priority = RequestPriority.CATALOG,
                cacheable = true
            )
            val fetchMs = SystemClock.elapsedRealtime() - fetchStartMs

            // A non-success status throws ApiException inside runCatching. onFailure logs it with
            // the URL and returns the same failed Result.
            if (response.isSuccessful) {
                val parseStartMs = SystemClock.elapsedRealtime()
                val adapter = apiClient.moshi.adapter(VodRailItemChunk::class.java)
                val model = adapter.fromJson(response.body)
                    ?: throw ApiException(response.statusCode, "Failed to parse response")

                StartupTracer.logJson(
                    apiClient.jsonFilenameForLog(url),
                    apiClient.jsonSourceForLog(url),
                    fetchMs,
                    SystemClock.elapsedRealtime() - parseStartMs,
                    response.body.toByteArray(Charsets.UTF_8).size,
                    true
                )

                model
            } else {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
        }.onFailure { error ->
            Log.e(TAG, "VOD rail items request failed: $url", error)
            mapOf(
                "url" to url.take(120),
                "error" to (error.message ?: "")
            )
        }
    }

    // VOD rail manifest methods
    suspend fun getVodRailManifest(rangeIndex: Int, chunkIndex: Int, folderId: String): Result<VodRailManifestChunk> {
        // The chunk index is zero-padded to two digits; the range index is not. Range 3 and chunk
        // 7 give "<folderId>/3_07_prm.json", and chunk 12 stays "12".
        val paddedChunk = chunkIndex.toString().padStart(2, '0')
        val url = "$RAILS_BASE_URL$RAILS_HASH_PATH/$folderId/${rangeIndex}_${paddedChunk}_prm.json"

        mapOf(
            "url" to url,
            "range" to rangeIndex,
            "chunk" to chunkIndex
        )

        // Fetched at catalog priority as cacheable. onSuccess and onFailure do not change the
        // Result they return.
        return runCatching {
            val fetchStartMs = SystemClock.elapsedRealtime()
            val response = apiClient.get(
                url = url,
                headers = emptyMap(),
                priority = RequestPriority.CATALOG,
                cacheable = true
            )
            val fetchMs = SystemClock.elapsedRealtime() - fetchStartMs

            if (response.isSuccessful) {
                val parseStartMs = SystemClock.elapsedRealtime()
                val adapter = apiClient.moshi.adapter(VodRailManifestChunk::class.java)
                val model = adapter.fromJson(response.body)
                    ?: throw ApiException(response.statusCode, "Failed to parse response")

                StartupTracer.logJson(
                    apiClient.jsonFilenameForLog(url),
                    apiClient.jsonSourceForLog(url),
                    fetchMs,
                    SystemClock.elapsedRealtime() - parseStartMs,
                    response.body.toByteArray(Charsets.UTF_8).size,
                    true
                )

                model
            } else {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
        }.onSuccess { chunk ->
            mapOf(
                "url" to url,
                "railCount" to chunk.rails.size,
                "totalChunks" to chunk.totalChunks
            )
        }.onFailure { error ->
            Log.e(TAG, "VOD rail manifest request failed: $url", error)
            mapOf(
                "url" to url,
                "error" to (error.message ?: ""),
                "errorClass" to error.javaClass.simpleName
            )
        }
    }

    /**
     * Same as getVodRailManifest, but with a caller-supplied URL used unchanged.
     */
    suspend fun getVodRailManifestByUrl(url: String): Result<VodRailManifestChunk> {
        mapOf("url" to url)

        return runCatching {
            val fetchStartMs = SystemClock.elapsedRealtime()
            val response = apiClient.get(
                url = url,
                headers = emptyMap(),
                priority = RequestPriority.CATALOG,
                cacheable = true
            )
            val fetchMs = SystemClock.elapsedRealtime() - fetchStartMs

            if (response.isSuccessful) {
                val parseStartMs = SystemClock.elapsedRealtime()
                val adapter = apiClient.moshi.adapter(VodRailManifestChunk::class.java)
                val model = adapter.fromJson(response.body)
                    ?: throw ApiException(response.statusCode, "Failed to parse response")

                StartupTracer.logJson(
                    apiClient.jsonFilenameForLog(url),
                    apiClient.jsonSourceForLog(url),
                    fetchMs,
                    SystemClock.elapsedRealtime() - parseStartMs,
                    response.body.toByteArray(Charsets.UTF_8).size,
                    true
                )

                model
            } else {
                throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
            }
        }.onSuccess { chunk ->
            mapOf(
                "url" to url,
                "railCount" to chunk.rails.size,
                "totalChunks" to chunk.totalChunks
            )
        }.onFailure { error ->
            Log.e(TAG, "VOD rail manifest URL request failed: $url", error)
        }
    }

    // Utility methods
    fun setB2CAuthToken(token: String) {
        // Overwrites the stored B2C token that authHeaders and getVodRailItemsByUrl read; no
        // request is made.
        credentialsManager.saveB2CToken(token)
    }

    fun setBaseUrl(url: String): Boolean {
        val normalized = normalizeUrl(url)
        val previousUrl = baseUrl
        if (normalized == previousUrl) {
            return false
        }
        baseUrl = normalized
        // An empty previous value means first setup and is logged at info level. Any other
        // previous value is logged as a change at warning level.
        if (previousUrl.length == 0) {
            Log.i(TAG, "Base URL set to: $baseUrl")
        } else {
            Log.w(TAG, "\u26a0\ufe0f Base URL CHANGED from $previousUrl to $baseUrl")
        }
        return true
    }

    @Volatile
    private var baseUrl: String = ""

/**
 * Accepts either a whole section file or a chunk base. A URL ending in .json, ignoring surrounding
 * whitespace, is read as one section, validated, cached and hand-mapped into a single-chunk
 * RailsChannelChunk. Anything else gets "_<chunk>.json" appended and is parsed by Moshi.
 * withContext(Dispatchers.IO) moves the whole call, including the org.json parsing and the channel
 * loop, onto the IO dispatcher.
 */
suspend fun getChannelChunkByUrl(chunkBaseUrl: String, chunk: Int): Result<RailsChannelChunk> =
    withContext(Dispatchers.IO) {
        runCatching {
            if (chunkBaseUrl.trim().endsWith(".json", ignoreCase = true)) {
                // Old live catalog paths are refused with status 410, and their cache entry is
                // evicted first.
                if (ContentApiService.isLegacyLiveCatalogUrl(chunkBaseUrl)) {
                    jsonCacheStore.evict(chunkBaseUrl)
                    throw ApiException(410, "Legacy live catalog URL rejected: $chunkBaseUrl")
                }
                val fetchBegin = SystemClock.elapsedRealtime()
                // Network time is measured around this one request. cdnGet does not check status,
                // hence the test below.
                val sectionResponse = cdnGet(chunkBaseUrl)
                val fetchMs = SystemClock.elapsedRealtime() - fetchBegin
                if (!sectionResponse.isSuccessful) {
                    throw ApiException(sectionResponse.statusCode, "Request failed: ${sectionResponse.statusCode}")
                }
                // Invalid JSON throws JSONException here, which runCatching returns as a failure
                // before anything is stored.
                val sectionJson = JSONObject(sectionResponse.body)
                // Live TV, 24/7 and adult sections are recognized by path and need only channels.
                // Any other section must have at least one channel with a play slot.
                val isLiveSection = chunkBaseUrl.contains("/v10/live_tv/") ||
                    chunkBaseUrl.contains("/v11/24_7/") ||
                    chunkBaseUrl.contains("/v11/18/jsons/")
                val sectionOk = if (isLiveSection) {
                    ContentApiService.sectionJsonHasChannels(sectionJson)
                } else {
                    ContentApiService.sectionJsonHasPlaySlots(sectionJson)
                }
                // A rejected section is evicted and fails with 422, so an empty or slotless
                // section never reaches storeResponse.
                if (!sectionOk) {
                    jsonCacheStore.evict(chunkBaseUrl)
                    val reason = if (isLiveSection) {
                        "Live section has no channels: $chunkBaseUrl"
                    } else {
                        "Live section has no play slots (legacy JSON rejected): $chunkBaseUrl"
                    }
                    throw ApiException(422, reason)
                }
                // Stored only after validation passes; in this method, a rejected section never
                // reaches this call.
                jsonCacheStore.storeResponse(chunkBaseUrl, sectionResponse)

                val parseBegin = SystemClock.elapsedRealtime()
                // The body is parsed a second time for mapping. parseMs covers only this parse,
                // the section adult flag and the two labels; the channel loop below is not timed.
                val json = JSONObject(sectionResponse.body)
                // A section-wide adult flag marks every channel in it as adult.
                val isAdultSection = jsonTruthy(json, "is_adult_cat")
                // The log label is the text after the last "/", such as "cat_12.json", whereas the
                // other methods use jsonFilenameForLog.
                val jsonLabel = chunkBaseUrl.substringAfterLast('/').ifBlank { "live_section.json" }
                val sourceLabel = apiClient.jsonSourceForLog(chunkBaseUrl)
                val parseMs = SystemClock.elapsedRealtime() - parseBegin
                StartupTracer.logJson(
                    jsonLabel,
                    sourceLabel,
                    fetchMs,
                    parseMs,
                    sectionResponse.body.toByteArray().size,
                    false,
                )
                val chArr = json.optJSONArray("channels") ?: JSONArray()
                val channels = ArrayList<RailsChannel>(chArr.length())
                for (i in 0 until chArr.length()) {
                    // Elements that are not objects are skipped, so the chunk can hold fewer
                    // channels than the array length.
                    val o = chArr.optJSONObject(i) ?: continue
                    // isLive is true only for a JSON boolean true; the string "true" or the number
                    // 1 give false. The description below records which form was seen.
                    val isLiveValue = if (o.has("is_live")) o.opt("is_live") else null
                    val isLiveLive = isLiveValue == true
                    // Diagnostic text: a missing key gives "absent" and JSON null gives "null".
                    // Typed values carry their kind, so a string value 1 is shown in quotes
                    // followed by (string), and a number 1 as 1(number).
                    val isLiveValueDesc = when {
                        !o.has("is_live") -> "absent"
                        isLiveValue == JSONObject.NULL -> "null"
                        isLiveValue is Boolean -> "$isLiveValue(boolean)"
                        isLiveValue is String -> "\"$isLiveValue\"(string)"
                        isLiveValue is Number -> "$isLiveValue(number)"
                        else -> "$isLiveValue(unknown)"
                    }
                    // Live sections get no templates at all. Other sections pass the eight slot
                    // fields to PlayTemplateBuilder, with blank ones as null. The returned list
                    // supplies the first template, the full template list and a parallel list of
                    // source keys in the same order.
                    val templates = if (isLiveSection) {
                        emptyList<PlayTemplateSelection>()
                    } else {
                        PlayTemplateBuilder.buildTemplates(
                            pu2Hls = o.optString("pu2_hls").takeIf { it.isNotBlank() },
                            pu2Ts = o.optString("pu2_ts").takeIf { it.isNotBlank() },
                            pu1Hls = o.optString("pu1_hls").takeIf { it.isNotBlank() },
                            pu1Ts = o.optString("pu1_ts").takeIf { it.isNotBlank() },
                            slot2Hls = o.optString("slot_2_hls").takeIf { it.isNotBlank() },
                            slot2Ts = o.optString("slot_2_ts").takeIf { it.isNotBlank() },
                            slot1Hls = o.optString("slot_1_hls").takeIf { it.isNotBlank() },
                            slot1Ts = o.optString("slot_1_ts").takeIf { it.isNotBlank() },
                        )
                    }
                    // A channel is adult when its own is_adult_ch or is_adult value is truthy
                    // under jsonTruthy, when optInt reads is_adult as 1, or when the section is
                    // adult. The result is stored as 1 or 0.
                    val isAdult = jsonTruthy(o, "is_adult_ch") ||
                        isAdultSection ||
                        jsonTruthy(o, "is_adult") ||
                        o.optInt("is_adult", 0) == 1
                    // An explicit duration text wins; otherwise the seconds from adultDurationSecs
                    // are formatted. Example: no duration field and duration_secs 125 give "2 min
                    // 5 secs", with 125 kept alongside. When neither field is set, both values are
                    // null.
                    val adtMediaDuration = adultDurationSecs(o)
                    val duration = o.optString("duration").takeIf { it.isNotBlank() }
                        ?: adtMediaDuration?.let { formatAdultPlayTime(it) }
                    // RailsChannel is built positionally, so the argument order must match its
                    // constructor. The id falls back from short_id to channel_id to id, and the
                    // last may be "". The image falls back from logo_url to image_url and is null
                    // when both are blank. epg_url is dropped when blank or the text "null".
                    channels.add(
                        RailsChannel(
                            o.optString("name"),
                            o.optString("short_id").takeIf { it.isNotBlank() }
                                ?: o.optString("channel_id").takeIf { it.isNotBlank() }
                                ?: o.optString("id"),
                            if (isAdult) 1 else 0,
                            null,
                            templates.firstOrNull()?.template,
                            templates.map { it.template },
                            templates.map { it.sourceKey },
                            o.optString("logo_url").takeIf { it.isNotBlank() }
                                ?: o.optString("image_url").takeIf { it.isNotBlank() },
                            o.optString("epg_url").takeIf { it.isNotBlank() && it != "null" },
                            isLiveLive,
                            isLiveValueDesc,
                            duration,
                            adtMediaDuration,
                        )
                    )
                }
                // A section becomes a single chunk: chunk and totalChunks are both 1, and the
                // chunk argument is ignored in this branch. category comes from cat_id ("" when
                // missing), and updated defaults to 0.
                val result = RailsChannelChunk(
                    category = json.optString("cat_id"),
                    chunk = 1,
                    totalChunks = 1,
                    updated = json.optLong("updated", 0L),
                    content = channels,
                )
                Log.i(
                    "ContentApiService",
                    "Loaded v10 section ${json.optString("cat_id")} from $chunkBaseUrl: ${channels.size} channels",
                )
                result
            } else {
                val baseUrl = chunkBaseUrl.trimEnd('/').removeSuffix(".json")
                val fetchBegin = SystemClock.elapsedRealtime()
                apiClient.get(
                    "${baseUrl}_$chunk.json",
                    emptyMap(),
                    RequestPriority.CATALOG,
                    true,
                ).let { response ->
                    val fetchMs = SystemClock.elapsedRealtime() - fetchBegin
                    // This branch does no validation and no caching. The body is parsed by Moshi
                    // straight into RailsChannelChunk, and the full chunk URL is rebuilt for the
                    // log labels.
                    if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
                    val parseBegin = SystemClock.elapsedRealtime()
                    val parsed = apiClient.moshi.adapter(RailsChannelChunk::class.java)
                        .fromJson(response.body)
                        ?: throw ApiException(response.statusCode, "Failed to parse response")
                    val jsonLabel = apiClient.jsonFilenameForLog("${baseUrl}_$chunk.json")
                    val sourceLabel = apiClient.jsonSourceForLog("${baseUrl}_$chunk.json")
                    val parseMs = SystemClock.elapsedRealtime() - parseBegin
                    StartupTracer.logJson(
                        jsonLabel,
                        sourceLabel,
                        fetchMs,
                        parseMs,
                        response.body.toByteArray().size,
                        true,
                    )
                    parsed
                }
            }
        }
    }
}
