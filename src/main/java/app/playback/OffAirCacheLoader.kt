/*
 * Copies every row still unexpired at the current time from the store's database into its
 * in-memory expiries map, keyed by play URL.
 */
package app.playback

import app.cache.room.OffAirAudioSeenEntity

internal class OffAirCacheLoader(
    val store: ExpiringBarcodeCache
) {
    suspend fun load() {
        val now = System.currentTimeMillis()
        val rows = store.db.getUnexpired(now)
        for (row: OffAirAudioSeenEntity in rows) {
            store.expiries[row.playUrl] = row.expiresAtMs
        }
    }
}
