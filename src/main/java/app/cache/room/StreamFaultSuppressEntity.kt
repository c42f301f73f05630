package app.cache.room

/** One row of stream_fault_suppress: a stream hidden from the catalog until suppressUntilMs. */
data class StreamFaultSuppressEntity(
    val streamId: String,
    val suppressUntilMs: Long,
    val streamTitle: String?,
    val streamType: String?,
    val markedAtMs: Long,
)
