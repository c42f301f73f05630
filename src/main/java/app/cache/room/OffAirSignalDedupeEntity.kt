package app.cache.room

/** One row of off_air_signal_dedupe: an off-air signal already reported for playUrl until expiresAtMs. */
data class OffAirSignalDedupeEntity(
    val playUrl: String,
    val channelNumber: String,
    val expiresAtMs: Long,
)
