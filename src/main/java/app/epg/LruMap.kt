/*
 * Wraps LinkedHashMap so that the eviction limit and the type checks depend on mode. The lookup
 * and removal overrides turn away non-String keys in every mode before the base map is reached.
 * put is not overridden, so inserts go straight to LinkedHashMap.
 */
package app.epg

import favorites.FavoriteItem

/**
 * Access-ordered [LinkedHashMap] whose behaviour depends on [mode]: mode 0 only accepts String keys
 * and keeps at most 12 entries, any other mode keeps at most 30 entries with [FavoriteItem] values.
 */
class LruMap(
    capacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
    private val mode: Int,
) : LinkedHashMap<Any?, Any?>(capacity, loadFactor, accessOrder) {

    /**
     * LinkedHashMap calls this after each insertion. When accessOrder is true, the eldest entry is
     * the one least recently read or written. So in mode 0, adding a 13th distinct key drops one
     * entry and the size stays at 12.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?): Boolean =
        when (mode) {
            0 -> size > 12
            else -> size > 30
        }

    override fun containsKey(key: Any?): Boolean = when (mode) {
        0 -> if (key !is String) false else super.containsKey(key)
        1 -> if (key !is String) false else super.containsKey(key)
        else -> if (key !is String) false else super.containsKey(key)
    }

    /**
     * Only mode 1 filters values by type; mode 0 and the other modes search every value.
     */
    override fun containsValue(value: Any?): Boolean = when (mode) {
        1 -> if (value !is FavoriteItem) false else super.containsValue(value)
        else -> super.containsValue(value)
    }

    override fun get(key: Any?): Any? = when (mode) {
        0 -> if (key !is String) null else super.get(key)
        1 -> if (key !is String) null else super.get(key)
        else -> if (key !is String) null else super.get(key)
    }

    override fun getOrDefault(key: Any?, defaultValue: Any?): Any? = when (mode) {
        0 -> if (key !is String) defaultValue else super.getOrDefault(key, defaultValue)
        1 -> if (key !is String) defaultValue else super.getOrDefault(key, defaultValue)
        else -> if (key !is String) defaultValue else super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: Any?): Any? = when (mode) {
        0 -> if (key !is String) null else super.remove(key)
        1 -> if (key !is String) null else super.remove(key)
        else -> if (key !is String) null else super.remove(key)
    }

    override fun remove(key: Any?, value: Any?): Boolean = when (mode) {
        // Mode 0 refuses a null value, while the other modes require a FavoriteItem value. A
        // non-String key fails in every mode.
        0 -> if (key !is String || value == null) false else super.remove(key, value)
        1 -> if (key !is String || value !is FavoriteItem) false else super.remove(key, value)
        else -> if (key !is String || value !is FavoriteItem) false else super.remove(key, value)
    }
}
