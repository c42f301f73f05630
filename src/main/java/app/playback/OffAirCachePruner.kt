package app.playback

import app.browse.CallbackFunction
import database.DbTransactions
import kotlinx.coroutines.delay

internal class OffAirCachePruner(
    val store: OffAirStore
) {
    /**
     * Never returns, so it must be cancelled. It waits 2 minutes, then prunes every 30 minutes.
     * Rows and map entries with expiry at or before now are removed.
     */
    suspend fun prune() {
        delay(120_000L)
        while (true) {
            val now = System.currentTimeMillis()
            DbTransactions.runSuspending(SeenEntryFilter(now, 3), store.dao.database, false, true)
            store.expiries.entries.removeIf(RemoveIfPredicate(SeenEntryFilter(now, 0), 0))
            store.lastWrites.entries.removeIf(RemoveIfPredicate(CallbackFunction(store, 2), 1))
            delay(1_800_000L)
        }
    }
}
