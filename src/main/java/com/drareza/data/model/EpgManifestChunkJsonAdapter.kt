/*
 * Reads and writes EpgManifestChunk as a JSON object with the keys i, start, end and file, using
 * Moshi adapters for the Int, Long and String values. fromJson collects each field into a nullable
 * local and builds the chunk once the object closes. toJson writes the four keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EpgManifestChunkJsonAdapter(moshi: Moshi) : JsonAdapter<EpgManifestChunk>() {
    /**
     * Key order here fixes the indexes selectName returns: 0 is i, 1 is start, 2 is end and 3 is
     * file.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(*arrayOf("i", "start", "end", "file"))

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "i")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "start")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "file")

    override fun toString(): String {
        return StringBuilder(38).apply {
            append("GeneratedJsonAdapter(")
            append("EpgManifestChunk")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): EpgManifestChunk {
        var indexValue: Int? = null
        var startValue: Long? = null
        var endValue: Long? = null
        var fileValue: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys return -1 and are skipped with their values, so extra fields in
                    // the JSON are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws here, and a repeated key overwrites the earlier
                // value.
                0 -> indexValue = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("i", "i", reader)
                1 -> startValue = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("start", "start", reader)
                2 -> endValue = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("end", "end", reader)
                3 -> fileValue = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("file_", "file", reader)
            }
        }
        reader.endObject()

        // A key that never appeared leaves its local null, so a chunk missing any of the four
        // fields fails with a missing-property error instead of taking a default.
        return EpgManifestChunk(
            i = indexValue ?: throw Util.missingProperty("i", "i", reader),
            start = startValue ?: throw Util.missingProperty("start", "start", reader),
            end = endValue ?: throw Util.missingProperty("end", "end", reader),
            file = fileValue ?: throw Util.missingProperty("file_", "file", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: EpgManifestChunk?) {
        // Writing a null chunk throws, so callers that need to write nulls must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("i")
        intAdapter.toJson(writer, value_.i)
        writer.name("start")
        longAdapter.toJson(writer, value_.start)
        writer.name("end")
        longAdapter.toJson(writer, value_.end)
        writer.name("file")
        stringAdapter.toJson(writer, value_.file)
        writer.endObject()
    }
}
