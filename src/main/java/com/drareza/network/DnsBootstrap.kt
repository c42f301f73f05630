package com.drareza.network

import android.content.Context
import android.os.SystemClock
import android.util.Log
import app.cache.room.DnsBootstrapJsonEntity
import cache.RoomBuilders
import com.drareza.data.local.room.DrareZaRoomDatabase
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import org.json.JSONObject
import app.catalog.StartupTracer

/**
 * DNS bootstrap for the Cronet host resolver.
 *
 * Fetches `lldns.json`, parses its `{host -> ipv4 records}` map, and persists
 * the primary IP per host into a Room-backed cache with a TTL. The same data
 * drives:
 *
 *   - {@link #loadMap}/{@link #loadSeed}/{@link #effectiveMap} — the runtime
 *     host->IP map.
 *   - {@link #resolverRules} — the Cronet `MAP host ip` resolver-rules string.
 *   - {@link #isStale} — whether the persisted cache is past its TTL.
 *
 * Refresh is best-effort: a failed persist is logged and the existing cache
 * stays intact. refresh() and onDomainFailure() are safe to call from any thread.
 */
internal object DnsBootstrap {

    private const val TAG = "DnsBootstrap"
    private const val SEED_ASSET = "domain_mapper.json"
    private const val CACHE_KEY = "lldns_map"
    private const val DEFAULT_TTL_SECONDS = 172_800L // 48 h
    private const val MAX_BODY_BYTES = 256 * 1024

    // Host -> IP pins. Applied LAST so they override the persisted map and the seed.
    val HARDCODED_HOST_PINS: Map<String, String> = mapOf(
        "media-api.example" to "203.0.113.1",
    )

    /**
     * Parse format:
     *   { "hosts": { host: { "ipv4": [primary, ...] } } }
     */
    const val LLDNS_URL = "https://dns-bootstrap.example/lldns.json"

    /** Minimum interval between two fetches; calls inside it are dropped. */
    private const val MIN_REFRESH_INTERVAL_MS = 60_000L

    /** Single-flight guard — only one lldns fetch in flight at a time.
     *  Updates are wrapped in synchronized(this) for the check-and-set compound. */
    @Volatile private var inFlight = false
    @Volatile private var lastFetchAtMs = 0L

    @Volatile private var roomDb: DrareZaRoomDatabase? = null

    private fun getDatabase(context: Context): DrareZaRoomDatabase {
        // The second null check inside the lock stops two threads from each building a database.
        return roomDb ?: synchronized(this) {
            roomDb ?: RoomBuilders.databaseBuilder(context.applicationContext)
                .fallbackToDestructiveMigration()
                .build().also { roomDb = it }
        }
    }

    /**
     * Refresh lldns.json with a single Cronet request and a 256 KB body cap.
     * Persists the response to the DNS bootstrap cache on success; on parse
     * failure leaves the cache untouched. Coalesces re-entrant calls via
     * {@link #inFlight}.
     */
    fun refresh(context: Context, cronet: CronetManager) = fetch(context, cronet, "startup")

    /** lldns refresh after a domain failure. Shares the single-flight guard
     *  and the refresh interval with refresh(). */
    fun onDomainFailure(context: Context, cronet: CronetManager) = fetch(context, cronet, "domain-failure")

    /** Returns false on a fresh cache, true on a stale or absent one. */
    fun isStale(context: Context): Boolean {
        // runBlocking holds the calling thread until the Room read finishes.
        return runBlocking(Dispatchers.IO) {
            val d = getDatabase(context)
            val raw = d.getDnsBootstrapDao().get()
                ?: return@runBlocking true
            val ageMs = System.currentTimeMillis() - raw.fetchedAt
            val ttlMs = raw.ttlSeconds * 1000L
            // With a TTL of 172 800 s the limit is 172 800 000 ms. An age equal to the limit still
            // counts as fresh.
            ageMs > ttlMs
        }
    }

    /**
     * The host->IP map from the persisted lldns cache. Empty when there is no
     * cache or it cannot be parsed. Thread: safe to call from any thread.
     */
    fun loadMap(context: Context): Map<String, String> {
        return runBlocking(Dispatchers.IO) {
            val d = getDatabase(context)
            val raw = d.getDnsBootstrapDao().get()
                ?: return@runBlocking emptyMap<String, String>()
            parseHostIpMap(raw.body)
        }
    }

