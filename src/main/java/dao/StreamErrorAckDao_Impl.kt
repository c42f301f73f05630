package dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getLastInsertedRowId
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.cache.room.EntityInsertAdapter
import app.cache.room.StreamErrorRecord

/** Room DAO implementation of [StreamErrorAckDao] (stream_error_ack), written by hand in the generated form. */
public class StreamErrorAckDao_Impl(
  __db: RoomDatabase,
) : StreamErrorAckDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfStreamErrorRecord: EntityInsertAdapter = EntityInsertAdapter(7)

  public override suspend fun recordReport(record: StreamErrorRecord): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStreamErrorRecord.insert(_connection, record)
    getLastInsertedRowId(_connection)
  }

  public override suspend fun getLatest(): List<StreamErrorRecord> {
    val _sql: String = "SELECT * FROM stream_error_ack ORDER BY reported_at_ms DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, 5L)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfReportedAtMs: Int = getColumnIndexOrThrow(_stmt, "reported_at_ms")
        val _cursorIndexOfDeviceKey: Int = getColumnIndexOrThrow(_stmt, "device_key")
        val _cursorIndexOfAccountNumber: Int = getColumnIndexOrThrow(_stmt, "account_number")
        val _cursorIndexOfStreamId: Int = getColumnIndexOrThrow(_stmt, "stream_id")
        val _cursorIndexOfStreamType: Int = getColumnIndexOrThrow(_stmt, "stream_type")
        val _cursorIndexOfStreamTitle: Int = getColumnIndexOrThrow(_stmt, "stream_title")
        val _cursorIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "device_type")
        val _cursorIndexOfDeviceModel: Int = getColumnIndexOrThrow(_stmt, "device_model")
        val _cursorIndexOfWhatHappened: Int = getColumnIndexOrThrow(_stmt, "what_happened")
        val _cursorIndexOfCrashType: Int = getColumnIndexOrThrow(_stmt, "crash_type")
        val _cursorIndexOfHttpStatus: Int = getColumnIndexOrThrow(_stmt, "http_status")
        val _cursorIndexOfSuccess: Int = getColumnIndexOrThrow(_stmt, "success")
        val _cursorIndexOfReceived: Int = getColumnIndexOrThrow(_stmt, "received")
        val _cursorIndexOfStored: Int = getColumnIndexOrThrow(_stmt, "stored")
        val _cursorIndexOfSuppressed: Int = getColumnIndexOrThrow(_stmt, "suppressed")
        val _cursorIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _cursorIndexOfSuppressSeconds: Int = getColumnIndexOrThrow(_stmt, "suppress_seconds")
        val _cursorIndexOfSuppressUntil: Int = getColumnIndexOrThrow(_stmt, "suppress_until")
        val _cursorIndexOfRawResponseJson: Int = getColumnIndexOrThrow(_stmt, "raw_response_json")
        val _cursorIndexOfUploadError: Int = getColumnIndexOrThrow(_stmt, "upload_error")
        val _result: MutableList<StreamErrorRecord> = mutableListOf()
        while (_stmt.step()) {
          _result.add(StreamErrorRecord(
            _stmt.getLong(_cursorIndexOfId),
            _stmt.getLong(_cursorIndexOfReportedAtMs),
            text(_stmt, _cursorIndexOfDeviceKey),
            text(_stmt, _cursorIndexOfAccountNumber),
            text(_stmt, _cursorIndexOfStreamId),
            text(_stmt, _cursorIndexOfStreamType),
            text(_stmt, _cursorIndexOfStreamTitle),
            text(_stmt, _cursorIndexOfDeviceType),
            text(_stmt, _cursorIndexOfDeviceModel),
            text(_stmt, _cursorIndexOfWhatHappened),
            text(_stmt, _cursorIndexOfCrashType),
            _stmt.getLong(_cursorIndexOfHttpStatus).toInt(),
            _stmt.getLong(_cursorIndexOfSuccess).toInt() != 0,
            int(_stmt, _cursorIndexOfReceived),
            int(_stmt, _cursorIndexOfStored),
            int(_stmt, _cursorIndexOfSuppressed)?.let { it != 0 },
            text(_stmt, _cursorIndexOfMessage),
            int(_stmt, _cursorIndexOfSuppressSeconds),
            text(_stmt, _cursorIndexOfSuppressUntil),
            text(_stmt, _cursorIndexOfRawResponseJson),
            text(_stmt, _cursorIndexOfUploadError),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private fun text(_stmt: SQLiteStatement, index: Int): String? = if (_stmt.isNull(index)) null else _stmt.getText(index)

  private fun int(_stmt: SQLiteStatement, index: Int): Int? = if (_stmt.isNull(index)) null else _stmt.getLong(index).toInt()
}
