package util

import app.catalog.ContentIds

/** Id helpers for the player's route arguments. */
object StringUtils {
    private val DIGITS = Regex("\\d+")

    /**
     * The series id in an episode route id of the form `<series>_s<season>_e<episode>`
     * (e.g. "12_s2_e5" gives "12"); null for any other form.
     */
    @JvmStatic
    fun episodeIdFromStreamIdRouteSegment(streamId: String?): String? =
        ContentIds.parseEpisodeKey(streamId)?.seriesUid

    /**
     * The numeric panel id in [value]: the series id of an episode id, else the first run of digits
     * ("series:1399" gives "1399"); null for a blank value or one without digits.
     */
    @JvmStatic
    fun extractPanelNumericId(value: String?): String? {
        val trimmed = value?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        ContentIds.parseEpisodeKey(trimmed)?.let { return it.seriesUid }
        return DIGITS.find(trimmed)?.value
    }
}
