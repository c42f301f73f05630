package dao

import app.cache.room.OffAirSignalDedupeEntity

/** Room DAO of off_air_signal_dedupe (off-air signals already reported, until they expire). */
interface OffAirSignalDedupeDao {
    suspend fun upsert(entity: OffAirSignalDedupeEntity)

    /** The unexpired row of [playUrl] at [now], or null. */
    suspend fun getActive(playUrl: String, now: Long): OffAirSignalDedupeEntity?
}
