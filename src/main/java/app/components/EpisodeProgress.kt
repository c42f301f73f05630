package app.components

/** Saved playback of one episode: position and duration in ms. */
data class EpisodeProgress(val positionMs: Long, val durationMs: Long) {
    /** Watched share 0..1; 0 with an unknown duration. */
    val fraction: Float
        get() = if (durationMs > 0L) (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f) else 0f
}
