/*
 * Waits two minutes, then loops forever: every 30 minutes it deletes expired rows from the
 * database and memory, then drops lastWrites entries that no longer have an expiry.
 */
package app.playback

import kotlinx.coroutines.delay

internal class OffAirCachePruner(
    val store: ExpiringBarcodeCache
) {
    suspend fun prune() {
        delay(120_000L)
        while (true) {
            val now = System.currentTimeMillis()
            store.db.deleteExpired(now)
            store.expiries.entries.removeIf { it.value <= now }
            store.lastWrites.entries.removeIf { !store.expiries.containsKey(it.key) }
            delay(1_800_000L)
        }
    }
}
