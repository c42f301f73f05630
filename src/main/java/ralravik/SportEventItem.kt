package ralravik

/** Single event card within a league rail. */
data class SportEventItem(
    /** API event identifier. */
    val apiId: String,
    /** Event title. */
    val title: String,
    /** First sport line of the card. */
    val sportLine1: String,
    /** Optional second sport line of the card. */
    val sportLine2: String?,
    /** Broadcaster of the event. */
    val broadcaster: String,
    /** League displayed in tile subtitle. */
    val leagueName: String,
    /** Parent sport name. */
    val sportName: String,
    /** Event start in XMLTV format. */
    val startXmlTv: String,
    /** Event end in XMLTV format. */
    val stopXmlTv: String,
    val kickoffLabel: String,
    val startEpochSec: Long,
    val stopEpochSec: Long
)
