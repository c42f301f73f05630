/*
 * Holds one programme-guide entry read from JSON by key name. It derives yes/no flags from integer
 * fields and returns title and description text that is Base64-decoded only when the text fits the
 * Base64 alphabet and decodes to printable UTF-8. parseMetadata works on that decoded description:
 * it splits it at "¤" and picks out labelled year, category and actor segments.
 */
package com.drareza.data.model

import android.util.Base64
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.regex.Pattern

/**
 * Every property defaults to null, so a key missing from the JSON gives null here.
 */
@JsonClass(generateAdapter = true)
data class EpgListing(
    @Json(name = "id") val id: String? = null,
    @Json(name = "epg_id") val epgId: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "lang") val lang: String? = null,
    @Json(name = "start") val start: String? = null,
    @Json(name = "end") val end: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "channel_id") val channelId: String? = null,
    @Json(name = "start_timestamp") val startTimestamp: Long? = null,
    @Json(name = "stop_timestamp") val stopTimestamp: Long? = null,
    @Json(name = "has_archive") val hasArchive: Int? = null,
    @Json(name = "now_playing") val nowPlaying: Int? = null
) {
    /**
     * Only the value 1 counts; null, 0 or any other number gives false.
     */
    val hasCatchup: Boolean
        get() = hasArchive == 1
    
    val isNowPlaying: Boolean
        get() = nowPlaying == 1
    
    /**
     * A null title gives an empty string rather than null.
     */
    val decodedTitle: String
        get() = title?.let { decodeIfBase64(it) } ?: ""
    
    val decodedDescription: String
        get() = description?.let { decodeIfBase64(it) } ?: ""
    
    /**
     * Returns the input unchanged as soon as any check fails, and also when decoding throws.
     */
    private fun decodeIfBase64(text: String): String {
        return try {
            // Base64 text never holds spaces, newlines or parentheses, so ordinary prose returns
            // here before the regex runs.
            if (text.contains(" ") || text.contains("\n") || text.contains("(") || text.contains(")")) {
                return text
            }
            // A short plain word made only of letters also matches, so the checks after decoding
            // are what keep such text as it is.
            val base64Pattern = Pattern.compile("^[A-Za-z0-9+/=]+$")
            if (!base64Pattern.matcher(text).matches()) {
                return text
            }
            val decoded = Base64.decode(text, Base64.DEFAULT).toString(Charsets.UTF_8)
            // The UTF-8 conversion puts U+FFFD in place of byte runs that are not valid UTF-8,
            // which marks the input as not encoded text.
            if (decoded.contains('\uFFFD')) {
                text
            } else if (!decoded.all {
                    it >= ' ' || it == '\n' || it == '\r' || it == '\t'
                }) {
                text
            } else {
                decoded
            }
        } catch (e: Exception) {
            text
        }
    }
    
    /**
     * Example: "A heist¤Produced in: 1999¤Category: Drama" gives plot "A heist", year "1999",
     * genre "Drama" and cast null. The first segment is always the plot, even when it is itself a
     * labelled line.
     */
    fun parseMetadata(): ParsedMetadata {
        val rawDescription = decodedDescription
        if (rawDescription.isEmpty()) return ParsedMetadata(plot = "")
        
        val descLines = rawDescription.split("¤").map { it.trim() }
        
        var year: String? = null
        var genre: String? = null
        var cast: String? = null
        val plot = descLines.getOrNull(0) ?: ""
        
        // Segment 0 is checked too, and when a label appears twice the later segment wins.
        for (line in descLines) {
            when {
                line.startsWith("Produced in:") -> year = line.removePrefix("Produced in:").trim()
                line.startsWith("Category:") -> genre = line.removePrefix("Category:").trim()
                line.startsWith("Actors:") -> cast = line.removePrefix("Actors:").trim()
            }
        }
        
        return ParsedMetadata(
            plot = plot,
            year = year,
            genre = genre,
            cast = cast
        )
    }
    
    data class ParsedMetadata(
        val plot: String,
        val year: String? = null,
        val genre: String? = null,
        val cast: String? = null
    )
}
