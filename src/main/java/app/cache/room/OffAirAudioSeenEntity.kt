/*
 * A play URL paired with the time, in milliseconds, it expires.
 */
package app.cache.room

public data class OffAirAudioSeenEntity(
    public val playUrl: String,
    public val expiresAtMs: Long,
)
