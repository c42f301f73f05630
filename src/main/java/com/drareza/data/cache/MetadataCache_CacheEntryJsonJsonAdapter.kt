/*
 * Converts MetadataCache.CacheEntryJson to and from a JSON object with the keys value and
 * timestamp, and both keys are required. fromJson matches each key against options by position and
 * hands its value to the string or long adapter. It builds the entry only after the whole object
 * has been read. toJson writes both keys in a fixed order.
 */
package com.drareza.data.cache

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MetadataCache_CacheEntryJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MetadataCache.CacheEntryJson>() {
    /**
     * Positions here fix the branch numbers in fromJson: 0 is value and 1 is timestamp.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("value", "timestamp")

    private val valueAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "value")

    private val timestampAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "timestamp")

    override fun toString(): String = "GeneratedJsonAdapter(MetadataCache.CacheEntryJson)"

    override fun fromJson(reader: JsonReader): MetadataCache.CacheEntryJson {
        var value_: String? = null
        var timestamp: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice keeps its last value. A JSON null for either key fails at once,
            // while a key that never appears fails only after endObject.
            when (reader.selectName(options)) {
                0 -> value_ = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                        "value", reader)
                1 -> timestamp = timestampAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MetadataCache.CacheEntryJson(
            value_ = value_ ?: throw Util.missingProperty("value__", "value", reader),
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MetadataCache.CacheEntryJson?) {
        // A null entry is refused, so callers that may pass null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        valueAdapter.toJson(writer, value.value_)
        writer.name("timestamp")
        timestampAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }
}
