package app.cache.room

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

public class JsonCacheDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    public val insertAdapter: CacheInsertAdapter = CacheInsertAdapter(2)

    public suspend fun deleteByUrl(url: String) {
        // Both calls pass false, true to performSuspending: not read-only, and run inside a
        // transaction.
        performSuspending(db, false, true, SingleArgStatement(url, 1))
    }

    public suspend fun getByUrl(url: String): Any? =
        performSuspending(db, false, true, SingleArgStatement(url, 3))
}