    /**
     * The host->IP seed map from the asset {@code domain_mapper.json}, used when
     * the persisted cache is empty. Same {host -> ip} shape as {@link #loadMap}.
     * Empty if the file is missing or malformed.
     * Thread: any non-main thread.
     */
    fun loadSeed(context: Context): Map<String, String> {
        val empty = emptyMap<String, String>()
        return try {
            val t0 = SystemClock.elapsedRealtime()
            val jsonStr = context.assets.open(SEED_ASSET).bufferedReader().use { it.readText() }
            val readMs = SystemClock.elapsedRealtime() - t0
            val t1 = SystemClock.elapsedRealtime()
            // The seed uses a different shape from the cache: {"domains": {host: {"ipv4_primary":
            // ip}}}.
            val domains = JSONObject(jsonStr).optJSONObject("domains") ?: return empty
            val out = buildMap<String, String> {
                val keys = domains.keys()
                while (keys.hasNext()) {
                    val domain = keys.next()
                    val ip = domains.optJSONObject(domain)?.optString("ipv4_primary")
                    if (!ip.isNullOrBlank()) put(domain, ip)
                }
            }
            StartupTracer.logJson(
                filename = "domain_mapper.json", source = "assets",
                readMs = readMs, parseMs = SystemClock.elapsedRealtime() - t1,
                bytes = jsonStr.toByteArray().size, blocking = true,
            )
            out
        } catch (e: Exception) {
            Log.w(TAG, "loadSeed failed", e)
            empty
        }
    }

    /**
     * The host->IP map a load should resolve against: the persisted lldns cache
     * when present, otherwise the asset seed, with the hardcoded pins layered
     * last (override both). Thread: any non-main thread.
     */
    fun effectiveMap(context: Context): Map<String, String> {
        // Persisted lldns cache wins; asset seed only when empty.
        val base: Map<String, String> = loadMap(context).ifEmpty { loadSeed(context) }
        // LinkedHashMap keeps base order. A pinned host already in base keeps its position but
        // takes the pin's IP.
        return LinkedHashMap(base).apply { HARDCODED_HOST_PINS.forEach { (h, ip) -> put(h, ip) } }
    }

    /**
     * Resolver-rules string for the host-override resolver: {@code
     * MAP host ip,MAP host2 ip2,...}. Built from the persisted lldns cache (or the
     * asset seed for an empty cache) plus the hardcoded pins layered last (so they
     * override the same host in lldns). null only when no cache, seed, or pin
     * exists.
     */
    fun resolverRules(context: Context): String? {
        // Same source as effectiveMap (loadMap, seed fallback), + pins.
        val base: Map<String, String> = loadMap(context).ifEmpty { loadSeed(context) }
        val merged = LinkedHashMap(base)
        HARDCODED_HOST_PINS.forEach { (h, ip) -> merged[h] = ip }
        // HARDCODED_HOST_PINS is never empty here, so merged always holds at least the pin.
        if (merged.isEmpty()) return null
        return merged.entries.joinToString(",") { "MAP ${it.key} ${it.value}" }
    }

