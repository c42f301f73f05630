/*
 * Keeps the set of adult-flagged content keys in memory and copies it to a private
 * SharedPreferences string set. The set is loaded once, at construction. setContentAdult changes
 * it under the set's lock and persists only when membership actually changed. clear empties both
 * memory and storage.
 */
package app.parental

import android.content.Context
import java.util.Collections
import java.util.Locale

class AdultContentRegistry(context: Context) {
    private val prefs = context.getSharedPreferences("adult_history_registry", Context.MODE_PRIVATE)
    /**
     * A copy is taken because the instance that getStringSet returns must not be modified.
     */
    private val adultContentIds = Collections.synchronizedSet(
        prefs.getStringSet("adult_content_ids", emptySet())?.toMutableSet() ?: mutableSetOf()
    )

    fun setContentAdult(contentId: String?, isAdult: Boolean) {
        // The category is always "vod" here, so a null or blank id is ignored.
        val key = contentKey("vod", contentId) ?: return
        val changed = synchronized(adultContentIds) {
            if (isAdult) adultContentIds.add(key) else adultContentIds.remove(key)
        }
        if (changed) persist()
    }

    fun clear() {
        synchronized(adultContentIds) { adultContentIds.clear() }
        prefs.edit().remove("adult_content_ids").apply()
    }

    fun persist() {
        // The copy is taken under the lock, so concurrent edits cannot change the set while it is
        // being stored.
        val snapshot = synchronized(adultContentIds) { HashSet(adultContentIds) }
        prefs.edit().putStringSet("adult_content_ids", snapshot).apply()
    }

    companion object {
        // Builds a "category:id" key; a missing type counts as "vod", a blank id gives no key.
        fun contentKey(type: String?, id: String?): String? {
            if (id.isNullOrBlank()) return null
            val category = if (type == null) "vod" else when (type.lowercase(Locale.US)) {
                "vod", "movie" -> "vod"
                "episode" -> "episode"
                "linear", "live" -> "live"
                "fast_tv", "fast_sport", "247" -> "247"
                else -> type.lowercase(Locale.US)
            }
            return "$category:$id"
        }
    }
}
