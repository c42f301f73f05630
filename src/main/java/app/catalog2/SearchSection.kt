package app.catalog2

/**
 * The result sections of the search screen, in their listed order, with the header title and the
 * loading text of each (the texts of the search results rail).
 */
enum class SearchSection(val title: String, val loadingText: String) {
    MOVIES("Movies", "Searching movies..."),
    SERIES("TV Series", "Searching TV series..."),
    LIVE_TV("TV Channels", "Searching TV channels..."),
    EVENTS("Events", "Searching events..."),
    TEAM_CHANNELS("Team Channels", "Searching team channels..."),
    CHANNELS_247("24/7 Channels", "Searching 24/7 channels..."),
    PEOPLE("People", "Searching people..."),
}

/** A section's current result count and whether its search is still running (orders the sections). */
data class SectionSummary(val count: Int, val isLoading: Boolean)
