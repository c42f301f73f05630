package app.playback

import app.cache.room.OffAirAudioSeenEntity
import database.DbTransactions

internal class OffAirCacheLoader(
    val store: OffAirStore
) {
    /**
     * Only rows with expires_at_ms after now are loaded. A repeated playUrl overwrites the earlier
     * expiry.
     */
    suspend fun load() {
        val now = System.currentTimeMillis()
        val rows = DbTransactions.runSuspending(SeenEntryFilter(now, 2), store.dao.database, true, false)
        for (row in rows as Iterable<OffAirAudioSeenEntity>) {
            store.expiries[row.playUrl] = row.expiresAtMs
        }
    }
}
