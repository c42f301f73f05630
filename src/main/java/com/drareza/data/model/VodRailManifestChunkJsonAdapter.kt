/*
 * Converts VodRailManifestChunk to and from JSON with Moshi. Reading walks the object once,
 * matches each key to an index in the options table and hands its value to a String, Long or List
 * adapter built once in the constructor. Writing emits the five keys in a fixed order. A field
 * that is null or absent makes reading throw, so a returned chunk always has all five values.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VodRailManifestChunkJsonAdapter(moshi: Moshi) : JsonAdapter<VodRailManifestChunk>() {
    /**
     * Key order fixes the indexes that selectName returns in fromJson, so reordering these strings
     * without changing the when branches would put values into the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "range",
        "chunk",
        "total_chunks",
        "updated",
        "rails"
    )

    /**
     * One String adapter serves range, chunk and total_chunks; the last argument only names the
     * property in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "range")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "updated")

    private val listOfVodRailEntryAdapter = moshi.adapter<List<VodRailEntry>>(
        Types.newParameterizedType(List::class.java, VodRailEntry::class.java),
        emptySet(),
        "rails"
    )

    override fun fromJson(reader: JsonReader): VodRailManifestChunk {
        var rangeValue: String? = null
        var chunkValue: String? = null
        var totalChunksValue: String? = null
        var updatedValue: Long? = null
        var railsValue: List<VodRailEntry>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped with their values, and a key seen twice
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null throws here at once, while a missing key is caught only
                // after the object ends.
                0 -> rangeValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("range", "range", reader)
                1 -> chunkValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chunk", "chunk", reader)
                2 -> totalChunksValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalChunks", "total_chunks", reader)
                3 -> updatedValue = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updated", "updated", reader)
                4 -> railsValue = listOfVodRailEntryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rails", "rails", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A field still null here never appeared in the object, so missingProperty reports both
        // names, e.g. totalChunks and total_chunks.
        return VodRailManifestChunk(
            range = rangeValue ?: throw Util.missingProperty("range", "range", reader),
            chunk = chunkValue ?: throw Util.missingProperty("chunk", "chunk", reader),
            totalChunks = totalChunksValue ?: throw Util.missingProperty("totalChunks", "total_chunks", reader),
            updated = updatedValue ?: throw Util.missingProperty("updated", "updated", reader),
            rails = railsValue ?: throw Util.missingProperty("rails", "rails", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VodRailManifestChunk?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("range")
        stringAdapter.toJson(writer, value.range)
        writer.name("chunk")
        stringAdapter.toJson(writer, value.chunk)
        writer.name("total_chunks")
        stringAdapter.toJson(writer, value.totalChunks)
        writer.name("updated")
        longAdapter.toJson(writer, value.updated)
        writer.name("rails")
        listOfVodRailEntryAdapter.toJson(writer, value.rails)
        writer.endObject()
    }

    /**
     * The capacity is only a size hint for the StringBuilder.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("VodRailManifestChunk").append(')')
    }
}
