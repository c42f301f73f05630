package dao

import app.cache.room.AdultContinueEntity

/** Room DAO of adult_continue (device-local adult continue watching); blocking calls, off the main thread. */
interface AdultContinueDao {
    fun adultContinueCount(): Int

    fun adultContinueListAll(): List<AdultContinueEntity>

    fun adultContinueUpsert(entity: AdultContinueEntity)

    fun adultContinueDelete(id: String)

    /** Deletes the [limit] least recently updated rows. */
    fun adultContinueDeleteOldest(limit: Int)
}
