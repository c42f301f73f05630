/*
 * Sends the app's HTTP traffic through Cronet and turns its callback-based requests into
 * suspending calls that return an ApiResponse, raw bytes, or a file on disk. Every request first
 * passes a playback egress guard. While playback is active, that guard classifies the method and
 * path and stops anything not on the allow-list with a synthetic 451 result. GET calls try the
 * optional JSON cache, then the circuit breaker, then getWithRetry under a 15 s timeout; the typed
 * helpers parse bodies with Moshi and log fetch and parse times. In-flight requests are recorded
 * in activeRequests and counted in executorQueueDepth, so unlisted ones can be cancelled during
 * playback. POST variants can swap the hostname for a DoH-resolved IP, either up front or after a
 * transport failure.
 */
package com.drareza.network

import android.os.SystemClock
import android.util.Log
import app.playback.JsonCacheStore
import com.drareza.data.model.MappedCategory
import com.drareza.data.repository.ActivityTracker
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import diagnostics.JsonLoadLogger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.chromium.net.CronetException
import org.chromium.net.NetworkException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * With a null jsonCacheStore the cache path in get is skipped entirely. moshi is public because
 * the inline reified helpers below are expanded in callers and may only touch public members.
 */
class CronetApiClient(
    internal val cronetManager: CronetManager,
    private val activityTracker: ActivityTracker,
    internal val jsonCacheStore: JsonCacheStore? = null,
    val moshi: Moshi = DrareZaMoshi.create()
) {

    /**
     * Count of requests from executeRequest, executeBinaryRequest and downloadToFile that have
     * started but not ended. It is raised only after the guard passes and lowered in whichever of
     * onSucceeded, onFailed, onCanceled or the builder-failure catch ends that request.
     */
    val executorQueueDepth = AtomicInteger(0)

    companion object {
        private const val TAG = "CronetApiClient"

        // Marked @PublishedApi because it is the default timeoutMs of the public inline postAs,
        // whose inlined body may only reference public or published members.
        @PublishedApi internal const val API_TIMEOUT_MS = 15_000L
        private const val PAYMENT_TIMEOUT_MS = 60_000L
        private const val DOWNLOAD_TIMEOUT_MS = 300_000L
        private const val BINARY_TIMEOUT_MS = 30_000L
        private const val MAX_RESPONSE_SIZE = 8 * 1024 * 1024L
        private const val MAX_BODY_STRING_SIZE = 4 * 1024 * 1024
        /** Synthetic HTTP status for app requests blocked during playback (never hits network). */
        const val PLAYBACK_EGRESS_BLOCKED_STATUS = 451
    }

    /**
     * Categories the playback guard assigns to a request; every value except BLOCKED lets the
     * request through while playback is active.
     */
    enum class PlaybackEgressClass {
        V10_SEARCH,
        DEVICE_STATUS_HEARTBEAT,
        PROFILE_PROGRESS_WRITE,
        PROFILE_WATCHED_WRITE,
        SAVES_V2_PROGRESS_WRITE,
        SAVES_V2_LIVE_WATCH_RECORD,
        OFF_AIR_REPORT,
        ACS_TELEMETRY,
        /** Paths containing `/api/v1/10/` — allowed during playback. */
        PLAY_QOE,
        BLOCKED
    }

    private fun callerForLog(): String {
        val stack = Throwable().stackTrace
        val caller = stack.firstOrNull { frame ->
            val cn = frame.className
            !cn.startsWith("com.drareza.network.CronetApiClient") &&
                !cn.startsWith("kotlin.") &&
                !cn.startsWith("kotlinx.") &&
                !cn.startsWith("java.") &&
                !cn.startsWith("android.")
        }
        return caller?.let { sf ->
            "${sf.className.substringAfterLast('.')}.${sf.methodName}:${sf.lineNumber}"
        } ?: "unknown"
    }

    /**
     * Order matters. The two GET rules and the /api/v1/10/ rule run before the POST-only endpoint
     * table, so any other non-POST method ends as BLOCKED. The labels "GET_BYTES" and "DOWNLOAD"
     * used by the binary and file paths are neither "GET" nor "POST", so during playback those
     * requests pass only when their path contains /api/v1/10/.
     */
    private fun classifyPlaybackEgress(method: String, url: String, body: ByteArray?): PlaybackEgressClass {
        // A URL that URI cannot parse, or one without a path, gives an empty path, which matches
        // no rule and always ends as BLOCKED. The path excludes the query, so "/v11/movie?id=7" is
        // compared as "/v11/movie".
        val path = runCatching { URI(url).path ?: "" }.getOrElse { "" }
        // A search GET needs both an exempt URL per GetRetryPolicy and a path starting with
        // /v1/search; failing either, it falls through to the later checks.
        if (method.equals("GET", ignoreCase = true) &&
            GetRetryPolicy.isCircuitBreakerExemptUrl(url) &&
            path.startsWith("/v1/search")
        ) {
            return PlaybackEgressClass.V10_SEARCH
        }
        // Exact path equality: "/v11/movie" matches, but "/v11/movie/" with a trailing slash does
        // not and, as a GET, ends as BLOCKED.
        if (method.equals("GET", ignoreCase = true) &&
            (
                path == "/v11/movie" ||
                    path == "/v11/episode" ||
                    path == "/v11/xxx" ||
                    path == "/v10/movie" ||
                    path == "/v10/episode"
                )
        ) {
            return PlaybackEgressClass.V10_SEARCH
        }
        // Checked for every method, so a POST, a GET_BYTES or a DOWNLOAD to such a path is
        // allowed.
        if (path.contains("/api/v1/10/")) {
            return PlaybackEgressClass.PLAY_QOE
        }
        if (!method.equals("POST", ignoreCase = true)) {
            return PlaybackEgressClass.BLOCKED
        }
        return when {
            path.endsWith("/wp-json/acs_api/v1/logs") -> PlaybackEgressClass.ACS_TELEMETRY
            path.endsWith("/wp-json/acs_api/v1/stream_errors") -> PlaybackEgressClass.ACS_TELEMETRY
            path.endsWith("/wp-json/acs_api/v1/heartbeat") -> PlaybackEgressClass.ACS_TELEMETRY
            path.endsWith("/bp_login_api/v9/device/status/") -> PlaybackEgressClass.DEVICE_STATUS_HEARTBEAT
            path.endsWith("/wp-json/drareza/v2/watched/add") -> PlaybackEgressClass.PROFILE_WATCHED_WRITE
            path.endsWith("/wp-json/drareza/v2/watched/remove") -> PlaybackEgressClass.PROFILE_WATCHED_WRITE
            path.endsWith("/wp-json/drareza/v2/progress/dismiss") -> PlaybackEgressClass.PROFILE_PROGRESS_WRITE
            path.endsWith("/wp-json/drareza/v2/progress/clear") -> PlaybackEgressClass.PROFILE_PROGRESS_WRITE
            path.endsWith("/wp-json/drareza/v2/progress/clear-all") -> PlaybackEgressClass.PROFILE_PROGRESS_WRITE
            path.endsWith("/save/v10/watched/progress_movies_series_vod/save") -> PlaybackEgressClass.SAVES_V2_PROGRESS_WRITE
            path.endsWith("/save/v10/watched/progress_tv_series_vod/save") -> PlaybackEgressClass.SAVES_V2_PROGRESS_WRITE
            path.endsWith("/save/v10/watched/linear_tv_channels/record") -> PlaybackEgressClass.SAVES_V2_LIVE_WATCH_RECORD
            path.endsWith("/save/v10/watched/fast_tv_channels/record") -> PlaybackEgressClass.SAVES_V2_LIVE_WATCH_RECORD
            path.endsWith("/v10/off-air/report") -> PlaybackEgressClass.OFF_AIR_REPORT
            path.endsWith("/v10/off-air/signal") -> PlaybackEgressClass.OFF_AIR_REPORT
            path.endsWith("/v10/vod/broken") -> PlaybackEgressClass.OFF_AIR_REPORT
            path.endsWith("/v11/vod/broken") -> PlaybackEgressClass.OFF_AIR_REPORT
            path.endsWith("/v1/playlist-stuck") -> PlaybackEgressClass.ACS_TELEMETRY
            else -> PlaybackEgressClass.BLOCKED
        }
    }

    /**
     * Returns null to let the request proceed, or the synthetic 451 response to stop it. The
     * stuck-session cleanup runs first, so isPlaybackActive reads whatever state it leaves. With
     * playback inactive every request passes; with it active, allow-listed requests pass.
     * Otherwise tryConsumeEpisodeRailPrefetchGet and then tryConsumeLiveRecoverGet are asked, and
     * a true from either lets this request through. They come last so they are not called for
     * requests that would pass anyway.
     */
    private fun enforcePlaybackEgressGuard(method: String, url: String, body: ByteArray?, caller: String): ApiResponse? {
        PlaybackSessionGuard.clearStuckIfPlayerInactive(activityTracker)
        val pec = classifyPlaybackEgress(method, url, body)
        val listed = pec != PlaybackEgressClass.BLOCKED
        if (!activityTracker.isPlaybackActive()) return null
        if (listed) return null
        if (activityTracker.tryConsumeEpisodeRailPrefetchGet()) return null
        if (activityTracker.tryConsumeLiveRecoverGet()) return null
        return playbackEgressBlockedResponse()
    }

    /**
     * Maps a Cronet failure to user-facing text. A NetworkException is matched by error code:
     * ERROR_NETWORK_CHANGED and -21 give the network-changed text, any other code from -400
     * through -1 gives the check-your-internet text, and the rest get the generic text. Other
     * CronetExceptions are matched case-insensitively on their message, in branch order. Example:
     * a message containing "ERR_INTERNET_DISCONNECTED" gets the no-internet text, and a null
     * message is treated as empty and gets the generic text.
     */
    internal fun userFriendlyMessage(error: CronetException): String {
        val message = error.message ?: ""
        return when (error) {
            is NetworkException -> {
                when (error.errorCode) {
                    NetworkException.ERROR_NETWORK_CHANGED,
                    -21 ->
                        "Your network connection changed. Please check your internet and try again."
                    in (-400..-1) ->
                        "Connection problem. Please check your internet and try again."
                    else -> "Connection problem. Please try again."
                }
            }
            else -> when {
                message.contains("ERR_NETWORK_CHANGED", ignoreCase = true) ->
                    "Your network connection changed. Please check your internet and try again."
                message.contains("ERR_INTERNET_DISCONNECTED", ignoreCase = true) ->
                    "No internet connection. Please check your Wi\u2011Fi or network and try again."
                message.contains("ERR_CONNECTION", ignoreCase = true) ->
                    "Connection problem. Please try again."
                message.contains("QuicException", ignoreCase = true) ||
                    message.contains("CronetUrlRequest", ignoreCase = true) ||
                    message.contains("ErrorCode=", ignoreCase = true) ->
                    "Connection problem. Please try again."
                else -> "Connection problem. Please try again."
            }
        }
    }

    private fun sanitizeUrlForLog(url: String): String {
        return runCatching {
            val uri = URI(url)
            val partial = (uri.path ?: "").split('/').joinToString("/") { segment ->
                if (segment.length > 64) segment.take(12) + "..." else segment
            }
            "${uri.scheme}://${uri.host ?: "unknown"}$partial"
        }.getOrElse { url.take(160) }
    }

    private fun validateUrl(url: String) {
        if (url.isBlank() || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            throw ApiException(-1, "Invalid URL: '$url'. URL must be absolute (start with http:// or https://)")
        }
    }

    // ======== BASIC GET ========

    data class ActiveRequest(val method: String, val url: String, val body: ByteArray?, val caller: String)
    /**
     * Metadata for each started UrlRequest, added right after build and removed in every terminal
     * callback and in the cancellation handler. cancelRequestsBlockedDuringPlayback reclassifies
     * entries from the method, url and body stored here.
     */
    internal val activeRequests = java.util.concurrent.ConcurrentHashMap<org.chromium.net.UrlRequest, ActiveRequest>()

    /** Set by [get]; read by [jsonSourceForLog]. */
    private val lastGetServedFromRoomCache = ThreadLocal<Boolean?>()

    /** Hostname → IP resolved via DoH, reused by later requests. */
    private val dohResolvedIps = java.util.concurrent.ConcurrentHashMap<String, String>()

    /**
     * Steps run in order: JSON cache, circuit breaker, then network. A cache hit returns before
     * the breaker is consulted, so cached URLs keep working while their host's breaker is open,
     * and the hit is still reported to GetRetryPolicy as a success.
     */
    suspend fun get(
        url: String,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.CATALOG,
        cacheable: Boolean = false
    ): ApiResponse {
        /**
         * Null when the URL has no parseable host; the breaker check and getWithRetry then receive
         * an empty string.
         */
        val host = extractHostname(url)
        /**
         * Cleared on each call so that a flag left by an earlier cache hit on this thread does not
         * make jsonSourceForLog report "room" for a network result.
         */
        lastGetServedFromRoomCache.set(false)
        /**
         * Callers can force a network fetch with no-cache style headers, as decided by
         * shouldBypassJsonCache.
         */
        val useJsonCache =
            jsonCacheStore != null && !shouldBypassJsonCache(headers)

        if (useJsonCache) {
            jsonCacheStore?.readCached(url)?.let { cached ->
                lastGetServedFromRoomCache.set(true)
                GetRetryPolicy.recordSuccess(host)
                return cached
            }
        }

        /**
         * Thrown as an ApiException with status -1 rather than returned, so the typed helpers
         * propagate it unchanged.
         */
        if (GetRetryPolicy.isCircuitOpen(host ?: "")) {
            throw ApiException(-1, "Circuit breaker open for $host")
        }

        /**
         * One 15 s budget covers the whole getWithRetry call; on expiry withTimeout throws
         * TimeoutCancellationException. The trailing reset marks a network result for
         * jsonSourceForLog.
         */
        return withTimeout(API_TIMEOUT_MS) {
            getWithRetry(false, this@CronetApiClient, url, headers, priority, host ?: "", useJsonCache)
        }.also { lastGetServedFromRoomCache.set(false) }
    }

    private fun shouldBypassJsonCache(headers: Map<String, String>): Boolean {
        if (headers.isEmpty()) return false
        for ((k, v) in headers) {
            val key = k.lowercase()
            val value = v.lowercase()
            if (key == "cache-control" && (
                    value.contains("no-cache") ||
                        value.contains("no-store") ||
                        value.contains("must-revalidate")
                    )
            ) {
                return true
            }
            if (key == "pragma" && value.contains("no-cache")) return true
        }
        return false
    }

    /**
     * Null both for unparseable URLs and for URIs without a host, such as opaque or relative ones.
     */
    private fun extractHostname(url: String): String? {
        return try { URI(url).host } catch (e: Exception) { null }
    }

    /**
     * fetchMs spans the whole get call, including any cache lookup. A non-success status or a body
     * that parses to JSON null throws ApiException carrying the response status. Malformed JSON
     * surfaces as Moshi's own exception from fromJson.
     */
    suspend inline fun <reified T> getAs(
        url: String,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.CATALOG,
        cacheable: Boolean = false
    ): T {
        val fetchStart = SystemClock.elapsedRealtime()
        val response = get(url, headers, priority, cacheable)
        val fetchMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = moshi.adapter(T::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        // The size logged is the UTF-8 re-encoding of the body string, so a character such as "é"
        // counts as two bytes.
        JsonLoadLogger.logLoad(
            jsonFilenameForLog(url),
            jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        return parsed
    }

    // ======== GET LIST ========

    suspend inline fun <reified T> getAsList(
        url: String,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.CATALOG,
        cacheable: Boolean = false
    ): List<T> {
        val fetchStart = SystemClock.elapsedRealtime()
        val response = get(url, headers, priority, cacheable)
        val fetchMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        // Because of erasure, a reified T alone cannot describe List<T> to Moshi, so the
        // parameterized type is built explicitly.
        val listType = Types.newParameterizedType(List::class.java, T::class.java)
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = moshi.adapter<List<T>>(listType).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        JsonLoadLogger.logLoad(
            jsonFilenameForLog(url),
            jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        return parsed
    }

    /**
     * Unlike getAs, a status that GetRetryPolicy treats as an absent resource returns null before
     * the success check, without logging. A body that parses to null also returns null instead of
     * throwing, and the load is logged with success false.
     */
    suspend inline fun <reified T> getAsOrNull(
        url: String,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.CATALOG,
        cacheable: Boolean = false
    ): T? {
        val fetchStart = SystemClock.elapsedRealtime()
        val response = get(url, headers, priority, cacheable)
        val fetchMs = SystemClock.elapsedRealtime() - fetchStart
        if (GetRetryPolicy.isAbsentResourceStatus(response.statusCode)) return null
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = moshi.adapter(T::class.java).fromJson(response.body)
        JsonLoadLogger.logLoad(
            jsonFilenameForLog(url),
            jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            parsed != null
        )
        return parsed
    }

    /**
     * Not inline because the target type is fixed: a JSON object with string keys and
     * MappedCategory arrays as values. Example: {"movies":[...],"series":[]} gives a two-entry map
     * whose second list is empty.
     */
    suspend fun getAsCategoryMapping(
        url: String,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.CATALOG,
        cacheable: Boolean = false
    ): Map<String, List<MappedCategory>> {
        val fetchStart = SystemClock.elapsedRealtime()
        val response = get(url, headers, priority, cacheable)
        val fetchMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val listType = Types.newParameterizedType(List::class.java, MappedCategory::class.java)
        // The list type is nested inside the map type, so Moshi receives the full Map<String,
        // List<MappedCategory>> shape.
        val mapType = Types.newParameterizedType(Map::class.java, String::class.java, listType)
        val parseStart = SystemClock.elapsedRealtime()
        val mapping = moshi.adapter<Map<String, List<MappedCategory>>>(mapType).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse category mapping")
        JsonLoadLogger.logLoad(
            jsonFilenameForLog(url),
            jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        return mapping
    }

    /** Last path segment of [url] (or its host) for JSON load logs. */
    fun jsonFilenameForLog(url: String): String {
        return runCatching {
            val uri = URI(url)
            val name = uri.path.substringAfterLast('/')
            name.ifBlank { uri.host ?: "unknown.json" }
        }.getOrElse {
            url.substringAfterLast('/').take(120).ifBlank { "unknown.json" }
        }
    }

    /**
     * Reads the thread-local flag set by get, so "room" is reported only when the last get on this
     * thread was a cache hit. Otherwise an absolute http or https URL is labelled "cdn" and
     * anything else "generated".
     */
    fun jsonSourceForLog(url: String): String {
        if (lastGetServedFromRoomCache.get() == true) return "room"
        return if (url.startsWith("http://") || url.startsWith("https://")) "cdn" else "generated"
    }

    // ======== BINARY GET ========

    suspend fun getBytes(
        url: String,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.CATALOG
    ): ByteArray {
        // 30 s cap on the whole transfer; on expiry the coroutine is cancelled, and the handler
        // registered in executeBinaryRequest cancels the Cronet request.
        return withTimeout(BINARY_TIMEOUT_MS) {
            executeBinaryRequest(url, headers, priority)
        }
    }

    /**
     * Unlike executeRequest, a guard block here fails with an ApiException carrying status 451,
     * since a ByteArray result has no place for a status. Any non-2xx status also fails before the
     * body is read.
     */
    private suspend fun executeBinaryRequest(
        url: String,
        headers: Map<String, String>,
        priority: RequestPriority
    ): ByteArray = suspendCancellableCoroutine { continuation ->
        val caller = callerForLog()
        try {
            validateUrl(url)
            // "GET_BYTES" is the label the guard classifies, while the request itself is sent as
            // GET.
            enforcePlaybackEgressGuard("GET_BYTES", url, null, caller)?.let {
                continuation.resumeWithException(
                    ApiException(
                        statusCode = it.statusCode,
                        message = "Blocked app network request during playback",
                    ),
                )
                return@suspendCancellableCoroutine
            }
        } catch (e: ApiException) {
            continuation.resumeWithException(e)
            return@suspendCancellableCoroutine
        }

        val responseBuffer = ByteArrayOutputStream()
        // Raised only after the guard passes, so blocked and invalid requests never change the
        // count.
        executorQueueDepth.incrementAndGet()

        val callback = object : UrlRequest.Callback() {
            override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) {
                request.followRedirect()
            }

            // After resuming with the error, cancel leads to onCanceled, which does the map and
            // counter cleanup and whose isActive check prevents a second resume.
            override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
                if (info.httpStatusCode !in 200..299) {
                    continuation.resumeWithException(
                        ApiException(info.httpStatusCode, "HTTP ${info.httpStatusCode}")
                    )
                    request.cancel()
                    return
                }
                // One 64 KiB direct buffer is allocated per response and reused by every later
                // read.
                request.read(ByteBuffer.allocateDirect(65536))
            }

            // flip exposes the bytes Cronet wrote, they are copied out, and clear resets the
            // buffer before the next read; this loop continues until Cronet calls onSucceeded.
            override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
                byteBuffer.flip()
                val bytes = ByteArray(byteBuffer.remaining())
                byteBuffer.get(bytes)
                responseBuffer.write(bytes)
                byteBuffer.clear()
                request.read(byteBuffer)
            }

            override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                continuation.resume(responseBuffer.toByteArray())
            }

            override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                // The Cronet error message is passed to CronetManager before the caller sees the
                // failure.
                cronetManager.notifyResolveFailure(error.message)
                continuation.resumeWithException(ApiException(
                    info?.httpStatusCode ?: -1,
                    userFriendlyMessage(error),
                    error
                ))
            }

            override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                // Skips resuming when the continuation has already finished, as after a non-2xx
                // status or coroutine cancellation.
                if (continuation.isActive) {
                    continuation.resumeWithException(ApiException(-1, "Request cancelled"))
                }
            }
        }

        // Building or starting may throw; the catch at the end then undoes the counter increment,
        // because no callback will run for such a request.
        try {
            val requestBuilder = cronetManager.addAppIdentityHeaders(
                cronetManager.newUrlRequestBuilder(url, callback, cronetManager.executor)
                    .setHttpMethod("GET")
            )
                .addHeader("Accept", "image/*")
                .setPriority(priority.cronetValue)

            headers.forEach { (key, value) ->
                requestBuilder.addHeader(key, value)
            }

            val request = requestBuilder.build()
            // Registered before start so the entry exists by the time any callback tries to remove
            // it.
            activeRequests[request] = ActiveRequest("GET_BYTES", url, null, caller)
            request.start()

            // On coroutine cancellation, such as the getBytes timeout, the request is cancelled;
            // its onCanceled then finds the continuation inactive and does not resume it.
            continuation.invokeOnCancellation { 
                activeRequests.remove(request)
                request.cancel() 
            }

        } catch (e: Exception) {
            // Balances the increment above, because a request that failed to build or start never
            // reaches a terminal callback.
            executorQueueDepth.decrementAndGet()
            continuation.resumeWithException(ApiException(-1, "Failed to create request", e))
        }
    }

    // ======== POST ========

    suspend fun post(
        url: String,
        body: String,
        headers: Map<String, String> = emptyMap(),
        timeoutMs: Long = API_TIMEOUT_MS,
        priority: RequestPriority = RequestPriority.AUTH
    ): ApiResponse {
        // Content-Type is always set to application/json, replacing a caller value under that
        // exact key; a differently cased key such as "content-type" stays alongside it.
        val mergedHeaders = headers.toMutableMap().apply {
            put("Content-Type", "application/json")
        }
        val bodyBytes = body.toByteArray(Charsets.UTF_8)
        // timeoutMs bounds only executeRequest; the body is encoded before the timer starts.
        return withTimeout(timeoutMs) {
            executeRequest(url, "POST", mergedHeaders, bodyBytes, priority)
        }
    }

    /**
     * fetchMs here includes body serialization, because serializeBody runs after fetchStart is
     * taken.
     */
    suspend inline fun <reified T> postAs(
        url: String,
        body: Any,
        headers: Map<String, String> = emptyMap(),
        timeoutMs: Long = API_TIMEOUT_MS,
        priority: RequestPriority = RequestPriority.AUTH
    ): T {
        val fetchStart = SystemClock.elapsedRealtime()
        val bodyJson = serializeBody(body)
        val response = post(url, bodyJson, headers, timeoutMs, priority)
        val fetchMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = moshi.adapter(T::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        JsonLoadLogger.logLoad(
            jsonFilenameForLog(url),
            jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        return parsed
    }

    suspend inline fun <reified T> postAsWithDoH(
        url: String,
        body: Any,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.AUTH
    ): T {
        // Serialization happens before fetchStart, so fetchMs covers only postWithDoH.
        val bodyJson = serializeBody(body)
        val fetchStart = SystemClock.elapsedRealtime()
        val response = postWithDoH(url, bodyJson, headers, priority)
        val fetchMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = moshi.adapter(T::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        JsonLoadLogger.logLoad(
            jsonFilenameForLog(url),
            jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        return parsed
    }

    suspend inline fun <reified T> postAsWithDnsFailover(
        url: String,
        body: Any,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.AUTH
    ): T {
        val fetchStart = SystemClock.elapsedRealtime()
        val bodyJson = serializeBody(body)
        // Goes through requestWithDnsFailover, so transport errors get one retry by IP while
        // exceptions with 4xx or 5xx statuses are rethrown.
        val response = postWithDnsFailover(url, bodyJson, headers, priority)
        val fetchMs = SystemClock.elapsedRealtime() - fetchStart
        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }
        val parseStart = SystemClock.elapsedRealtime()
        val parsed = moshi.adapter(T::class.java).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        JsonLoadLogger.logLoad(
            jsonFilenameForLog(url),
            jsonSourceForLog(url),
            fetchMs,
            SystemClock.elapsedRealtime() - parseStart,
            response.body.toByteArray().size,
            true
        )
        return parsed
    }

    suspend fun postWithDoH(
        url: String,
        body: String,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.AUTH
    ): ApiResponse {
        val mergedHeaders = headers.toMutableMap().apply {
            put("Content-Type", "application/json")
        }
        val bodyBytes = body.toByteArray(Charsets.UTF_8)

        val hostname = extractHostname(url) ?: throw ApiException(-1, "Invalid URL: $url")
        // Only a non-null result is stored, so a failed lookup is attempted again on the next call
        // for that host.
        val resolvedIp = dohResolvedIps[hostname] ?: resolveViaDoH(hostname)?.also {
            dohResolvedIps[hostname] = it
        }

        if (resolvedIp != null) {
            // Both scheme forms are replaced so the original scheme is kept. Every occurrence of
            // the scheme-and-host text in the URL is replaced, not just the first.
            val ipUrl = url
                .replace("https://$hostname", "https://$resolvedIp")
                .replace("http://$hostname", "http://$resolvedIp")
            mergedHeaders["Host"] = hostname
            return executeRequest(ipUrl, "POST", mergedHeaders, bodyBytes, priority)
        }

        throw ApiException(-1, "DoH resolution failed for $hostname")
    }

    /**
     * Applies the same JSON Content-Type and UTF-8 body encoding as post, then leaves the primary
     * attempt and any fallback to requestWithDnsFailover.
     */
    suspend fun postWithDnsFailover(
        url: String,
        body: String,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.AUTH
    ): ApiResponse {
        val mergedHeaders = headers.toMutableMap().apply {
            put("Content-Type", "application/json")
        }
        val bodyBytes = body.toByteArray(Charsets.UTF_8)
        return requestWithDnsFailover(url, "POST", mergedHeaders, bodyBytes, priority)
    }

    // ======== DOWNLOAD TO FILE ========

    suspend fun downloadToFile(
        url: String,
        targetFile: File,
        headers: Map<String, String> = emptyMap(),
        priority: RequestPriority = RequestPriority.UPDATE_CHECK,
        onProgress: ((Long, Long) -> Unit)? = null
    ): Long = suspendCancellableCoroutine { continuation ->
        val caller = callerForLog()
        try {
            validateUrl(url)
            enforcePlaybackEgressGuard("DOWNLOAD", url, null, caller)?.let {
                continuation.resumeWithException(
                    ApiException(
                        statusCode = it.statusCode,
                        message = "Blocked app network request during playback",
                    ),
                )
                return@suspendCancellableCoroutine
            }
        } catch (e: ApiException) {
            continuation.resumeWithException(e)
            return@suspendCancellableCoroutine
        }

        // Progress state shared by the callbacks below. contentLength stays 0 when the server
        // sends no parseable Content-Length, and progress reporting is then off.
        var totalReported = 0L
        var lastReportedPercent = -1L
        var contentLength = 0L
        // Opened only after a 2xx status arrives, so an error response never creates or truncates
        // targetFile.
        var fileOutputStream: FileOutputStream? = null
        executorQueueDepth.incrementAndGet()

        val callback = object : UrlRequest.Callback() {
            override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) {
                request.followRedirect()
            }

            override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
                if (info.httpStatusCode !in 200..299) {
                    continuation.resumeWithException(
                        ApiException(info.httpStatusCode, "HTTP ${info.httpStatusCode}")
                    )
                    request.cancel()
                    return
                }
                // The header is looked up with this exact casing in allHeaders; a missing or
                // non-numeric value gives 0.
                contentLength = info.allHeaders["Content-Length"]?.firstOrNull()?.toLongOrNull() ?: 0L
                try {
                    // Parent directories are created first. If opening fails, the call fails and
                    // the request is cancelled; onCanceled then finds a null stream and leaves the
                    // file alone.
                    targetFile.parentFile?.mkdirs()
                    fileOutputStream = FileOutputStream(targetFile)
                    request.read(ByteBuffer.allocateDirect(65536))
                } catch (e: Exception) {
                    continuation.resumeWithException(
                        ApiException(-1, "Failed to open file for writing", e)
                    )
                    request.cancel()
                }
            }

            override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
                val workingBuffer: ByteBuffer = byteBuffer

                workingBuffer.flip()
                val bytes = ByteArray(workingBuffer.remaining())
                workingBuffer.get(bytes)
                try {
                    fileOutputStream?.write(bytes)
                } catch (e: Exception) {
                    continuation.resumeWithException(
                        ApiException(-1, "Failed to write to file", e)
                    )
                    request.cancel()
                    return
                }

                // Progress fires only when the integer percent changes. Example: with
                // contentLength 1,000,000 and 65,536-byte reads, the percents are 6, 13, 19 and so
                // on. A first read of 5,000 bytes gives 0, which still fires because
                // lastReportedPercent starts at -1.
                totalReported += bytes.size
                if (contentLength > 0) {
                    val percent = (totalReported * 100) / contentLength
                    if (percent != lastReportedPercent) {
                        lastReportedPercent = percent
                        onProgress?.invoke(totalReported, contentLength)
                    }
                }

                workingBuffer.clear()
                request.read(workingBuffer)
            }

            // The stream is closed before resuming, so the file is complete when the caller
            // receives totalReported, the number of bytes written.
            override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                try {
                    fileOutputStream?.close()
                    continuation.resume(totalReported)
                } catch (e: Exception) {
                    continuation.resumeWithException(
                        ApiException(-1, "Failed to close file", e)
                    )
                }
            }

            override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                cronetManager.notifyResolveFailure(error.message)
                fileOutputStream?.close() // Cleanup on failure
                targetFile.delete() // Remove partial download
                continuation.resumeWithException(ApiException(
                    info?.httpStatusCode ?: -1,
                    userFriendlyMessage(error),
                    error
                ))
            }

            override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                fileOutputStream?.close()
                // The file is deleted only if this request had opened it, so a cancel after a
                // non-2xx status leaves any existing file in place.
                if (fileOutputStream != null) targetFile.delete()
                if (continuation.isActive) {
                    continuation.resumeWithException(ApiException(-1, "Download cancelled"))
                }
            }
        }

        try {
            val requestBuilder = cronetManager.addAppIdentityHeaders(
                cronetManager.newUrlRequestBuilder(url, callback, cronetManager.executor)
                    .setHttpMethod("GET")
            )
                .addHeader("Accept", "*/*")
                .setPriority(priority.cronetValue)

            headers.forEach { (key, value) ->
                requestBuilder.addHeader(key, value)
            }

            val request = requestBuilder.build()
            activeRequests[request] = ActiveRequest("DOWNLOAD", url, null, caller)
            request.start()

            // Coroutine cancellation closes and deletes the file immediately, without waiting for
            // onCanceled.
            continuation.invokeOnCancellation { 
                activeRequests.remove(request)
                request.cancel()
                fileOutputStream?.close()
                targetFile.delete()
            }

        } catch (e: Exception) {
            executorQueueDepth.decrementAndGet()
            continuation.resumeWithException(ApiException(-1, "Failed to start download", e))
        }
    }

    // ======== CORE REQUEST EXECUTION ========

    internal suspend fun executeRequest(
        url: String,
        method: String,
        headers: Map<String, String>,
        body: ByteArray?,
        priority: RequestPriority = RequestPriority.CATALOG
    ): ApiResponse = suspendCancellableCoroutine { continuation ->
        val caller = callerForLog()
        try {
            validateUrl(url)
            // A blocked request resumes normally with the 451 response, so callers get a
            // non-success ApiResponse rather than an exception, and nothing is sent.
            enforcePlaybackEgressGuard(method, url, body, caller)?.let {
                continuation.resume(it)
                return@suspendCancellableCoroutine
            }
        } catch (e: ApiException) {
            continuation.resumeWithException(e)
            return@suspendCancellableCoroutine
        }

        val responseBuffer = ByteArrayOutputStream()
        executorQueueDepth.incrementAndGet()

        val callback = object : UrlRequest.Callback() {
            override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) {
                request.followRedirect()
            }

            // Reads the body for every status; a non-2xx response is returned as an ApiResponse
            // for the caller to judge.
            override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
                request.read(ByteBuffer.allocateDirect(65536))
            }

            override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
                byteBuffer.flip()
                val bytes = ByteArray(byteBuffer.remaining())
                byteBuffer.get(bytes)
                responseBuffer.write(bytes)
                byteBuffer.clear()
                request.read(byteBuffer)
            }

            override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                // The body is decoded as UTF-8 regardless of any charset the server declares.
                continuation.resume(
                    ApiResponse(info.httpStatusCode, responseBuffer.toString(Charsets.UTF_8.name()))
                )
            }

            override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                cronetManager.notifyResolveFailure(error.message)
                continuation.resumeWithException(ApiException(
                    info?.httpStatusCode ?: -1,
                    userFriendlyMessage(error),
                    error
                ))
            }

            override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
                activeRequests.remove(request)
                executorQueueDepth.decrementAndGet()
                continuation.resumeWithException(ApiException(-1, "Request cancelled"))
            }
        }

        try {
            val requestBuilder = cronetManager.addAppIdentityHeaders(
                cronetManager.newUrlRequestBuilder(url, callback, cronetManager.executor)
                    .setHttpMethod(method)
            )
                .addHeader("Accept", "application/json")
                .setPriority(priority.cronetValue)
                .setTrafficStatsTag(1)

            headers.forEach { (key, value) ->
                requestBuilder.addHeader(key, value)
            }

            // Only POST and PUT upload a body; for other methods a non-null body is kept only in
            // the activeRequests metadata.
            if (body != null && (method == "POST" || method == "PUT")) {
                requestBuilder.setUploadDataProvider(
                    ByteArrayUploadDataProvider(body),
                    cronetManager.executor
                )
            }

            val request = requestBuilder.build()
            // The body is stored so cancelRequestsBlockedDuringPlayback can reclassify the request
            // later.
            activeRequests[request] = ActiveRequest(method, url, body, caller)
            request.start()

            continuation.invokeOnCancellation { 
                activeRequests.remove(request)
                request.cancel()
            }
        } catch (e: ApiException) {
            // An ApiException raised while building keeps its own status and message; any other
            // exception is wrapped with status -1.
            executorQueueDepth.decrementAndGet()
            continuation.resumeWithException(e)
        } catch (e: Exception) {
            executorQueueDepth.decrementAndGet()
            continuation.resumeWithException(ApiException(-1, "Failed to create request", e))
        }
    }

    /**
     * Maps are written through a Map<String, Any> adapter, anything else through the adapter for
     * its runtime class. Example: mapOf("id" to "x", "tags" to listOf("a")) gives
     * {"id":"x","tags":["a"]}.
     */
    fun serializeBody(body: Any): String {
        return when (body) {
            is Map<*, *> -> {
                val type = Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    Any::class.java
                )
                moshi.adapter<Map<*, *>>(type).toJson(body)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val adapter = moshi.adapter(body::class.java) as JsonAdapter<Any>
                adapter.toJson(body)
            }
        }
    }

    /**
     * This empty-bodied 451 response is what executeRequest returns for a request the guard stops.
     */
    private fun playbackEgressBlockedResponse(): ApiResponse = ApiResponse(
        statusCode = PLAYBACK_EGRESS_BLOCKED_STATUS,
        body = "",
    )

    /**
     * Does nothing unless playback is active. Otherwise it cancels each in-flight request whose
     * stored method and URL classify as BLOCKED; each cancel leads to onCanceled, which removes
     * the entry and fails the caller. The one-shot allowances are not consulted here, so a request
     * they admitted is also cancelled if still in flight. Iterating the ConcurrentHashMap while
     * callbacks remove entries does not throw.
     */
    fun cancelRequestsBlockedDuringPlayback() {
        if (!activityTracker.isPlaybackActive()) return
        for ((request, meta) in activeRequests.entries) {
            val pec = classifyPlaybackEgress(meta.method, meta.url, meta.body)
            if (pec == PlaybackEgressClass.BLOCKED) {
                request.cancel()
            }
        }
    }

    /**
     * Statuses 400 to 599 are rethrown because the server was reached. Other ApiExceptions, such
     * as -1 transport failures, lead to one retry against a DoH-resolved IP with the original Host
     * header. A 451 from the playback guard arrives as a response rather than an exception, so it
     * never triggers failover. Exceptions of other types, including cancellation, pass through
     * untouched.
     */
    internal suspend fun requestWithDnsFailover(
        url: String,
        method: String,
        headers: Map<String, String>,
        body: ByteArray?,
        priority: RequestPriority
    ): ApiResponse {
        return try {
            executeRequest(url, method, headers, body, priority)
        } catch (e: ApiException) {
            if (e.statusCode in 400..599) throw e
            Log.w(TAG, "⚠️ Primary $method failed, attempting DNS failover: ${e.message}")

            // The failover needs a host name to resolve, so a URL without one fails with -1
            // instead of retrying.
            val hostname = extractHostname(url) ?: throw ApiException(-1, "Invalid URL: $url")

            Log.d(TAG, "🔄 DNS FAILOVER: Resolving $hostname via DoH...")

            // Shares the dohResolvedIps cache with postWithDoH, so an address found by either
            // method is reused by the other.
            val resolvedIp = dohResolvedIps[hostname] ?: resolveViaDoH(hostname)?.also {
                dohResolvedIps[hostname] = it
                Log.i(TAG, "✅ DoH resolved $hostname -> $it")
            }

            if (resolvedIp != null) {
                val ipUrl = url
                    .replace("https://$hostname", "https://$resolvedIp")
                    .replace("http://$hostname", "http://$resolvedIp")

                val failoverHeaders = headers.toMutableMap().apply {
                    put("Host", hostname)
                }

                Log.i(TAG, "🔄 Retrying with IP: $ipUrl (Host: $hostname)")
                executeRequest(ipUrl, method, failoverHeaders, body, priority)
            } else {
                throw ApiException(-1, "DNS resolution failed for $hostname")
            }
        }
    }

    /**
     * Asks the first provider and, if it returns null, the second; the result is null only when
     * both return null.
     */
    private suspend fun resolveViaDoH(host: String): String? {
        val cloudflareUrl = "https://1.1.1.1/dns-query?name=$host&type=A"
        resolveViaDoHProvider(host, cloudflareUrl, "Cloudflare")?.let { return it }
        Log.w(TAG, "Cloudflare DoH failed for $host, trying Google DoH fallback...")
        val googleUrl = "https://8.8.8.8/resolve?name=$host&type=A"
        return resolveViaDoHProvider(host, googleUrl, "Google")
    }

    private suspend fun resolveViaDoHProvider(host: String, url: String, provider: String): String? =
        withContext(Dispatchers.IO) {
            null
        }
}
