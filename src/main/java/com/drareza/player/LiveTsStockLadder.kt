package com.drareza.player

/** Capability levels of the stock TS playback path. */
object LiveTsStockLadder {
    const val BASELINE = 0
    const val ANALYTICS = 1
    const val FFMPEG_AUDIO = 2
    const val LIVE_CONFIG = 3
    const val RECOVERY = 4

    /** Adds progressive TS speed control. */
    const val SPEED = 5

    /**
     * Current level is SPEED, so atLeast(min) is true for every min up to 5.
     */
    const val STEP = SPEED

    fun label(): String = "SPEED +ProgressiveTsSpeedController"

    fun atLeast(min: Int): Boolean = STEP >= min
}
