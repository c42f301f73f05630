/*
 * The url and byte size of one cache row, as getLruEntries returns.
 */
package app.cache.room

public data class JsonCacheLruRow(
    public val url: String,
    public val sizeBytes: Long,
)
