package dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.CacheStatement
import app.cache.room.MetadataJsonCacheDao
import app.cache.room.MetadataJsonCacheEntity

/** Room DAO implementation of [MetadataJsonCacheDao] (metadata_json_cache), written by hand in the generated form. */
public class MetadataJsonCacheDao_Impl(
  __db: RoomDatabase,
) : MetadataJsonCacheDao(__db) {
  private val __db: RoomDatabase = __db

  public override suspend fun getMetadataJson(key: String): MetadataJsonCacheEntity? =
      performSuspending(__db, true, false, CacheStatement(key, 4)) as MetadataJsonCacheEntity?

  public override suspend fun upsertMetadataJson(entity: MetadataJsonCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, entity)
  }

  public override suspend fun clearMetadataJsonCache() {
    val _sql: String = "DELETE FROM metadata_json_cache"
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
