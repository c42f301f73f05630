package app.cache.room

/** One row of stream_error_ack: an upload attempt of a stream error report and the server's answer. */
data class StreamErrorRecord(
    val id: Long,
    val reportedAtMs: Long,
    val deviceKey: String?,
    val accountNumber: String?,
    val streamId: String?,
    val streamType: String?,
    val streamTitle: String?,
    val deviceType: String?,
    val deviceModel: String?,
    val whatHappened: String?,
    val crashType: String?,
    val httpStatus: Int,
    val success: Boolean,
    val received: Int?,
    val stored: Int?,
    val suppressed: Boolean?,
    val message: String?,
    val suppressSeconds: Int?,
    val suppressUntil: String?,
    val rawResponseJson: String?,
    val uploadError: String?,
)
