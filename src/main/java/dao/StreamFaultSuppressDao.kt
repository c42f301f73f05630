package dao

import app.cache.room.StreamFaultSuppressEntity

/** Room DAO of stream_fault_suppress (streams hidden from the catalog after a fault). */
interface StreamFaultSuppressDao {
    suspend fun upsert(entity: StreamFaultSuppressEntity)

    /** Deletes the rows whose suppress_until_ms is at or before [now]. */
    suspend fun deleteExpired(now: Long)

    suspend fun deleteAll()
}
