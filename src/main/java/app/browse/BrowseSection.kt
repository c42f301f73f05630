package app.browse

/**
 * Which VOD browse a [BrowseViewModel] serves (ServiceProvider passes it last: HOME with the
 * h-API, MOVIES with the m-API, SERIES with the s-API). [displayName] names the log tag and
 * untitled fallbacks, [untitledLabel] is the title of a card without one.
 */
enum class BrowseSection(val displayName: String, val untitledLabel: String) {
    HOME("Home", "Untitled"),
    MOVIES("Movies", "Untitled movie"),
    SERIES("Series", "Untitled series"),
}
