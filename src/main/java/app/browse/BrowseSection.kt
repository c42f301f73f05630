package app.browse

/**
 * Which VOD browse a [BrowseViewModel] serves (ServiceProvider passes it last: HOME with the
 * h-API, MOVIES with the m-API, SERIES with the s-API). [displayName] names the log tag and
 * untitled fallbacks, [untitledLabel] is the title of a card without one.
 */
enum class BrowseSection(val displayName: String, val untitledLabel: String) {
    HOME("Home", "Untitled"),
    MOVIES("Movies", "Untitled movie"),
    SERIES("Series", "Untitled series");

    /** The navigation bar tab this section's screen selects. */
    val navRoute: String get() = displayName

    /** The search field's placeholder (the same text as the adult section's VOD search). */
    val searchHint: String get() = "Search titles & tags\u2026"

    /**
     * A card image built from the id for this section; null, as the VOD browse titles carry their
     * own image URLs (the card's imageUrl is used).
     */
    fun resolveId(id: String, kind: String): String? = null
}
