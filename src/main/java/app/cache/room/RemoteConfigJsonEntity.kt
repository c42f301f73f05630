package app.cache.room

public data class RemoteConfigJsonEntity(
    public val config_key: String,
    public val body: String,
    public val fetched_at: Long,
)
