/*
 * Cached metadata JSON body under one cache key, with its update time.
 */
package app.cache.room

public data class MetadataJsonCacheEntity(
    public val cacheKey: String,
    public val body: String,
    public val updatedAt: Long,
)
