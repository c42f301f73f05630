package cache

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.drareza.data.local.room.DrareZaRoomDatabase

/** The builder of the app's Room database (file drareza_room.db), for callers that open it on their own. */
object RoomBuilders {
    fun databaseBuilder(context: Context): RoomDatabase.Builder<DrareZaRoomDatabase> =
        Room.databaseBuilder(context, DrareZaRoomDatabase::class.java, "drareza_room.db")
}