    private fun parseHostIpMap(raw: String): Map<String, String> {
        if (raw.isBlank()) return emptyMap()
        return try {
            val root = JSONObject(raw)
            buildMap<String, String> {
                val keys = root.keys()
                while (keys.hasNext()) {
                    val host = keys.next()
                    // The persisted JSON is the flat {host: ip} object written by persist, not the
                    // lldns shape.
                    val ip = root.optString(host)
                    if (!ip.isBlank()) put(host, ip)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "DNS Room cache parse failed", e)
            emptyMap()
        }
    }

    /**
     * Parse the lldns body and write `{host -> ipv4[0] (primary)}` to the
     * DNS bootstrap cache. Only the primary IP is persisted. Returns true if
     * the cache changed.
     */
    private fun persist(context: Context, json: String, blocking: Boolean): Boolean {
        if (json.isBlank()) return false
        val t0 = SystemClock.elapsedRealtime()
        // Malformed JSON throws here. The caller in onSucceeded catches it, so the cache stays
        // intact.
        val root = JSONObject(json)
        val hosts = root.optJSONObject("hosts") ?: return false

        // A missing dns_policy, or a TTL of 0 or less, falls back to 48 h (172 800 s).
        val ttlSeconds = root.optJSONObject("dns_policy")?.let {
            val ttl = it.optLong("record_ttl_seconds", 0)
            if (ttl > 0) ttl else DEFAULT_TTL_SECONDS
        } ?: DEFAULT_TTL_SECONDS

        val primary = JSONObject()
        val keys = hosts.keys()
        while (keys.hasNext()) {
            val host = keys.next()
            val entry = hosts.optJSONObject(host) ?: continue
            val ipv4 = entry.optJSONArray("ipv4") ?: continue
            if (ipv4.length() > 0) {
                val ip = ipv4.optString(0)
                if (!ip.isBlank()) primary.put(host, ip)
            }
        }
        // A body with no usable host leaves the existing cache row untouched.
        if (primary.length() == 0) return false

        val body = primary.toString()
        val changed = runBlocking(Dispatchers.IO) {
            val dao = getDatabase(context).getDnsBootstrapDao()
            val old = dao.get()
            // The row is upserted even when the JSON is unchanged. This resets fetchedAtMs and the
            // TTL, so isStale turns false again.
            val raw = DnsBootstrapJsonEntity(CACHE_KEY, body, System.currentTimeMillis(), ttlSeconds)
            dao.upsert(raw)
            // Only a difference in the host->IP JSON counts as changed. A new timestamp or TTL
            // alone does not.
            old == null || old.body != raw.body
        }
        Log.i(TAG, "DNS bootstrap parsed ${primary.length()} hosts (ttl=${ttlSeconds}s, bytes=${body.length})")
        StartupTracer.logJson(
            filename = "lldns.json", source = "cdn",
            readMs = 0L, parseMs = SystemClock.elapsedRealtime() - t0,
            bytes = json.toByteArray().size, blocking = blocking,
        )
        return changed
    }

    private fun fetch(context: Context, cronet: CronetManager, reason: String) {
        // An uninitialized engine returns before the stamps change, so it does not use up the
        // refresh interval.
        if (!cronet.isInitialized()) return
        val nowMs = System.currentTimeMillis()
        // The inFlight check and both stamps must change under one lock, or two callers could both
        // pass the check and start two requests.
        synchronized(this) {
            if (inFlight) return
            // lastFetchAtMs is stamped when a fetch starts, not when it ends, so a failed or
            // cancelled fetch still blocks retries. For example, a fetch started at t=0 makes any
            // call before t=60 000 ms return without fetching.
            if (lastFetchAtMs != 0L && nowMs - lastFetchAtMs < MIN_REFRESH_INTERVAL_MS) return
            inFlight = true
            lastFetchAtMs = nowMs
        }

        // Each fetch gets its own executor. Every terminal callback and the start-failure path
        // shut it down, or its thread would linger.
        val executor = Executors.newSingleThreadExecutor()
        val body = StringBuilder()
        val appCtx = context.applicationContext

        val callback = object : UrlRequest.Callback() {
            override fun onRedirectReceived(
                request: UrlRequest, info: UrlResponseInfo?, newLocationUrl: String?,
            ) { request.followRedirect() }

            override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo?) {
                request.read(ByteBuffer.allocateDirect(16 * 1024))
            }

            override fun onReadCompleted(
                request: UrlRequest, info: UrlResponseInfo?, byteBuffer: ByteBuffer,
            ) {
                // flip switches the buffer from Cronet's writes to our read. clear then readies it
                // for the next read into the same direct buffer.
                byteBuffer.flip()
                val bytes = ByteArray(byteBuffer.remaining())
                byteBuffer.get(bytes)
                // The cap check runs before appending, so the last accepted chunk can take the
                // body past MAX_BODY_BYTES by up to one 16 KB read. Later chunks are still read
                // and dropped so the request reaches onSucceeded. The check counts UTF-16 chars,
                // not bytes.
                if (body.length < MAX_BODY_BYTES) body.append(String(bytes, Charsets.UTF_8))
                byteBuffer.clear()
                request.read(byteBuffer)
            }

            override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo?) {
                try {
                    persist(appCtx, body.toString(), blocking = false)
                } catch (e: Exception) {
                    Log.w(TAG, "persist failed", e)
                }
                // Only restart the engine when the DNS rules differ from what
                // the live engine was built with.
                inFlight = false
                executor.shutdown()
                // The rules are rebuilt from the just-persisted cache, with the seed and pins
                // applied, and compared as a string to those the live engine was built with.
                val newRules = resolverRules(appCtx)
                val liveRules = cronet.appliedResolverRulesSnapshot()
                if (newRules == null || newRules == liveRules) return
                // The restart runs on its own thread, apart from this callback and the executor
                // that was just shut down.
                Thread {
                    try {
                        Log.i(TAG, "DNS rules differ from live engine after $reason \u2014 restarting Cronet to apply")
                        cronet.restart(appCtx)
                    } catch (e: Exception) {
                        Log.w(TAG, "engine restart after DNS refresh failed", e)
                    }
                }.start()
            }

            override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException?) {
                Log.w(TAG, "lldns fetch failed ($reason): ${error?.message}")
                inFlight = false
                executor.shutdown()
            }

            override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
                inFlight = false
                executor.shutdown()
            }
        }

        try {
            cronet.addAppIdentityHeaders(cronet.newUrlRequestBuilder(LLDNS_URL, callback, executor))
                .build().also { it.start() }
            Log.i(TAG, "lldns refresh started ($reason): $LLDNS_URL")
        } catch (e: Exception) {
            Log.w(TAG, "refresh start failed ($reason)", e)
            // Only inFlight is reset here. lastFetchAtMs keeps its stamp, so a retry still waits
            // out the interval.
            inFlight = false
            executor.shutdown()
        }
    }
}
