package app.cache.room

/**
 * All four fields are non-null; the row keeps both profile_id and short_id.
 */
public data class LiveChannelNameEntity(
    public val profile_id: String,
    public val short_id: String,
    public val display_name: String,
    public val updated_at: Long,
)
