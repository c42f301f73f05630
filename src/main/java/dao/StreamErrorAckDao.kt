package dao

import app.cache.room.StreamErrorRecord

/** Room DAO of stream_error_ack (upload attempts of stream error reports). */
interface StreamErrorAckDao {
    /** Inserts [record] (an id of 0 lets SQLite choose it) and returns the row id. */
    suspend fun recordReport(record: StreamErrorRecord): Long

    /** The 5 most recent rows, newest first. */
    suspend fun getLatest(): List<StreamErrorRecord>
}
