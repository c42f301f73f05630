/*
 * Deletes all cached JSON entries, then empties both catalog barcode tables in one SQLite
 * transaction, so those two tables are cleared together or not at all.
 */
package app.playback

internal class ClearCatalogBarcodesJob(private val provider: JsonCacheStore) {

    suspend fun invoke() {
        provider.jsonCacheDao.deleteAllEntries()
        val db = provider.localDb.writableDatabase
        db.beginTransaction()
        try {
            db.delete("catalog_barcode_map", null, null)
            db.delete("catalog_barcode_epoch", null, null)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
