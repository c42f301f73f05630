/*
 * Holds the stream data for one active playback key behind a single lock. A put stores a live or
 * VOD entry under a key and discards the other kind. Each get returns data only while the
 * requested key is still the active one. Live entries missing ext, plane or token have them filled
 * in from URL patterns. The key helpers build trimmed, prefixed keys, so callers look up the same
 * string they stored.
 */
package com.drareza.player

import android.util.Log
import java.net.URI

/**
 * Latest successful stream fetch for the currently playing session only.
 *
 * Rules:
 * - Only one active item at a time; a new mint/resolve overwrites the previous item.
 */
object PlaySessionMintStore {

    private const val TAG = "PlaySessionMint"

    /**
     * Any Throwable from Log.i is swallowed, so a logging failure never aborts a store update.
     */
    private fun log(msg: String) {
        try {
            Log.i(TAG, msg)
        } catch (_: Throwable) {
        }
    }

    /**
     * Guards activeKey, liveEntry and vodEntry together, so a reader never sees a key paired with
     * another key's entry.
     */
    private val lock = Any()

    /**
     * Volatile lets activeKey() read it without the lock, but that read is not ordered with the
     * entry fields.
     */
    @Volatile private var activeKey: String? = null
    private var liveEntry: LiveEntry? = null
    private var vodEntry: VodEntry? = null

    data class LiveEntry(
        val resolution: LivePlayResolver.Resolution,
        val ext: String? = null,
        val plane: String? = null,
        val token: String? = null,
    ) {
        val url: String get() = resolution.url
        val streamUrl: String get() = resolution.url
    }

    data class VodEntry(
        val url: String,
        val playSourceKey: String? = null,
        val playTemplate: String? = null,
    )

    fun liveKey(channelId: String): String = "live:${channelId.trim()}"
    fun live247Key(channelId: String): String = "247:${channelId.trim()}"
    fun movieKey(tmdbId: String): String = "movie:${tmdbId.trim()}"
    fun episodeKey(epId: String): String = "episode:${epId.trim()}"
    fun xxxKey(channelId: String): String = "xxx:${channelId.trim()}"

    fun activeKey(): String? = activeKey

    fun clear() {
        synchronized(lock) {
            if (activeKey != null) log("clear active=$activeKey")
            activeKey = null
            liveEntry = null
            vodEntry = null
        }
    }

    fun clearIfActive(key: String) {
        synchronized(lock) {
            if (activeKey == key) {
                log("clearIfActive $key")
                activeKey = null
                liveEntry = null
                vodEntry = null
            }
        }
    }

    /**
     * inferExt may return null here; putLiveEntry then runs the same inference again with the same
     * outcome.
     */
    fun putLive(key: String, resolution: LivePlayResolver.Resolution) {
        putLiveEntry(key, LiveEntry(resolution = resolution, ext = inferExt(resolution.url)))
    }

    fun putLiveEntry(key: String, entry: LiveEntry) {
        synchronized(lock) {
            log("activate $key (was=$activeKey)")
            activeKey = key
            liveEntry = entry.copy(
                ext = entry.ext ?: inferExt(entry.url),
                plane = entry.plane ?: inferPlane(entry.url),
                token = entry.token ?: inferToken(entry.url),
            )
            // Clearing the other kind keeps at most one entry set, matching the single active key.
            vodEntry = null
        }
    }

    fun putVod(key: String, entry: VodEntry) {
        synchronized(lock) {
            log("activate $key (was=$activeKey)")
            activeKey = key
            vodEntry = entry
            liveEntry = null
        }
    }

    /**
     * Returns null when key is not the active key, so an older session cannot read a newer
     * session's entry.
     */
    fun getLiveEntry(key: String): LiveEntry? {
        synchronized(lock) {
            return if (activeKey == key) liveEntry else null
        }
    }

    fun getLive(key: String): LivePlayResolver.Resolution? {
        synchronized(lock) {
            return if (activeKey == key) liveEntry?.resolution else null
        }
    }

    fun getVod(key: String): VodEntry? {
        synchronized(lock) {
            return if (activeKey == key) vodEntry else null
        }
    }

    fun hasLive(key: String): Boolean = getLive(key) != null

    internal fun inferExt(url: String): String? {
        val u = url
        return when {
            u.contains(".m3u8", ignoreCase = true) ||
                u.contains("/livehls/", ignoreCase = true) ||
                u.contains("index.m3u8", ignoreCase = true) -> "m3u8"
            // This is checked after the HLS patterns, so a URL containing both ".m3u8" and "/10/"
            // is reported as m3u8.
            u.contains("/10/", ignoreCase = true) -> "ts"
            else -> null
        }
    }

    internal fun inferPlane(url: String): String? {
        val u = url
        return when {
            u.contains("/livehls/", ignoreCase = true) -> "livehls"
            u.contains("/10/", ignoreCase = true) -> "10"
            // Checked in this order, so a URL with both "/livehls/" and "/1/" yields livehls.
            u.contains("/1/", ignoreCase = true) -> "1"
            else -> null
        }
    }

    internal fun inferToken(url: String): String? {
        return try {
            val path = URI(url).path ?: return null
            val lastSeg = path.split('/')
                ?.filter { it.isNotBlank() }
                ?: return null
            when {
                lastSeg.size >= 2 && lastSeg[0] == "10" -> lastSeg[1]
                lastSeg.size >= 2 && lastSeg[0] == "livehls" -> lastSeg[1]
                lastSeg.size >= 2 && lastSeg[0] == "1" -> lastSeg[1]
                else -> null
            }
        } catch (_: Exception) {
            null
        }
    }
}
