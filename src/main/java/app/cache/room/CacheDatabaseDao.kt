/*
 * Holds the Room database and an insert adapter for adult_continue rows.
 */
package app.cache.room

import androidx.room.RoomDatabase

class CacheDatabaseDao(val database: RoomDatabase) {

    val adapter = EntityInsertAdapter(0)
}
