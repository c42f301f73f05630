package app.livetv

import com.drareza.data.model.LiveChannel

/**
 * The channels shown under one letter.
 */
data class AdultLetterRail(
    val letter: String,
    val channels: List<LiveChannel>,
    val railId: String) {
    /** As buildLetterGroups makes them: (title, rail id, channels). */
    constructor(letter: String, railId: String, channels: List<LiveChannel>) : this(letter, channels, railId)
}
