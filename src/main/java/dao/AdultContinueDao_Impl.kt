package dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import app.cache.room.AdultContinueEntity
import app.cache.room.CacheStatement
import app.cache.room.DeleteOldestAdultContinue
import app.cache.room.EntityInsertAdapter

/** Room DAO implementation of [AdultContinueDao] (adult_continue), written by hand in the generated form. */
public class AdultContinueDao_Impl(
  __db: RoomDatabase,
) : AdultContinueDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfAdultContinueEntity: EntityInsertAdapter = EntityInsertAdapter(0)

  public override fun adultContinueCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM adult_continue"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun adultContinueListAll(): List<AdultContinueEntity> {
    val _sql: String = "SELECT * FROM adult_continue ORDER BY updatedAtMs DESC LIMIT ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, 150L)
        val _idIndex: Int = getColumnIndexOrThrow(_stmt, "id")
        val _nameIndex: Int = getColumnIndexOrThrow(_stmt, "name")
        val _imageUrlIndex: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _positionMsIndex: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _durationMsIndex: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _updatedAtMsIndex: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: MutableList<AdultContinueEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(AdultContinueEntity(
            _stmt.getText(_idIndex),
            _stmt.getText(_nameIndex),
            if (_stmt.isNull(_imageUrlIndex)) null else _stmt.getText(_imageUrlIndex),
            _stmt.getLong(_positionMsIndex),
            _stmt.getLong(_durationMsIndex),
            _stmt.getLong(_updatedAtMsIndex),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun adultContinueUpsert(entity: AdultContinueEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAdultContinueEntity.insert(_connection, entity)
  }

  public override fun adultContinueDelete(id: String) {
    performBlocking(__db, false, true, CacheStatement(id, 0))
  }

  public override fun adultContinueDeleteOldest(limit: Int) {
    performBlocking(__db, false, true, DeleteOldestAdultContinue(limit))
  }
}
