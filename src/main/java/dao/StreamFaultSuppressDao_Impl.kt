package dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.EntityInsertAdapter
import app.cache.room.StreamFaultSuppressEntity

/** Room DAO implementation of [StreamFaultSuppressDao] (stream_fault_suppress), written by hand in the generated form. */
public class StreamFaultSuppressDao_Impl(
  __db: RoomDatabase,
) : StreamFaultSuppressDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfStreamFaultSuppressEntity: EntityInsertAdapter = EntityInsertAdapter(8)

  public override suspend fun upsert(entity: StreamFaultSuppressEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStreamFaultSuppressEntity.insert(_connection, entity)
  }

  public override suspend fun deleteExpired(now: Long) {
    val _sql: String = "DELETE FROM stream_fault_suppress WHERE suppress_until_ms <= ?"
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

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM stream_fault_suppress"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }
}
