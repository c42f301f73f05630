/*
 * Converts VodRailEntry values to and from JSON objects with the keys "position" and "chunk_1",
 * using Moshi's Int and String adapters for the two fields. Reading scans the object's names once,
 * matching each against options by index and skipping unknown keys, and builds the entry only
 * after endObject. Writing always emits both keys in the same fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VodRailEntryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VodRailEntry>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is position and 1 is
     * chunk_1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "position",
        "chunk_1",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "position")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "chunk1Url")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("VodRailEntry").append(')')
    }

    override fun fromJson(reader: JsonReader): VodRailEntry {
        var position: Int? = null
        var chunk1Url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here at once, so an explicit null and an absent key give
                    // different errors.
                    position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
                }
                1 -> {
                    chunk1Url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chunk1Url", "chunk_1", reader)
                }
                -1 -> {
                    // Both the name and its whole value, nested objects included, are consumed so
                    // the reader stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys throw here. If a key appears twice, the last value read is the one used.
        return VodRailEntry(
            position = position ?: throw Util.missingProperty("position", "position", reader),
            chunk1Url = chunk1Url ?: throw Util.missingProperty("chunk1Url", "chunk_1", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: VodRailEntry?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("position")
        intAdapter.toJson(writer, value_.position)
        writer.name("chunk_1")
        stringAdapter.toJson(writer, value_.chunk1Url)
        writer.endObject()
    }
}
