/*
 * One cached JSON response body per url, with timestamps and byte size.
 */
package app.cache.room

public data class JsonCacheEntity(
    public val url: String,
    public val body: String,
    public val namespace: String,
    public val fetchedAt: Long,
    public val expiresAt: Long?,
    public val lastAccessedAt: Long,
    public val sizeBytes: Long,
)
