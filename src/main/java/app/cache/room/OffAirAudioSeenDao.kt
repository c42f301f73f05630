package app.cache.room

import androidx.room.RoomDatabase

public abstract class OffAirAudioSeenDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    /**
     * Argument 5; each DAO in this package passes a different value, 2 through 7.
     */
    public val insertAdapter: EntityInsertAdapter = EntityInsertAdapter(5)

    public abstract suspend fun upsert(entity: OffAirAudioSeenEntity)

    /** Rows whose expiry is after [now]. */
    public abstract suspend fun getUnexpired(now: Long): List<OffAirAudioSeenEntity>

    /** Deletes the rows whose expiry is at or before [now]. */
    public abstract suspend fun deleteExpired(now: Long)
}
