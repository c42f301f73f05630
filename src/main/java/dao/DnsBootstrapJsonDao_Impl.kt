package dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.DnsBootstrapJsonEntity
import app.cache.room.EntityInsertAdapter

/** Room DAO implementation of [DnsBootstrapJsonDao] (dns_bootstrap_json), written by hand in the generated form. */
public class DnsBootstrapJsonDao_Impl(
  __db: RoomDatabase,
) : DnsBootstrapJsonDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfDnsBootstrapJsonEntity: EntityInsertAdapter = EntityInsertAdapter(1)

  public override suspend fun get(): DnsBootstrapJsonEntity? {
    val _sql: String = "SELECT * FROM dns_bootstrap_json WHERE cache_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, "lldns_map")
        val _cacheKeyIndex: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _bodyIndex: Int = getColumnIndexOrThrow(_stmt, "body")
        val _fetchedAtIndex: Int = getColumnIndexOrThrow(_stmt, "fetched_at")
        val _ttlSecondsIndex: Int = getColumnIndexOrThrow(_stmt, "ttl_seconds")
        if (_stmt.step()) {
          DnsBootstrapJsonEntity(_stmt.getText(_cacheKeyIndex), _stmt.getText(_bodyIndex),
              _stmt.getLong(_fetchedAtIndex), _stmt.getLong(_ttlSecondsIndex))
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun upsert(entity: DnsBootstrapJsonEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDnsBootstrapJsonEntity.insert(_connection, entity)
  }
}
