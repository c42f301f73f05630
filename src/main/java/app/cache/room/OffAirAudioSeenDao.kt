package app.cache.room

import androidx.room.RoomDatabase

public class OffAirAudioSeenDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    /**
     * Argument 5; each DAO in this package passes a different value, 2 through 7.
     */
    public val insertAdapter: CacheInsertAdapter = CacheInsertAdapter(5)
}
