package dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.OffAirSignalDedupeEntity

/** Room DAO implementation of [OffAirSignalDedupeDao] (off_air_signal_dedupe), written by hand in the generated form. */
public class OffAirSignalDedupeDao_Impl(
  __db: RoomDatabase,
) : OffAirSignalDedupeDao {
  private val __db: RoomDatabase = __db

  public override suspend fun upsert(entity: OffAirSignalDedupeEntity) {
    val _sql: String = "INSERT OR REPLACE INTO `off_air_signal_dedupe` (`play_url`,`channel_number`,`expires_at_ms`) VALUES (?,?,?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, entity.playUrl)
        _stmt.bindText(2, entity.channelNumber)
        _stmt.bindLong(3, entity.expiresAtMs)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getActive(playUrl: String, now: Long): OffAirSignalDedupeEntity? {
    val _sql: String = "SELECT * FROM off_air_signal_dedupe WHERE play_url = ? AND expires_at_ms > ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, playUrl)
        _stmt.bindLong(2, now)
        val _playUrlIndex: Int = getColumnIndexOrThrow(_stmt, "play_url")
        val _channelNumberIndex: Int = getColumnIndexOrThrow(_stmt, "channel_number")
        val _expiresAtMsIndex: Int = getColumnIndexOrThrow(_stmt, "expires_at_ms")
        if (_stmt.step()) {
          OffAirSignalDedupeEntity(_stmt.getText(_playUrlIndex), _stmt.getText(_channelNumberIndex),
              _stmt.getLong(_expiresAtMsIndex))
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    }
  }
}
