/*
 * Upserts one barcode row with its expiry time through the cache's DAO, replacing any earlier
 * expiry.
 */
package app.playback

import app.cache.room.OffAirAudioSeenEntity

internal class SaveBarcodeSuppressJob(
    private val manager: ExpiringBarcodeCache,
    private val barcode: String,
    private val expiresAt: Long
) {

    suspend fun invoke() {
        manager.db.upsert(OffAirAudioSeenEntity(barcode, expiresAt))
    }
}
