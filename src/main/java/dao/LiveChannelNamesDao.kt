package dao

import app.cache.room.LiveChannelNameEntity

/** Room DAO of live_channel_names (display names of live channels per profile). */
interface LiveChannelNamesDao {
    suspend fun upsert(entity: LiveChannelNameEntity)

    suspend fun getForProfile(profileId: String): List<LiveChannelNameEntity>
}
