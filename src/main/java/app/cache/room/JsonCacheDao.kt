package app.cache.room

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

public abstract class JsonCacheDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    public val insertAdapter: EntityInsertAdapter = EntityInsertAdapter(2)

    public suspend fun deleteByUrl(url: String) {
        // Both calls pass false, true to performSuspending: not read-only, and run inside a
        // transaction.
        performSuspending(db, false, true, CacheStatement(url, 1))
    }

    public suspend fun getByUrl(url: String): JsonCacheEntity? =
        performSuspending(db, false, true, CacheStatement(url, 2)) as JsonCacheEntity?

    /** Deletes the row of [url]. */
    public abstract suspend fun delete(url: String)

    /** Sets last_accessed_at of [url] to [now]. */
    public abstract suspend fun touch(url: String, now: Long)

    /** Inserts or replaces the row of [entity]'s url. */
    public abstract suspend fun insert(entity: JsonCacheEntity)

    /** Deletes every row whose url matches the LIKE [pattern]; returns the number deleted. */
    public abstract suspend fun query(pattern: String): Int

    public abstract suspend fun getAll(): List<JsonCacheEntity>

    /** Deletes every row. */
    public abstract suspend fun deleteAllEntries()

    /** Deletes the rows of the retired EPG endpoints; returns the number deleted. */
    public abstract suspend fun deleteLegacyEpgRows(): Int

    /** Deletes the rows whose expires_at is set and not after [now]. */
    public abstract suspend fun deleteExpired(now: Long): Int

    /** Deletes the rows matching the LIKE [pattern] fetched before [before]. */
    public abstract suspend fun deleteMatchingOlderThan(pattern: String, before: Long): Int

    public abstract suspend fun getTotalSizeBytes(): Long

    /** url and size of every row, least recently accessed first. */
    public abstract suspend fun getLruEntries(): List<JsonCacheLruRow>
}
