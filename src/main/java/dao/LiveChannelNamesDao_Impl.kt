package dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.EntityInsertAdapter
import app.cache.room.LiveChannelNameEntity

/** Room DAO implementation of [LiveChannelNamesDao] (live_channel_names), written by hand in the generated form. */
public class LiveChannelNamesDao_Impl(
  __db: RoomDatabase,
) : LiveChannelNamesDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfLiveChannelNameEntity: EntityInsertAdapter = EntityInsertAdapter(3)

  public override suspend fun upsert(entity: LiveChannelNameEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLiveChannelNameEntity.insert(_connection, entity)
  }

  public override suspend fun getForProfile(profileId: String): List<LiveChannelNameEntity> {
    val _sql: String = "SELECT * FROM live_channel_names WHERE profile_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        val _profileIdIndex: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _shortIdIndex: Int = getColumnIndexOrThrow(_stmt, "short_id")
        val _displayNameIndex: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _updatedAtIndex: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<LiveChannelNameEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(LiveChannelNameEntity(_stmt.getText(_profileIdIndex), _stmt.getText(_shortIdIndex),
              _stmt.getText(_displayNameIndex), _stmt.getLong(_updatedAtIndex)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }
}
