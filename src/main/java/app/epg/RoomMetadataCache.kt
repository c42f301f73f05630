/*
 * Two-level cache of parsed metadata objects, with a small access-ordered RAM map in front of JSON
 * rows in Room. Each row wraps the value's JSON inside a CacheEntryJson envelope with a timestamp,
 * so reads parse twice: first the envelope, then the value with the requested class's Moshi
 * adapter. Every suspend method runs under one Mutex, so a read that misses RAM cannot interleave
 * its RAM and DAO steps with a concurrent put. clearRam drops only the parsed objects and leaves
 * the Room rows in place.
 */
package app.epg

import android.content.Context
import android.util.Log
import app.cache.room.MetadataJsonCacheDao
import app.cache.room.MetadataJsonCacheEntity
import com.drareza.data.cache.MetadataCache
import com.squareup.moshi.Moshi
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RoomMetadataCache(
    context: Context,
    private val moshi: Moshi,
    private val dao: MetadataJsonCacheDao,
) {
    /**
     * Mode 0 of LruMap caps RAM at 12 parsed objects. The synchronized wrapper lets clearRam,
     * which does not take the mutex, run alongside the locked methods.
     */
    private val ramCache: MutableMap<Any?, Any?> =
        java.util.Collections.synchronizedMap(
            LruMap(16, 0.75f, true, 0),
        )

    private val mutex = Mutex()

    fun clearRam() {
        val removedCount = ramCache.size
        ramCache.clear()
        if (removedCount > 0) {
            Log.i(TAG, "Cleared $removedCount parsed metadata entries from RAM")
        }
    }

    suspend fun clearCache() {
        mutex.withLock {
            ramCache.clear()
            dao.clearMetadataJsonCache()
        }
    }

    /**
     * Freshness is judged from the Room row's updatedAt, which put sets to the same instant as the
     * envelope timestamp.
     */
    suspend fun getIfFresh(key: String, clazz: Class<*>, maxAgeMs: Long): Any? {
        return mutex.withLock {
            val entity = dao.getMetadataJson(key)
            // The row is read even when RAM holds the key. For example, with maxAgeMs of 60000 and
            // a row written 90000 ms ago, this returns null even though the RAM entry remains.
            if (entity == null || System.currentTimeMillis() - entity.updatedAt > maxAgeMs) {
                return@withLock null
            }
            var cached = ramCache[key]
            // A RAM entry of a different class is reparsed from the row, and the result overwrites
            // that RAM slot.
            if (cached == null || !clazz.isInstance(cached)) {
                try {
                    val entry = moshi.adapter(MetadataCache.CacheEntryJson::class.java)
                        .fromJson(entity.body)
                    cached = entry?.let {
                        moshi.adapter(clazz).fromJson(it.value_)?.also { parsed ->
                            ramCache[key] = parsed
                        }
                    }
                } catch (e: Exception) {
                    // Malformed JSON or an adapter failure is logged and reported as a miss
                    // instead of being thrown.
                    Log.w(TAG, "Room metadata JSON TTL read failed for $key", e)
                    cached = null
                }
            }
            cached
        }
    }

    /**
     * Unlike getIfFresh, a RAM hit returns here without touching Room or checking age.
     */
    suspend fun get(key: String, clazz: Class<*>): Any? {
        return mutex.withLock {
            val cached = ramCache[key]
            if (cached != null && clazz.isInstance(cached)) {
                return@withLock cached
            }
            val entity = dao.getMetadataJson(key)
            if (entity != null) {
                try {
                    val entry = moshi.adapter(MetadataCache.CacheEntryJson::class.java)
                        .fromJson(entity.body)
                    return@withLock entry?.let {
                        moshi.adapter(clazz).fromJson(it.value_)?.also { parsed ->
                            ramCache[key] = parsed
                        }
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Room metadata JSON read failed for $key", e)
                    return@withLock null
                }
            }
            null
        }
    }

    suspend fun <T> put(key: String, value: T, clazz: Class<T>) {
        mutex.withLock {
            // RAM holds the caller's own object, not an object parsed back from the stored JSON.
            ramCache[key] = value as Any
            val at = System.currentTimeMillis()
            // The value is serialized to a JSON string first and then embedded as text in the
            // envelope, which matches the two-step parse in the readers.
            val valueJson = moshi.adapter(clazz).toJson(value)
            val body = moshi.adapter(MetadataCache.CacheEntryJson::class.java).toJson(
                MetadataCache.CacheEntryJson(value_ = valueJson, timestamp = at),
            )
            val entity = MetadataJsonCacheEntity(
                updatedAt = at,
                cacheKey = key,
                body = body,
            )
            dao.upsertMetadataJson(entity)
        }
    }

    companion object {
        private const val TAG = "MetadataCache"
    }
}
