/*
 * Converts XMLTV timestamps to Unix seconds, returning null for blank or unparseable input.
 */
package app.catalog

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object XmltvDateParser {
    val xmltvFormatWithZone = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
    val xmltvFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)

    fun parseXmltvTime(xmltv: String): Long? {
        val t = xmltv.trim()
        if (t.isBlank()) return null

        return try {
            // SimpleDateFormat isn't thread-safe, so both shared formatters are used only under
            // this one lock, and UTC is reapplied on each call.
            synchronized(xmltvFormatWithZone) {
                xmltvFormatWithZone.timeZone = TimeZone.getTimeZone("UTC")
                xmltvFormat.timeZone = TimeZone.getTimeZone("UTC")

                // Exactly 14 digits with no offset is read as UTC; anything else must match the
                // pattern with a space and an offset.
                val date = if (t.length == 14 && t.all { it.isDigit() }) {
                    xmltvFormat.parse(t)
                } else {
                    xmltvFormatWithZone.parse(t)
                }
                // Milliseconds divided by 1000, truncated.
                date?.time?.div(1000)
            }
        } catch (e: Throwable) {
            null
        }
    }
}
