/*
 * Remote config JSON body stored under a key, with its fetch time.
 */
package app.cache.room

public data class RemoteConfigJsonEntity(
    public val configKey: String,
    public val body: String,
    public val fetchedAt: Long,
)
