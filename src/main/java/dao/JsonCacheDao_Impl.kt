package dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.CacheStatement
import app.cache.room.JsonCacheDao
import app.cache.room.JsonCacheEntity
import app.cache.room.JsonCacheLruRow
import app.cache.room.JsonCacheTouch

/** Room DAO implementation of [JsonCacheDao] (json_cache), written by hand in the generated form. */
public class JsonCacheDao_Impl(
  __db: RoomDatabase,
) : JsonCacheDao(__db) {
  private val __db: RoomDatabase = __db

  public override suspend fun delete(url: String) {
    performSuspending(__db, false, true, CacheStatement(url, 1))
  }

  public override suspend fun touch(url: String, now: Long) {
    performSuspending(__db, false, true, JsonCacheTouch(now, url))
  }

  public override suspend fun insert(entity: JsonCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, entity)
  }

  public override suspend fun query(pattern: String): Int = performSuspending(__db, false, true, CacheStatement(pattern, 3)) as Int

  public override suspend fun getAll(): List<JsonCacheEntity> {
    val _sql: String = "SELECT * FROM json_cache"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<JsonCacheEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(readEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAllEntries() {
    val _sql: String = "DELETE FROM json_cache"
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

  public override suspend fun deleteLegacyEpgRows(): Int {
    val _sql: String = "DELETE FROM json_cache WHERE namespace = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, "epg")
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteExpired(now: Long): Int {
    val _sql: String = "DELETE FROM json_cache WHERE expires_at IS NOT NULL AND expires_at <= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, now)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteMatchingOlderThan(pattern: String, before: Long): Int {
    val _sql: String = "DELETE FROM json_cache WHERE url LIKE ? AND fetched_at < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, pattern)
        _stmt.bindLong(2, before)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalSizeBytes(): Long {
    val _sql: String = "SELECT COALESCE(SUM(size_bytes), 0) FROM json_cache"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) _stmt.getLong(0) else 0L
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLruEntries(): List<JsonCacheLruRow> {
    val _sql: String = "SELECT url, size_bytes FROM json_cache ORDER BY last_accessed_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<JsonCacheLruRow> = mutableListOf()
        while (_stmt.step()) {
          _result.add(JsonCacheLruRow(_stmt.getText(0), _stmt.getLong(1)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readEntity(_stmt: SQLiteStatement): JsonCacheEntity {
    val _urlIndex: Int = getColumnIndexOrThrow(_stmt, "url")
    val _bodyIndex: Int = getColumnIndexOrThrow(_stmt, "body")
    val _namespaceIndex: Int = getColumnIndexOrThrow(_stmt, "namespace")
    val _fetchedAtIndex: Int = getColumnIndexOrThrow(_stmt, "fetched_at")
    val _expiresAtIndex: Int = getColumnIndexOrThrow(_stmt, "expires_at")
    val _lastAccessedAtIndex: Int = getColumnIndexOrThrow(_stmt, "last_accessed_at")
    val _sizeBytesIndex: Int = getColumnIndexOrThrow(_stmt, "size_bytes")
    return JsonCacheEntity(
      url = _stmt.getText(_urlIndex),
      body = _stmt.getText(_bodyIndex),
      namespace = _stmt.getText(_namespaceIndex),
      fetchedAt = _stmt.getLong(_fetchedAtIndex),
      expiresAt = if (_stmt.isNull(_expiresAtIndex)) null else _stmt.getLong(_expiresAtIndex),
      lastAccessedAt = _stmt.getLong(_lastAccessedAtIndex),
      sizeBytes = _stmt.getLong(_sizeBytesIndex),
    )
  }
}
