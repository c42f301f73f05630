package app.cache.room

import androidx.room.RoomDatabase

public class MetadataJsonCacheDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    public val insertAdapter: CacheInsertAdapter = CacheInsertAdapter(4)
}
