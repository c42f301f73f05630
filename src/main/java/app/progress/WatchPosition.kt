package app.progress

/** A saved playback position of a title: where it stopped and its length, in milliseconds. */
data class WatchPosition(val positionMs: Long, val durationMs: Long) {
    /** Watched fraction, 0..1 (0 when the length is unknown). */
    val fraction: Float get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
}
