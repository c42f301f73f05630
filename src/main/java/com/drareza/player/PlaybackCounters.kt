package com.drareza.player

/**
 * Lightweight, process-wide counters for diagnosing playback behavior.
 */
object PlaybackCounters {

    /**
     * The whole map is swapped at once, so readers always get one complete set.
     */
    @Volatile private var values: Map<String, Any> = emptyMap()

    fun clear() {
        values = emptyMap()
    }

    fun snapshot(): Map<String, Any> = values

    /**
     * Replaces every counter. Nothing is merged with the previous values.
     */
    fun update(snapshot: Map<String, Any>) {
        values = snapshot
    }
}
