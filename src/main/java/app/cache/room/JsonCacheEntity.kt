package app.cache.room

/**
 * Only expires_at may be null; every other field is required.
 */
public data class JsonCacheEntity(
    public val url: String,
    public val body: String,
    public val namespace: String,
    public val fetched_at: Long,
    public val expires_at: Long?,
    public val last_accessed_at: Long,
    public val size_bytes: Long,
)
