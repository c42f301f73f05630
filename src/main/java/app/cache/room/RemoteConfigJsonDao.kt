package app.cache.room

import androidx.room.RoomDatabase

public class RemoteConfigJsonDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    public val insertAdapter: CacheInsertAdapter = CacheInsertAdapter(6)
}
