package app.settings2

import java.util.Locale

/**
 * Region names of the live TV category groups (channel settings). A category name carries its
 * region as a prefix ("UK | Sports", "US: News"); one without a prefix falls in "other".
 */
object NameFormatter {
    val regionNames: Map<String, String> = mapOf(
        "uk" to "United Kingdom",
        "us" to "United States",
        "ca" to "Canada",
        "ie" to "Ireland",
        "au" to "Australia",
        "other" to "Other",
    )

    /** The region code and the name without its prefix: "UK | Sports" -> ("uk", "Sports"). */
    fun groupFor(categoryName: String): Pair<String, String> {
        val match = Regex("^\\s*([A-Za-z]{2,3})\\s*[|:]\\s*(.+)$").find(categoryName)
            ?: return "other" to categoryName.trim()
        return match.groupValues[1].lowercase(Locale.ROOT) to match.groupValues[2].trim()
    }

    /** The category name as a row shows it, without its region prefix. */
    fun format(categoryName: String): String = groupFor(categoryName).second
}
