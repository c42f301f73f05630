/*
 * Holds only the database and an insert adapter, with no queries.
 */
package app.cache.room

import androidx.room.RoomDatabase

public class LiveChannelNameDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    public val insertAdapter: CacheInsertAdapter = CacheInsertAdapter(3)
}
