/*
 * Reads a VOD rail item from Moshi JSON, accepting long keys and their short forms (i, n, t, du)
 * and passing each to its own model field rather than merging them. Writing is not supported:
 * toJson always throws.
 */
package com.drareza.network

import com.drareza.data.model.VodRailItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

object VodRailItemJsonAdapter : JsonAdapter<VodRailItem>() {
    override fun fromJson(reader: JsonReader): VodRailItem {
        var id: String? = null
        var idInt: Int? = null
        var title: String? = null
        var shortTitle: String? = null
        var type: String? = null
        var shortType: String? = null
        var duration: String? = null
        var shortDuration: String? = null
        var details: String? = null
        var rd: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "id" -> when (reader.peek()) {
                    // Moshi's nextInt throws when the number has a fraction or exceeds Int range.
                    JsonReader.Token.NUMBER -> idInt = reader.nextInt()
                    JsonReader.Token.STRING -> id = reader.nextString()
                    else -> reader.skipValue()
                }
                "i" -> when (reader.peek()) {
                    JsonReader.Token.NUMBER -> idInt = reader.nextInt()
                    JsonReader.Token.STRING -> id = reader.nextString()
                    else -> reader.skipValue()
                }
                "title" -> title = reader.nextStringOrNull()
                "n" -> shortTitle = reader.nextStringOrNull()
                "type" -> type = reader.nextStringOrNull()
                "t" -> shortType = reader.nextStringOrNull()
                "duration" -> duration = reader.nextStringOrNull()
                "du" -> shortDuration = reader.nextStringOrNull()
                "details" -> details = reader.nextStringOrNull()
                "rd" -> rd = reader.nextStringOrNull()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return VodRailItem(
            idLegacy = id,
            idNum = idInt,
            titleLegacy = title,
            n = shortTitle,
            typeLegacy = type,
            t = shortType,
            durationLegacy = duration,
            du = shortDuration,
            details = details,
            releaseDate = rd,
        )
    }

    /**
     * A JSON null is consumed and returns null; other tokens go to nextString, which reads numbers
     * as text but throws on booleans, arrays and objects.
     */
    private fun JsonReader.nextStringOrNull(): String? =
        if (peek() == JsonReader.Token.NULL) nextNull<String>() else nextString()

    override fun toJson(writer: JsonWriter, value: VodRailItem?) {
        throw UnsupportedOperationException("VodRailItem serialization not used")
    }
}
