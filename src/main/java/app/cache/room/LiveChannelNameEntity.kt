/*
 * Display name of one channel short id within one profile, timestamped.
 */
package app.cache.room

public data class LiveChannelNameEntity(
    public val profileId: String,
    public val shortId: String,
    public val displayName: String,
    public val updatedAt: Long,
)
