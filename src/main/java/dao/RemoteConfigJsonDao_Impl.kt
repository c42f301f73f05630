package dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.RemoteConfigJsonDao
import app.cache.room.RemoteConfigJsonEntity

/** Room DAO implementation of [RemoteConfigJsonDao] (remote_config_json), written by hand in the generated form. */
public class RemoteConfigJsonDao_Impl(
  __db: RoomDatabase,
) : RemoteConfigJsonDao(__db) {
  private val __db: RoomDatabase = __db

  public override suspend fun get(): RemoteConfigJsonEntity? = config("remote_config")

  public override suspend fun config(configKey: String): RemoteConfigJsonEntity? {
    val _sql: String = "SELECT * FROM remote_config_json WHERE config_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, configKey)
        val _configKeyIndex: Int = getColumnIndexOrThrow(_stmt, "config_key")
        val _bodyIndex: Int = getColumnIndexOrThrow(_stmt, "body")
        val _fetchedAtIndex: Int = getColumnIndexOrThrow(_stmt, "fetched_at")
        if (_stmt.step()) {
          RemoteConfigJsonEntity(_stmt.getText(_configKeyIndex), _stmt.getText(_bodyIndex), _stmt.getLong(_fetchedAtIndex))
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun saveConfig(entity: RemoteConfigJsonEntity): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, entity)
  }
}
