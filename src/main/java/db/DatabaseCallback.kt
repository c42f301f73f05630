package db

import androidx.room.RoomDatabase

/**
 * The callback ServiceProvider adds to the Room builder of DrareZaRoomDatabase (id 7). The schema
 * work itself is in app.cache.room.DrareZaDatabaseCallback (the open delegate); this one adds no
 * step of its own.
 */
class DatabaseCallback : RoomDatabase.Callback()
