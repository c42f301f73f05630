/*
 * Startup configuration loading. loadConfig blocks the calling thread while it reads the Room row
 * keyed "remote_config". If that row parses, it is applied; otherwise the bundled app_urls.json
 * asset is applied. loadConfig then launches startupFollowUp, which calls fetchRemoteConfig at
 * once and again after each retry delay until a fetch succeeds. Every applied config goes through
 * applyConfig into RemoteConfigHolder, and a fetched body is saved back under the same Room key.
 * _isReady is only ever set to true in this code: by the cache path, the bundled path, or a
 * successful fetch.
 */
package app.remoteconfig

import android.content.Context
import android.os.SystemClock
import android.util.Log
import app.cache.room.RemoteConfigJsonDao
import app.cache.room.RemoteConfigJsonEntity
import app.catalog.ColdStartMetrics
import app.catalog.StartupTracer
import com.drareza.config.RemoteConfig
import com.drareza.network.CronetApiClient
import com.squareup.moshi.Moshi
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * RemoteConfigManager — JSON-driven configuration engine.
 *
 * At startup the config comes from the Room cache or, failing that, the bundled
 * app_urls.json. The remote config is then fetched over HTTPS via [CronetApiClient],
 * hot-swapped into [RemoteConfigHolder] and written to the Room cache.
 */
