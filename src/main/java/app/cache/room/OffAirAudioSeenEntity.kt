package app.cache.room

/**
 * Stores only the play URL and an expiry in milliseconds.
 */
public data class OffAirAudioSeenEntity(
    public val play_url: String,
    public val expires_at_ms: Long,
)
