/*
 * Caches JSON API responses in a table through JsonCacheDao and keeps catalog barcode tables in a
 * SQLite database reached through DatabaseHolder. cachePolicy maps each URL path to a
 * JsonCacheNamespace. NO_CACHE URLs are never read or stored, LIVE_CATALOG bodies must also pass
 * hasChannelSlots, and only INDEX_JSON rows get an expiry time. storeResponse inserts a row and
 * then trims the table to a byte limit, while readCached drops expired or rejected rows before
 * answering. Every public method runs under one shared Mutex, so on a single instance cache reads,
 * writes, purges and barcode-table transactions never overlap.
 */
package app.playback

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.cache.room.JsonCacheDao
import app.cache.room.JsonCacheEntity
import com.drareza.network.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URI

/**
 * localDb serves the raw SQLite barcode tables, and jsonCacheDao serves the JSON cache rows; both
 * are internal so ClearCatalogBarcodesJob can reach them.
 */
class JsonCacheStore(
    internal val localDb: DatabaseHolder,
    internal val jsonCacheDao: JsonCacheDao,
) {
    /**
     * Kotlin's Mutex is not reentrant, so code already holding it must not call another public
     * method of this class; that is why trimToSizeLimit takes no lock of its own.
     */
    private val mutex = Mutex()

    /**
     * withLock is inline, so each early return leaves readCached directly and still releases the
     * lock.
     */
    suspend fun readCached(url: String): ApiResponse? = mutex.withLock {
        val policy = url.cachePolicy()
        if (policy == JsonCacheNamespace.NO_CACHE) return null

        val now = System.currentTimeMillis()
        val entity = jsonCacheDao.getByUrl(url) ?: return null
        // An expiresAt equal to now counts as expired. Rows with a null expiresAt, which is every
        // namespace except INDEX_JSON, never expire here.
        if (entity.expiresAt != null && entity.expiresAt <= now) {
            jsonCacheDao.delete(url)
            return null
        }
        // The slot rule is checked again on read, so a stored body that fails hasChannelSlots is
        // deleted rather than served.
        if (policy == JsonCacheNamespace.LIVE_CATALOG &&
            !hasChannelSlots(url, entity.body)
        ) {
            jsonCacheDao.delete(url)
            Log.w(TAG, "JSON_ROOM_CACHE_REJECT legacy/no-slots url=${cacheKeyOf(url)}")
            return null
        }

        // The read time is passed to touch, matching the lastAccessedAt that storeResponse writes,
        // which feeds the recency order used for eviction.
        jsonCacheDao.touch(url, now)
        // Only successful responses are ever stored, so a hit is always reported as status 200
        // with the cached body.
        return ApiResponse(statusCode = 200, body = entity.body)
    }

    suspend fun storeResponse(url: String, response: ApiResponse) {
        mutex.withLock {
            val policy = url.cachePolicy()
            if (policy == JsonCacheNamespace.NO_CACHE) return
            // Failed responses and blank bodies are never cached, so they cannot replace a good
            // row.
            if (!response.isSuccessful || response.body.isBlank()) return
            if (policy == JsonCacheNamespace.LIVE_CATALOG &&
                !hasChannelSlots(url, response.body)
            ) {
                Log.w(TAG, "JSON_ROOM_CACHE_SKIP legacy/no-slots url=${cacheKeyOf(url)}")
                return
            }

            val now = System.currentTimeMillis()
            val entity = JsonCacheEntity(
                url = url,
                body = response.body,
                namespace = policy.key,
                fetchedAt = now,
                expiresAt = when (policy) {
                    // Index JSON expires 24 hours (86,400,000 ms) after it is fetched. All other
                    // namespaces rely on purges and size trimming instead.
                    JsonCacheNamespace.INDEX_JSON -> now + INDEX_MAX_AGE_FALLBACK_MS
                    else -> null
                },
                lastAccessedAt = now,
                sizeBytes = response.body.toByteArray(Charsets.UTF_8).size.toLong(),
            )
            jsonCacheDao.insert(entity)
            // Trimming runs after the insert, so the new row counts toward the limit. Its fresh
            // access time should place it late in the eviction order.
            trimToSizeLimit()
        }
    }

    /**
     * Deletes only the exact URL, whereas removeEntry can widen the deletion to a whole rail.
     */
    suspend fun evict(url: String) = mutex.withLock {
        jsonCacheDao.delete(url)
    }

    suspend fun removeEntry(url: String) {
        mutex.withLock {
            // A URL that does not parse removes nothing.
            val parsed = runCatching { URI(url) }.getOrNull() ?: return
            val path = parsed.path.orEmpty()
            if (path.contains("/U8X4TpgboF/", ignoreCase = true)) {
                // Drop every cached page of the same rail: <dir>/<base>_<n>.json
                val fileName = path.substringAfterLast('/')
                // Greedy capture keeps everything before the last _<digits>, so "a_b_3.json" gives
                // base "a_b", and a name without that suffix deletes only its own row.
                val baseName = Regex("""^(.+)_\d+\.json$""", RegexOption.IGNORE_CASE)
                    .find(fileName)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?: run {
                        jsonCacheDao.delete(url)
                        return
                    }
                val directory = path.substringBeforeLast('/')
                val baseUrl = "${parsed.scheme}://${parsed.host}${directory}/"
                jsonCacheDao.query("${baseUrl}${baseName}_%")
            } else {
                jsonCacheDao.delete(url)
            }
        }
    }

    suspend fun storeAll(entries: Map<String, String>) {
        mutex.withLock {
            // The lock stays held while the work moves to the IO dispatcher, so no other store
            // call can touch the tables mid-transaction.
            withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis()
                val db = localDb.writableDatabase
                // The delete and the inserts share one transaction: a throw rolls back and the old
                // rows stay. An empty map clears the table.
                db.beginTransaction()
                try {
                    db.delete("catalog_barcode_map", null, null)
                    entries.forEach { (barcode, url) ->
                        val values = ContentValues()
                        values.put("barcode", barcode)
                        values.put("url", url)
                        // Every row written in one call shares the same updated_at value.
                        values.put("updated_at", now)
                        db.insertWithOnConflict("catalog_barcode_map", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        }
    }

    /** Reads every catalog_barcode_epoch row into a barcode-to-epoch map, in ascending barcode order. */
    suspend fun loadAllEntries(): Map<String, Long> = mutex.withLock {
        withContext(Dispatchers.IO) {
            val result = linkedMapOf<String, Long>()
            localDb.readableDatabase.query(
                "catalog_barcode_epoch", arrayOf("barcode", "epoch"), null, null, null, null, "barcode ASC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order: 0 is barcode and 1 is epoch.
                    result[cursor.getString(0)] = cursor.getLong(1)
                }
            }
            result
        }
    }

    /** Reads every catalog_barcode_map row into a barcode-to-url map, in ascending barcode order. */
    suspend fun loadCatalogEntries(): Map<String, String> = mutex.withLock {
        withContext(Dispatchers.IO) {
            val result = linkedMapOf<String, String>()
            localDb.readableDatabase.query(
                "catalog_barcode_map", arrayOf("barcode", "url"), null, null, null, null, "barcode ASC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // linkedMapOf keeps the cursor's ascending barcode order in the returned map.
                    result[cursor.getString(0)] = cursor.getString(1)
                }
            }
            result
        }
    }

    /**
     * Upserts barcode epochs into catalog_barcode_epoch. Nothing is deleted, so barcodes absent
     * from the map keep their rows.
     */
    suspend fun putAll(entries: Map<String, Long>) {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis()
                val db = localDb.writableDatabase
                // All upserts commit together; a throw makes endTransaction roll the batch back.
                db.beginTransaction()
                try {
                    entries.forEach { (barcode, epoch) ->
                        val values = ContentValues()
                        values.put("barcode", barcode)
                        values.put("epoch", epoch)
                        values.put("synced_at", now)
                        // CONFLICT_REPLACE overwrites an existing barcode row, which also
                        // refreshes its synced_at.
                        db.insertWithOnConflict("catalog_barcode_epoch", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        }
    }

    /** Deletes every json_cache row and the catalog barcode map with its epochs. */
    suspend fun clearAll() = mutex.withLock {
        // The job receives this store and runs inside the lock, so it must not call the locking
        // methods of this class.
        ClearCatalogBarcodesJob(this).invoke()
    }

    suspend fun purgeEpgRows(): Int = mutex.withLock {
        // The count is returned whether or not it is zero; the log line is written only when
        // something was removed.
        val deleted = jsonCacheDao.deleteLegacyEpgRows()
        if (deleted > 0) {
            Log.i(TAG, "JSON_ROOM_CACHE_EPG_PURGE deleted=$deleted legacy epg rows")
        }
        deleted
    }

    suspend fun purgeLegacyLiveRows(): Int = mutex.withLock {
        // The three pattern results are summed and treated as one removed-row count. A row
        // matching more than one pattern is only removed once, by the first pattern that reaches
        // it.
        val deleted = jsonCacheDao.query("%/live-tv-channels/%") +
            jsonCacheDao.query("%/live_tv_channels/%") +
            jsonCacheDao.query("%/v10/live-tv-channels/%")
        if (deleted > 0) {
            Log.i(TAG, "JSON_ROOM_CACHE_LEGACY_LIVE_PURGE deleted=$deleted")
        }
        deleted
    }

    suspend fun purgeStaleEntries() {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis()
                val indexStaleBefore = now - INDEX_MAX_AGE_FALLBACK_MS
                // Time-expired rows go first, then the listed path patterns, then stale index
                // rows, and the size trim runs last so it only counts what remains.
                jsonCacheDao.deleteExpired(now)
                for (lit in listOf(
                    "%/fast-channels/%",
                    "%/sport_live_tv/%",
                    "%/live-tv-epg/%",
                    "%/people/%",
                    "%/epg/%",
                    "%/category_tags/%",
                    "%/category-tag/%",
                    "%/v11/24_7/categories/%",
                    "%/catalog-cache/%",
                    "%/v10/live-tv-channels/%",
                    "%/v10/fast-channels/%",
                )) {
                    // Several of these patterns cover paths that cachePolicy does cache, such as
                    // fast-channels, sport_live_tv and people, so each purge run also passes those
                    // rows to query.
                    jsonCacheDao.query(lit)
                }
                // Invalidate cached index shells older than the local refresh window.
                jsonCacheDao.deleteMatchingOlderThan("%/aegvca.json", indexStaleBefore)
                trimToSizeLimit()
                // JSON_CACHE_MAX_BYTES is 52,428,800, which is exactly 50 × 1,048,576, so the log
                // shows 50MB. expired=true is a fixed label, not a computed result.
                Log.i(TAG, "JSON_ROOM_CACHE_PURGE expired=true, size_limit=${JSON_CACHE_MAX_BYTES / 1_048_576}MB")
            }
        }
    }

    private suspend fun trimToSizeLimit() {
        // Must be called with the mutex already held, since it takes no lock itself.
        var totalBytes = jsonCacheDao.getTotalSizeBytes()
        if (totalBytes <= JSON_CACHE_MAX_BYTES) return
        // Evict least recently used rows until the cache fits the limit again.
        for (lru in jsonCacheDao.getLruEntries()) {
            if (totalBytes <= JSON_CACHE_MAX_BYTES) return
            jsonCacheDao.delete(lru.url)
            // The running total is reduced by each row's stored size instead of being queried
            // again. Example: a total of 52,500,000 minus a 100,000-byte row gives 52,400,000,
            // which is under the limit, so the next iteration returns.
            totalBytes -= lru.sizeBytes
        }
    }

    private companion object {
        private const val TAG: String = "JsonCacheStore"

        private const val JSON_CACHE_MAX_BYTES = 52_428_800L

        /** Lifetime of a cached index JSON entry. */
        private val INDEX_MAX_AGE_FALLBACK_MS = 24 * 60 * 60 * 1000L
        /**
         * Matches only all-digit file names such as 123.json; a123.json and 12_3.json do not
         * match.
         */
        private val ID_BEARING_FILE = Regex("""^\d+\.json$""", RegexOption.IGNORE_CASE)

        internal fun String.cachePolicy(): JsonCacheNamespace {
            // URI.path excludes the query, so x.json?v=2 still ends in .json. Unparsable URLs and
            // non-JSON paths are never cached.
            val parsed = runCatching { URI(this) }.getOrNull() ?: return JsonCacheNamespace.NO_CACHE
            val path = parsed.path.orEmpty()
            if (!path.endsWith(".json", ignoreCase = true)) {
                return JsonCacheNamespace.NO_CACHE
            }
            val fileName = path.substringAfterLast('/')
            // Branches are checked in order, so the first match wins. For example, a path
            // containing both /CDXVEGEAYF/ and /U8X4TpgboF/ is INDEX_JSON, and a /U8X4TpgboF/ file
            // without an underscore falls through to NO_CACHE.
            return when {
                path.contains("/v10/catalog-cache/", ignoreCase = true) ->
                    JsonCacheNamespace.NO_CACHE
                path.contains("/v10/epg/", ignoreCase = true) ||
                    path.contains("/v10/live-tv-epg/", ignoreCase = true) ->
                    JsonCacheNamespace.NO_CACHE
                path.contains("/CDXVEGEAYF/", ignoreCase = true) ||
                    path.contains("/DVlVj6OS19/", ignoreCase = true) ||
                    path.contains("/DzoMlxnfWx/", ignoreCase = true) ||
                    path.endsWith("/aegvca.json", ignoreCase = true) ->
                    JsonCacheNamespace.INDEX_JSON
                path.contains("/U8X4TpgboF/", ignoreCase = true) &&
                    fileName.contains("_") ->
                    JsonCacheNamespace.VOD_RAILS
                path.contains("/v10/people/", ignoreCase = true) &&
                    ID_BEARING_FILE.matches(fileName) ->
                    JsonCacheNamespace.VOD_PEOPLE
                path.contains("/U8X4TpgboF/", ignoreCase = true) ||
                    path.contains("/7PqX2sNwKd/", ignoreCase = true) ->
                    JsonCacheNamespace.NO_CACHE
                path.contains("/v10/live_tv/", ignoreCase = true) ||
                    path.contains("/v10/live-tv-channels/", ignoreCase = true) ->
                    JsonCacheNamespace.LIVE_CATALOG
                path.contains("/cdn/v10/sport-event/", ignoreCase = true) ->
                    JsonCacheNamespace.NO_CACHE
                path.contains("/v10/sport_events/", ignoreCase = true) ||
                    path.contains("/v10/sport_live_tv/", ignoreCase = true) ||
                    path.contains("/v10/sport-channels/", ignoreCase = true) ->
                    JsonCacheNamespace.SPORT_CATALOG
                path.contains("/v10/24_7/", ignoreCase = true) ||
                    path.contains("/v11/24_7/", ignoreCase = true) ||
                    path.contains("/v10/fast-channels/", ignoreCase = true) ->
                    JsonCacheNamespace.FAST_CATALOG
                else -> JsonCacheNamespace.NO_CACHE
            }
        }

        /**
         * The key keeps scheme, host and path but drops port, query and fragment. If parsing
         * fails, it falls back to the first 160 characters of the URL.
         */
        internal fun cacheKeyOf(url: String): String =
            runCatching {
                val parsed = URI(url)
                "${parsed.scheme}://${parsed.host}${parsed.path}"
            }.getOrElse { url.take(160) }

        internal fun hasChannelSlots(url: String, json: String): Boolean {
            val lowerUrl = url.lowercase()
            // This first check is case-insensitive, so a live-tv-channels or live_tv_channels URL
            // is rejected unless it also lies under /v10/live_tv/.
            if ((lowerUrl.contains("/live-tv-channels/") || lowerUrl.contains("/live_tv_channels/")) &&
                !lowerUrl.contains("/v10/live_tv/")
            ) return false
            // Non-JSON URLs and category index files are accepted without a slot check.
            if (!url.substringBefore('?').substringBefore('#').substringAfterLast('/')
                    .endsWith(".json", ignoreCase = true)
            ) return true
            if (url.contains("regions_and_categories", ignoreCase = true) ||
                url.contains("live_247_categories", ignoreCase = true) ||
                url.contains("adult_categories", ignoreCase = true) ||
                url.contains("live_sport_events_regions", ignoreCase = true) ||
                url.endsWith("/cdn/v10/sport-event/lse.json", ignoreCase = true)
            ) return true
            // These prefixes are matched case-sensitively. Here a non-empty "channels" array is
            // enough: {"channels":[{}]} passes.
            if (url.contains("/v10/live_tv/") ||
                url.contains("/v11/24_7/") ||
                url.contains("/v11/18/jsons/")
            ) {
                return runCatching {
                    JSONObject(json).optJSONArray("channels")?.length()?.let { it > 0 } == true
                }.getOrDefault(false)
            }
            // Other JSON URLs need at least one channel object with a non-blank slot or pu field.
            // Example: [{"slot_1_hls":""},{"pu2_ts":"x"}] passes on the second item. Non-object
            // items are skipped, and malformed JSON yields false.
            return runCatching {
                val channels = JSONObject(json).optJSONArray("channels") ?: return@runCatching false
                for (index in 0 until channels.length()) {
                    val item = channels.optJSONObject(index) ?: continue
                    if (item.optString("slot_1_hls").isNotBlank() ||
                        item.optString("slot_2_hls").isNotBlank() ||
                        item.optString("slot_1_ts").isNotBlank() ||
                        item.optString("slot_2_ts").isNotBlank() ||
                        item.optString("pu1_hls").isNotBlank() ||
                        item.optString("pu2_hls").isNotBlank() ||
                        item.optString("pu1_ts").isNotBlank() ||
                        item.optString("pu2_ts").isNotBlank()
                    ) {
                        return@runCatching true
                    }
                }
                false
            }.getOrDefault(false)
        }
    }
}
