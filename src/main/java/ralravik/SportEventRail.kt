package ralravik

/** League-specific row inside a sport section. */
data class SportEventRail(
    /** League label. */
    val leagueName: String,
    /** Parent sport name. */
    val sportName: String,
    /** Events of this league. */
    val events: List<SportEventItem>
)
