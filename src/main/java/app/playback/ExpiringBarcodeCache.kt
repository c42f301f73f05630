/*
 * Keeps barcodes in memory with a five-minute expiry and mirrors them into a Room table. Creating
 * the cache launches a loader and a pruner on the IO dispatcher. remember updates the in-memory
 * expiry on every call but writes to Room only when the throttle allows.
 */
package app.playback

import app.cache.room.OffAirAudioSeenDao
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ExpiringBarcodeCache(
    val db: OffAirAudioSeenDao,
    val scope: CoroutineScope
) {

    // barcode -> expiry time (epoch ms)
    val expiries = ConcurrentHashMap<String, Long>()

    // debounce writes (1 write / 10 secs max / barcode)
    val lastWrites = ConcurrentHashMap<String, Long>()

    init {
        scope.launch(Dispatchers.IO) { OffAirCacheLoader(this@ExpiringBarcodeCache).load() }
        scope.launch(Dispatchers.IO) { OffAirCachePruner(this@ExpiringBarcodeCache).prune() }
    }

    fun remember(
        barcode: String?
    ) {
        val barcode = barcode ?: return
        if (barcode.isBlank()) return
        val now = System.currentTimeMillis()
        // 5 minutes
        val expiresAt = now + 300_000L
        expiries[barcode] = expiresAt

        // Persist to Room (throttled)
        val lastWrite = lastWrites[barcode]
        // Example: a barcode remembered at 0 and again at 4000 ms gets a new in-memory expiry
        // without a write, so the stored expiry can trail the in-memory one until the next write
        // at 10000 ms or later.
        if (lastWrite != null && now - lastWrite < 10000) return
        lastWrites[barcode] = now
        scope.launch(Dispatchers.IO) {
            SaveBarcodeSuppressJob(this@ExpiringBarcodeCache, barcode, expiresAt).invoke()
        }
    }
}