@Singleton
class RemoteConfigManager @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val apiClient: CronetApiClient,
    private val moshi: Moshi,
    private val dataStore: RemoteConfigJsonDao
) {

    /**
     * startupFollowUp adds an immediate first attempt ahead of these five delays, so one startup
     * makes at most six fetch attempts.
     */
    companion object {
        private const val TAG = "RemoteConfigManager"

        /**
         * Retry delays (ms) per attempt during startup.
         * Total worst-case wait = 2+5+15+30+60 = 112 s.
         */
        private val retryDelays = listOf(2_000L, 5_000L, 15_000L, 30_000L, 60_000L)

    }

    /**
     * Starts false and is only ever assigned true here, so collectors see false until the cache,
     * bundled or remote path has applied a config.
     */
    private val _isReady = MutableStateFlow(false)
    val isReady: StateFlow<Boolean> = _isReady.asStateFlow()

    // Moshi adapter is created once, on first use, and reused
    private val configAdapter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { moshi.adapter(RemoteConfig::class.java) }

    /**
     * Returns true only when Moshi yields a non-null RemoteConfig; any exception, such as
     * malformed JSON or a type mismatch, gives false. The cache and remote paths check a body with
     * this before applyConfig runs, so a body that fails here never replaces the holder's contents
     * on those paths.
     */
    internal fun parsesCleanly(json: String): Boolean =
        try { configAdapter.fromJson(json) != null } catch (e: Exception) { false }

    // ── startupFollowUp ────────────────────────────────────────────────────────

    /**
     * Fetches the remote config right away and, on failure, retries after each of
     * [retryDelays]. Gives up with the bundled/cached config in place once all fail.
     */
    internal suspend fun startupFollowUp(scope: CoroutineScope) {
        // Copied so the insert below does not alter the companion list; the loop then walks [0,
        // 2000, 5000, 15000, 30000, 60000].
        val delays = retryDelays.toMutableList()
        // A zero delay at the head makes the first attempt run without waiting, and the check
        // below skips the log and delay for it.
        delays.add(0, 0L)
        var attempt = 0
        for (delayMs in delays) {
            if (delayMs > 0L) {
                // attempt counts the fetches already made, so the wait of 2 s logs "attempt 1
                // failed" and the wait of 60 s logs "attempt 5 failed".
                Log.w(TAG, "Startup fetch attempt $attempt failed. Retrying in ${delayMs / 1000}s…")
                delay(delayMs)
            }
            attempt++
            if (fetchRemoteConfig()) {
                // After the first success, the periodic refresh is started in the caller's scope,
                // and the return ends the loop so no further retries run.
                scope.launch {
                    // Follow-up work after a successful startup fetch: the daily refresh
                    PeriodicRefresh(this@RemoteConfigManager, scope)()
                }
                return
            }
        }
        // Reached only after all six fetches returned false; whatever the cache or bundled path
        // put in RemoteConfigHolder stays in place.
        Log.e(TAG, "All startup fetch attempts exhausted. App running on bundled fallback.")
    }

    // ── applyConfig ────────────────────────────────────────────────────────────

    /**
     * Parses [json] into a [RemoteConfig] and updates [RemoteConfigHolder].
     *
     * @param json  The raw JSON string.
     * @param source Human-readable label for log messages ("bundled", "remote", etc.)
     */
    fun applyConfig(json: String, source: String) {
        // Every Exception, from parsing or from the logging below, is caught and logged here, so a
        // bad body leaves the holder unchanged and never throws to the caller.
        try {
            // A JSON null literal parses to null; the holder is left untouched in that case.
            val cfg = configAdapter.fromJson(json) ?: run {
                Log.w(TAG, "Parsed config was null from [$source].")
                return
            }
            // config is assigned before isLoaded, so the flag only turns true once a parsed config
            // is in place.
            RemoteConfigHolder.config    = cfg
            RemoteConfigHolder.isLoaded   = true

            // ── Verbose config breakdown ───────────────────────────────────────
            Log.i(TAG, "─── AppConfig loaded from [$source] ───")
            // Only the first four characters and the length are logged; a 20-character value
            // prints those four, then "***", then "(20 chars)".
            Log.i(TAG, "  TC              = ${if (cfg.tc.isNotEmpty()) "${cfg.tc.take(4)}*** (${cfg.tc.length} chars)" else "(empty)"}")
            Log.i(TAG, "  backend         = ${cfg.loginApi.backend}")
            Log.i(TAG, "  device_status   = ${cfg.loginApi.deviceStatus}")
            Log.i(TAG, "  message_receipt = ${cfg.loginApi.messageReceipt}")
            Log.i(TAG, "  content base    = ${cfg.contentApi.base}")
            Log.i(TAG, "  rails hash path = ${cfg.contentApi.railsHashPath}")
            Log.i(TAG, "  search          = ${cfg.contentApi.search}")
            Log.i(TAG, "  search_v10      = ${cfg.contentApi.searchV10}")
            Log.i(TAG, "  hero_ads        = ${cfg.contentApi.heroAds}")
            Log.i(TAG, "  stream_init     = ${cfg.contentApi.streamInit}")
            Log.i(TAG, "  profiles base   = ${cfg.profilesApi.base}")
            // ifEmpty swaps a blank value for "(empty)" so missing hashes and bases stand out in
            // the log.
            Log.i(TAG, "  osp1_hash       = ${cfg.liveChannels.osp1Hash.ifEmpty { "(empty)" }}")
            Log.i(TAG, "  osp2_hash       = ${cfg.liveChannels.osp2Hash.ifEmpty { "(empty)" }}")
            Log.i(TAG, "  osp1 base       = ${cfg.ospBase.osp1.ifEmpty { "(empty)" }}")
            Log.i(TAG, "  osp2 base       = ${cfg.ospBase.osp2.ifEmpty { "(empty)" }}")
            Log.i(TAG, "  cdn images      = ${cfg.cdn.images}")
            Log.i(TAG, "  cdn logos       = ${cfg.cdn.channelLogos}")
            Log.i(TAG, "  cdn epg         = ${cfg.cdn.epg}")
            Log.i(TAG, "  version_check   = ${cfg.updates.versionCheck}")
            Log.i(TAG, "  web.support     = ${cfg.web.support}")
            Log.i(TAG, "  web.activation  = ${cfg.web.activation}")
            Log.i(TAG, "  web.shop        = ${cfg.web.shop}")
            Log.i(TAG, "  web.live_support= ${cfg.web.liveSupport}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse config JSON from [$source]: ${e.message}")
            // Only the first 200 characters of the input are logged.
            Log.e(TAG, "JSON sample: ${json.take(200)}")
        }
    }

    /**
     * Fetches the config from the cloud URL over HTTPS (Cronet).
     * Parses success → [RemoteConfigHolder] + writes to Room cache.
     *
     * @return true on success.
     */
    suspend fun fetchRemoteConfig(): Boolean {
        // Wall-clock start; the HTTP timing below includes the switch onto Dispatchers.IO.
        val startMs = System.currentTimeMillis()
        val url = "https://config.example/remote-config.json"
        Log.i(TAG, "━━━ Remote config fetch START ━━━")
        Log.i(TAG, "URL: $url")

        return try {
            // The blocking client call runs on the IO pool; any exception it throws lands in the
            // catch below and makes this return false.
            val response = withContext(Dispatchers.IO) {
                apiClient.get(url)
            }
            val elapsed = System.currentTimeMillis() - startMs
            Log.i(TAG, "HTTP ${response.statusCode} in ${elapsed}ms  (body=${response.body.length} bytes)")

            // A non-success status returns false before anything is applied or saved, and logs at
            // most 200 characters of the body.
            if (!response.isSuccessful) {
                Log.w(TAG, "Fetch failed — HTTP ${response.statusCode}")
                Log.w(TAG, "Response body: ${response.body.take(200)}")
                return false
            }
            val json = response.body
            if (json.isBlank()) { Log.w(TAG, "Response body was empty."); return false }
            // Blank and unparseable bodies are rejected here, so only bodies that parse are
            // applied and stored in Room.
            if (!parsesCleanly(json)) { Log.w(TAG, "Response body did not parse as a config."); return false }

            // The apply step is timed with the monotonic clock.
            val applyStartMs = SystemClock.elapsedRealtime()
            applyConfig(json, "remote")
            val applyMs = SystemClock.elapsedRealtime() - applyStartMs

            // Gives "remote-config.json"; the second argument returns the whole URL if it has no
            // slash.
            val sourceLabel = url.substringAfterLast('/', url)
            StartupTracer.logJsonLoad(
                source = sourceLabel,
                method = "cdn",
                readHttpMs = elapsed,
                parseMs = applyMs,
                bytes = json.toByteArray(Charsets.UTF_8).size,
                cacheHit = false
            )

            // Stored under "remote_config", the key loadConfig reads on the next start, so this
            // body becomes the next cached config.
            val row = RemoteConfigJsonEntity(
                fetchedAt = System.currentTimeMillis(),
                configKey = "remote_config",
                body = json
            )
            // The config has already been applied at this point; if saving throws, the catch
            // returns false and this call leaves _isReady unchanged.
            dataStore.saveConfig(row)
            _isReady.value = true
            // This milestone name is also recorded by both loadConfig paths, so one startup can
            // record it twice.
            ColdStartMetrics.recordMilestone("remote_config_ready")
            Log.i(TAG, "━━━ Remote config fetch DONE — hot-swap applied. ━━━")
            true
        } catch (e: Exception) {
            val elapsed = System.currentTimeMillis() - startMs
            Log.e(TAG, "━━━ Remote config fetch FAILED after ${elapsed}ms: ${e.javaClass.simpleName}: ${e.message} ━━━")
            false
        }
    }

    // ── loadConfig: Startup strategy ───────────────────────────────────────────

    /**
     * Startup bootstrap: reads the Room cache or, failing that, the bundled JSON
     * (blocking the calling thread) to unblock the UI, then launches [startupFollowUp].
     */
    fun loadConfig(scope: CoroutineScope) {
        // 1. Try Room cache first
        StartupTracer.logStatus("RemoteConfig.disk_read_parse", "start")
        // runBlocking holds the calling thread until the Room read, the parse check and the apply
        // finish on the IO pool; the result says whether the cache was used.
        val hasCached = runBlocking(Dispatchers.IO) {
            val cached = dataStore.config("remote_config")
            // A missing row or a body that fails to parse both fall through to the bundled asset.
            if (cached != null && parsesCleanly(cached.body)) {
                Log.i(TAG, "Loaded cached config from Room — UI unblocked (isReady=true)")
                val cacheStart = SystemClock.elapsedRealtime()
                applyConfig(cached.body, "cache")
                val cacheMs = SystemClock.elapsedRealtime() - cacheStart
                StartupTracer.logJsonLoad(
                    source = "remote_config",
                    method = "cache",
                    readHttpMs = 0L,
                    parseMs = cacheMs,
                    bytes = cached.body.toByteArray(Charsets.UTF_8).size,
                    cacheHit = true
                )
                // Marked ready from the cache alone, before any network fetch.
                _isReady.value = true
                ColdStartMetrics.recordMilestone("remote_config_ready")
                true
            } else {
                Log.d(TAG, "No usable cached config found in Room.")
                false
            }
        }

        // 2. If no cache, apply bundled JSON immediately so UI unblocks
        if (!hasCached) {
            // Failures opening or reading the asset are caught at the bottom and only logged,
            // leaving _isReady false.
            try {
                StartupTracer.logStatus("RemoteConfig.bundled_read", "start")
                val readStart = SystemClock.elapsedRealtime()
                val bundledJson = context.assets.open("app_urls.json")
                    .bufferedReader().use { it.readText() }
                val readMs = SystemClock.elapsedRealtime() - readStart
                StartupTracer.logStatus("RemoteConfig.bundled_read", "end bytes=${bundledJson.length}")
                // A blank asset skips the apply step, so _isReady stays false and only the
                // follow-up fetch can set it.
                if (bundledJson.isNotBlank()) {
                    val parseStart = SystemClock.elapsedRealtime()
                    StartupTracer.logStatus("RemoteConfig.parse", "start")
                    // applyConfig catches Exception itself, so only other Throwables such as
                    // Errors reach this handler. It logs them with a 120-character message and
                    // rethrows; the outer catch handles only Exception, so those Throwables escape
                    // loadConfig.
                    try {
                        applyConfig(bundledJson, "bundled")
                        StartupTracer.logStatus("RemoteConfig.parse", "source=bundled")
                    } catch (t: Throwable) {
                        StartupTracer.logStatus(
                            "RemoteConfig.parse",
                            "error=${t.javaClass.simpleName}:${t.message.orEmpty().take(120)}"
                        )
                        throw t
                    }
                    val parseMs = SystemClock.elapsedRealtime() - parseStart
                    // The asset read is also logged with cacheHit true.
                    StartupTracer.logJsonLoad(
                        source = "app_urls.json",
                        method = "assets",
                        readHttpMs = readMs,
                        parseMs = parseMs,
                        bytes = bundledJson.toByteArray(Charsets.UTF_8).size,
                        cacheHit = true
                    )
                    _isReady.value = true
                    ColdStartMetrics.recordMilestone("remote_config_ready")
                    Log.i(TAG, "Bundled defaults applied from app_urls.json — UI unblocked (isReady=true)")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Could not load bundled app_urls.json: ${e.message}")
            }
        }
        // "bundled_or_missing" covers both an applied asset and a failed or blank one.
        StartupTracer.logStatus("RemoteConfig.disk_read_parse", "end source=${if (hasCached) "cache" else "bundled_or_missing"}")

        // Runs whenever loadConfig returns normally, whether the cache, the bundled asset or
        // neither was applied.
        scope.launch {
            startupFollowUp(scope)
        }
    }
}
