package dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.OffAirAudioSeenDao
import app.cache.room.OffAirAudioSeenEntity

/** Room DAO implementation of [OffAirAudioSeenDao] (off_air_audio_seen), written by hand in the generated form. */
public class OffAirAudioSeenDao_Impl(
  __db: RoomDatabase,
) : OffAirAudioSeenDao(__db) {
  private val __db: RoomDatabase = __db

  public override suspend fun upsert(entity: OffAirAudioSeenEntity): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, entity)
  }

  public override suspend fun getUnexpired(now: Long): List<OffAirAudioSeenEntity> {
    val _sql: String = "SELECT * FROM off_air_audio_seen WHERE expires_at_ms > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, now)
        val _playUrlIndex: Int = getColumnIndexOrThrow(_stmt, "play_url")
        val _expiresAtIndex: Int = getColumnIndexOrThrow(_stmt, "expires_at_ms")
        val _result: MutableList<OffAirAudioSeenEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(OffAirAudioSeenEntity(_stmt.getText(_playUrlIndex), _stmt.getLong(_expiresAtIndex)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteExpired(now: Long) {
    val _sql: String = "DELETE FROM off_air_audio_seen WHERE expires_at_ms <= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, now)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }
}
