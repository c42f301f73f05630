/*
 * Declares suspend access to MetadataJsonCacheEntity rows: a nullable lookup by key, an upsert and
 * a clear, all left to subclasses over db.
 */
package app.cache.room

import androidx.room.RoomDatabase

public abstract class MetadataJsonCacheDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    public val insertAdapter: EntityInsertAdapter = EntityInsertAdapter(4)

    public abstract suspend fun getMetadataJson(key: String): MetadataJsonCacheEntity?

    public abstract suspend fun upsertMetadataJson(entity: MetadataJsonCacheEntity)

    public abstract suspend fun clearMetadataJsonCache()
}
