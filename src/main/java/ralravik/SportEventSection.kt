package ralravik

/** Sport-specific row group inside the sport-first live sports layout. */
data class SportEventSection(
    /** Sport label. */
    val sportName: String,
    /** League rails inside this sport section. */
    val leagues: List<SportEventRail>
)
