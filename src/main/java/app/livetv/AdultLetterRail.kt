package app.livetv

import com.drareza.data.model.LiveChannel

/**
 * The channels shown under one letter.
 */
data class AdultLetterRail(
    val letter: String,
    val channels: List<LiveChannel>,
    val railId: String)
