/*
 * Marks messages more than four days old as deleted by adding their ids to the stored deleted-id
 * set, reading each id's age from its epoch-seconds prefix.
 */
package app.home

import android.content.Context

internal fun pruneExpiredMessages(context: Context, newIds: ArrayList<String>) {
    val nowEpoch = System.currentTimeMillis() / 1000
    val prefs = context.getSharedPreferences("message_center_v2", 0)
    // The stored set is copied into a new mutable set, because the set that getStringSet returns
    // must not be modified.
    val deleted = (prefs.getStringSet("deleted_message_ids", emptySet()) ?: emptySet()).toSet().toMutableSet()
    var changed = false
    for (id in newIds) {
        if (id in deleted) continue
        // Ids without a numeric prefix before the first dash are skipped. For example, if now is
        // 500000 and the id is "100000-a", the age is 400000, which exceeds 345600, so the id is
        // marked.
        val idTime = id.substringBefore("-").toLongOrNull() ?: continue
        if (nowEpoch - idTime > 345600L) { // 4 days
            deleted.add(id)
            changed = true
        }
    }
    // Preferences are written only when at least one id was added.
    if (changed) {
        context.getSharedPreferences("message_center_v2", 0).edit()
            .putStringSet("deleted_message_ids", deleted)
            .apply()
    }
}
