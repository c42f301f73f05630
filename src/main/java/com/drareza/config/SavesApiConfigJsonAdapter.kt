/*
 * Converts SavesApiConfig to and from a JSON object with a single "base" string, for use by a
 * Moshi instance. fromJson walks the object's keys, keeps the last non-null "base" value and skips
 * any other key, while toJson always writes the "base" key.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SavesApiConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SavesApiConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("base")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "base",
        )

    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(SavesApiConfig)") }

    override fun fromJson(reader: JsonReader): SavesApiConfig {
        var base: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws instead of falling back to the default, and a repeated
                // "base" key overwrites the earlier value.
                0 -> base = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "base",
                        "base",
                        reader,
                    )
                -1 -> {
                    // selectName returns -1 for a key not in options, so the name and its whole
                    // value are skipped, nested objects included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When "base" is absent the local stays null, so {} yields base equal to the empty string.
        return SavesApiConfig(
            base = base ?: "",
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SavesApiConfig?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("base")
        stringAdapter.toJson(writer, value_.base)
        writer.endObject()
    }
}
