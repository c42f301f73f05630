/*
 * Converts a live sport event between JSON with one-letter keys and RalraVikEventsEvent. Keys p, q
 * and r become start, stop and apiId, and s holds a nested object whose t, u, v and w become the
 * publish meta fields. Reading accepts numbers, strings and nulls in the top-level slots, turns
 * numbers into decimal text and nulls into empty strings, and skips unknown keys. toJson writes
 * the same keys, leaving out s when there is no meta and v when sportLine2 is null; fromJson reads
 * both of these back as null.
 */
package com.drareza.network

import com.drareza.data.model.RalraVikEventsEvent
import com.drareza.data.model.RalraVikEventsPublishMeta
import com.squareup.moshi.JsonAdapter

/**
 * Hand-written adapter for live sport events stored under short single-letter keys.
 */
internal object RalraVikEventsEventJsonAdapter : JsonAdapter<RalraVikEventsEvent>() {
    /**
     * Accepts an id as a number or a string, so 98765 and "98765" both give "98765". Null or any
     * other token is consumed and gives an empty string.
     */
    private fun readFlexibleApiId(reader: com.squareup.moshi.JsonReader): String = when (reader.peek()) {
        com.squareup.moshi.JsonReader.Token.NUMBER -> reader.nextLong().toString()
        com.squareup.moshi.JsonReader.Token.STRING -> reader.nextString()
        com.squareup.moshi.JsonReader.Token.NULL -> {
            reader.nextNull<Unit>()
            ""
        }
        else -> {
            reader.skipValue()
            ""
        }
    }

    /**
     * Times are kept as text without parsing. A numeric timestamp becomes its decimal string, a
     * string passes through unchanged, and null or other tokens yield an empty string.
     */
    private fun readFlexibleTime(reader: com.squareup.moshi.JsonReader): String = when (reader.peek()) {
        com.squareup.moshi.JsonReader.Token.NUMBER -> reader.nextLong().toString()
        com.squareup.moshi.JsonReader.Token.STRING -> reader.nextString()
        com.squareup.moshi.JsonReader.Token.NULL -> {
            reader.nextNull<Unit>()
            ""
        }
        else -> {
            reader.skipValue()
            ""
        }
    }

    /**
     * Unlike the rails adapter's helper, this returns a blank string as it is rather than turning
     * it into null. Only null and non-string tokens give null.
     */
    private fun readOptionalString(reader: com.squareup.moshi.JsonReader): String? = when (reader.peek()) {
        com.squareup.moshi.JsonReader.Token.STRING -> reader.nextString()
        com.squareup.moshi.JsonReader.Token.NULL -> {
            reader.nextNull<Unit>()
            null
        }
        else -> {
            reader.skipValue()
            null
        }
    }

    /**
     * A JSON null for s yields no meta. Otherwise, missing t, u and w default to empty strings,
     * while a missing v stays null.
     */
    private fun readPublishMeta(reader: com.squareup.moshi.JsonReader): RalraVikEventsPublishMeta? {
        if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }
        var name = ""
        var sportLine1 = ""
        var sportLine2: String? = null
        var broadcastChannelBrand = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "t" -> name = readOptionalString(reader).orEmpty()
                "u" -> sportLine1 = readOptionalString(reader).orEmpty()
                "v" -> sportLine2 = readOptionalString(reader)
                "w" -> broadcastChannelBrand = readOptionalString(reader).orEmpty()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return RalraVikEventsPublishMeta(
            name = name,
            sportLine1 = sportLine1,
            sportLine2 = sportLine2,
            broadcastChannelBrand = broadcastChannelBrand,
        )
    }

    /**
     * Every field defaults to empty and publishMeta to null, so an empty object {} still produces
     * an event. Repeated keys overwrite earlier values.
     */
    override fun fromJson(reader: com.squareup.moshi.JsonReader): RalraVikEventsEvent {
        var startTame = ""
        var stopTime = ""
        var eventApiId = ""
        var publishMeta: RalraVikEventsPublishMeta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "p" -> startTame = readFlexibleTime(reader)
                "q" -> stopTime = readFlexibleTime(reader)
                "r" -> eventApiId = readFlexibleApiId(reader)
                "s" -> publishMeta = readPublishMeta(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return RalraVikEventsEvent(
            start = startTame,
            stop = stopTime,
            apiId = eventApiId,
            publishMeta = publishMeta,
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: RalraVikEventsEvent?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("p").value(value.start)
        writer.name("q").value(value.stop)
        writer.name("r").value(value.apiId)
        // The nested object is written only when meta exists, which matches readPublishMeta, so a
        // null meta stays null after a round trip.
        value.publishMeta?.let { meta ->
            writer.name("s")
            writer.beginObject()
            writer.name("t").value(meta.name)
            writer.name("u").value(meta.sportLine1)
            val sportLine2 = meta.sportLine2
            if (sportLine2 != null) {
                writer.name("v").value(sportLine2)
            }
            writer.name("w").value(meta.broadcastChannelBrand)
            writer.endObject()
        }
        writer.endObject()
    }
}
