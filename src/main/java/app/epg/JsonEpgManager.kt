package app.epg

import android.content.Context
import android.util.Log
import util.unsafeLazy
import app.playback.JsonCacheStore
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.model.EpgListing
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import com.drareza.network.networkCoroutineExceptionHandler
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON EPG fetcher with negative cache, in-flight dedup and rate limiting.
 *
 * Architecture:
 * ```
 * fetchEpg(streamId, pageUrl, requireHealthyPrimary):
 *   1. rateLimiter.acquire()            ← rate limit concurrent fetches
 *   2. HTTP GET (no-cache headers)
 *      └─ Failure / empty → negative cache
 *   3. Trim to 6h past → 24h future window
 *      └─ Nothing left → evict cache and refetch once with _bypass query
 *   4. Return programmes
 * ```
 */
class JsonEpgManager(
    context: Context,
    private val apiClient: CronetApiClient,
    private val streamErrorReporter: StreamErrorReporter,
    private val jsonCacheStore: JsonCacheStore,
    private val moshi: Moshi
) {

    private val listType = Types.newParameterizedType(List::class.java, EpgListing::class.java)

    private val listAdapter by unsafeLazy { moshi.adapter<List<EpgListing>>(listType) }

    // ─── Concurrency controls ─────────────────────────────────

    val negativeCache = ConcurrentHashMap<String, Long>()

    // ─── Outgoing fetch dedup (join in-flight, not parallel) ──

    val inFlight = ConcurrentHashMap<String, Deferred<List<EpgListing>>>()

    // ─── Telemetry counters ──────

    val successCount = AtomicInteger(0)

    /** Network EPG GETs made by this manager (the Live TV memory log reads it). */
    val netFetchCount = AtomicInteger(0)

    /** The fetches in flight, by URL (same map as [inFlight]). */
    val inFlightRequests: ConcurrentHashMap<String, Deferred<List<EpgListing>>> get() = inFlight

    /** EPG of one channel row: joins an in-flight fetch of the same URL, skips URLs that failed within a minute. */
    suspend fun fetchChannelEpg(streamId: String, epgUrl: String?): List<EpgListing> =
        fetchEpgSuspend(this, streamId, epgUrl)

    /** The short EPG of one channel (player and detail callers): the same fetch as [fetchChannelEpg]. */
    suspend fun fetchShortEpg(streamId: String, epgUrl: String?): List<EpgListing> =
        fetchEpgSuspend(this, streamId, epgUrl)

    /** Live TV closed: cancels the fetches in flight; the negative cache stays. */
    fun clearSession() {
        val pending = inFlight.values.toList()
        inFlight.clear()
        pending.forEach { it.cancel() }
    }

    /** Heavy browse state released (playback in front): the in-flight fetches and the negative cache. */
    fun clear() {
        clearSession()
        clearNegativeCache()
    }

    /** Clear in-memory negative cache. */
    fun clearNegativeCache() {
        val size = negativeCache.size
        negativeCache.clear()
        // Logs only when entries were actually removed.
        if (size > 0) {
            Log.i("JsonEpgManager", "Cleared $size EPG negative-cache entries from memory")
        }
    }

    /**
     * At most 3 EPG GETs run at once across all streams.
     */
    private val rateLimiter = Semaphore(3)
    val scope =
        CoroutineScope(
            Dispatchers.IO +
                SupervisorJob() +
                networkCoroutineExceptionHandler,
        )
    private val started = AtomicBoolean(false)

    init { scope.launch { startEpgDepthFirstWorker() } }

    /**
     * Runs once per manager: EPG pages are fetched live (negative cache, no JSON cache), so the
     * legacy EPG rows left in the JSON cache are dropped.
     */
    private suspend fun startEpgDepthFirstWorker() {
        if (!started.compareAndSet(false, true)) return
        jsonCacheStore.purgeEpgRows()
    }

    /**
     * Core fetch: direct GET
     */
    suspend fun fetchEpg(streamId: String, pageUrl: String, requireHealthyPrimary: Boolean): List<EpgListing> {
        val startMs = System.currentTimeMillis()
        Log.i(
            "JsonEpgManager",
            "GET EPG $streamId → $pageUrl" +
                if (requireHealthyPrimary) " (stale-retry)" else "",
        )
        return try {
            rateLimiter.acquire()
            val result =
                try {
                    netFetchCount.incrementAndGet()
                    // Bypass HTTP cache to always get fresh data
                    apiClient.get(pageUrl, NO_CACHE_HEADERS, RequestPriority.CATALOG, true)
                } finally {
                    // The permit is released right after the GET, so parsing and filtering don't
                    // count against the limit of 3.
                    rateLimiter.release()
                }

            if (!result.isSuccessful) {
                Log.w("JsonEpgManager", "EPG HTTP ${result.statusCode} for $streamId url=$pageUrl")
                // A 404 is not reported but is still negative-cached below.
                if (result.statusCode != 404) {
                    streamErrorReporter.reportCatalogLoadFailed(
                        category = "epg",
                        failureMode = "single_http",
                        url = pageUrl,
                        message = "single_http_${result.statusCode}",
                        httpStatus = result.statusCode,
                        durationMs = System.currentTimeMillis() - startMs,
                        extra = mapOf("stream_id" to streamId),
                    )
                }
                // fetchEpgSuspend skips this URL for 60 seconds after this timestamp.
                negativeCache[pageUrl] = System.currentTimeMillis()
                return emptyList()
            }

            val (updatedTimestamp, programmes) = parseEpgJson(result.body, streamId)

            if (programmes.isEmpty()) {
                Log.w(
                    "JsonEpgManager",
                    "EPG empty programmes for $streamId from $pageUrl " +
                        "(body ${result.body.length} bytes)",
                )
                negativeCache[pageUrl] = System.currentTimeMillis()
                return emptyList()
            }

            // On-the-fly filter: always return raw data filtered to window
            val windowed = filterToWindow(programmes)
            if (windowed.isNotEmpty()) {
                successCount.incrementAndGet()
                // A success clears any earlier failure for this URL.
                negativeCache.remove(pageUrl)
                Log.i(
                    "JsonEpgManager",
                    "EPG OK $streamId: ${windowed.size}/${programmes.size} programmes in UI window",
                )
                return windowed
            }

            // Trim removed ALL programmes — log diagnostics
            if (requireHealthyPrimary) {
                val nowSec = System.currentTimeMillis() / 1000
                Log.w(
                    "JsonEpgManager",
                    "EPG trim removed all ${programmes.size} programmes for $streamId " +
                        "(device now=$nowSec) after stale-retry",
                )
                return emptyList()
            }

            // Immediate refetch: evict cache, bypass caches with _bypass query
            Log.w(
                "JsonEpgManager",
                "EPG present-time empty for $streamId (${programmes.size} programmes parsed) — immediate refetch",
            )
            jsonCacheStore.evict(pageUrl)
            // A millisecond timestamp makes the URL unique, so URL-keyed caches miss. It is
            // appended with & when the URL already has a query, else with ?.
            val bypassUrl =
                if (pageUrl.contains("?")) {
                    "$pageUrl&_bypass=${System.currentTimeMillis()}"
                } else {
                    "$pageUrl?_bypass=${System.currentTimeMillis()}"
                }
            // The retry passes requireHealthyPrimary = true, which returns at the empty-window
            // branch instead of recursing, so there is at most one refetch. Failures in it are
            // negative-cached under the bypass URL, not the original pageUrl.
            return fetchEpg(streamId, bypassUrl, true)
        } catch (e: Exception) {
            // A cancelled fetch stops here; a timeout of a still active fetch is an ordinary failure.
            currentCoroutineContext().ensureActive()
            Log.e("JsonEpgManager", "EPG exception for $streamId: ${e.message}", e)
            streamErrorReporter.reportCatalogLoadFailed(
                category = "epg",
                failureMode = "exception",
                url = pageUrl,
                message = e.message,
                httpStatus = (e as? ApiException)?.statusCode,
                durationMs = System.currentTimeMillis() - startMs,
                extra = mapOf("stream_id" to streamId),
            )
            negativeCache[pageUrl] = System.currentTimeMillis()
            emptyList()
        }
    }

    companion object {
        private val NO_CACHE_HEADERS = mapOf("Cache-Control" to "no-cache", "Pragma" to "no-cache")

        /** Parse v10 single-file JSON format → (updatedTimestamp, programmes) */
        private fun parseEpgJson(
            json: String,
            streamId: String,
        ): Pair<Long, List<EpgListing>> {
            // A malformed body throws here and is handled by the outer catch, which
            // negative-caches the URL.
            val envelope = JSONObject(json)
            val updated = envelope.optLong("updated", 0L)
            val epgId = envelope.optString("epg_id", "")
            // A missing programmes array parses as empty, which the caller treats as a failure.
            val programmesArr = envelope.optJSONArray("programmes") ?: JSONArray()

            val programmes =
                (0 until programmesArr.length())
                    .mapNotNull { i ->
                        val obj = programmesArr.optJSONObject(i) ?: return@mapNotNull null
                        val startEpoch = obj.optLong("start_epoch", 0L)
                        val stopEpoch = obj.optLong("stop_epoch", 0L)
                        // Entries without a positive start and stop epoch are dropped.
                        if (startEpoch <= 0 || stopEpoch <= 0) {
                            return@mapNotNull null
                        }
                        // Stable epoch-based id per channel.
                        val epgIndex = "${streamId}_$startEpoch"
                        EpgListing(
                            id = epgIndex,
                            epgId = epgIndex,
                            title = obj.optString("title"),
                            lang = "en",
                            start = obj.optString("start"),
                            end = obj.optString("stop"),
                            description = obj.optString("desc").takeIf { it.isNotBlank() },
                            channelId = streamId,
                            startTimestamp = startEpoch,
                            stopTimestamp = stopEpoch,
                            hasArchive = 0,
                            nowPlaying = if (obj.optBoolean("is_new", false)) 1 else 0,
                        )
                    }.distinctBy { "${it.startTimestamp}_${it.stopTimestamp}" }

            Log.i(
                "JsonEpgManager",
                "Parsed v10 EPG streamId=$streamId epg_id=$epgId raw=${programmesArr.length()} distinct=${programmes.size}",
            )
            return Pair(updated, programmes)
        }

        /**
         * Keeps programmes overlapping [now − 6h, now + 24h); those starting at or after now + 6h
         * lose their description. Example: now = 100000 gives bounds 78400 and 186400 with detail
         * cutoff 121600. A programme 130000–133600 is kept without description, one starting at
         * 190000 is dropped.
         */
        private fun filterToWindow(programmes: List<EpgListing>): List<EpgListing> {
            val nowSec = System.currentTimeMillis() / 1000
            val windowStart = nowSec - 6 * 3600
            val windowEnd = nowSec + 24 * 3600
            val detailStart = nowSec + 6 * 3600
            return programmes.mapNotNull { p ->
                val s = p.startTimestamp ?: 0
                val e = p.stopTimestamp ?: 0
                if (s >= windowEnd || e <= windowStart) return@mapNotNull null
                if (s >= detailStart || e <= windowStart) {
                    // A programme whose description is already null or blank is returned as is,
                    // without a copy.
                    return@mapNotNull if (p.description.isNullOrBlank()) p else p.copy(description = null)
                }
                p
            }
        }
    }
}
