/*
 * Converts EpgChunkResponse to and from a JSON object through Moshi's streaming reader and writer.
 * The constructor takes one adapter per value type from the given Moshi instance. The long adapter
 * is shared by updated, start and end, and the int adapter by chunkIndex and count. fromJson walks
 * the object's keys, keeps each value in a nullable local, and builds the response only after the
 * object closes. toJson writes all seven keys back in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EpgChunkResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EpgChunkResponse>() {
    /**
     * The position of each key here is the index that selectName returns, from 0 for stream_id up
     * to 6 for programmes, and the when branches below rely on it, so reordering this list would
     * store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("stream_id", "updated", "chunk_index",
        "start", "end", "count", "programmes")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "streamId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
        "updated")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "chunkIndex")

    /**
     * The parameterized type makes Moshi look up an adapter for a list of JsonEpgProgramme
     * elements rather than a raw list.
     */
    private val listOfJsonEpgProgrammeAdapter: JsonAdapter<List<JsonEpgProgramme>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, JsonEpgProgramme::class.java),
        emptySet(), "programmes")

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("EpgChunkResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): EpgChunkResponse {
        // Every local starts as null, so after the loop a null means the key never appeared. A
        // repeated key simply overwrites the earlier value.
        var streamId: String? = null
        var updated: Long? = null
        var chunkIndex: Int? = null
        var start: Long? = null
        var end: Long? = null
        var count: Int? = null
        var programmes: List<JsonEpgProgramme>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key outside the options table, so extra keys in the
            // input are tolerated and never reach the response.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that is present with an explicit JSON null fails here through
                // unexpectedNull, which is a different error from a key that is absent.
                0 -> {
                    streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId",
                        "stream_id", reader)
                }
                1 -> {
                    updated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updated",
                        "updated", reader)
                }
                2 -> {
                    chunkIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chunkIndex",
                        "chunk_index", reader)
                }
                3 -> {
                    start = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start",
                        reader)
                }
                4 -> {
                    end = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end",
                        reader)
                }
                5 -> {
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
                        reader)
                }
                6 -> {
                    programmes = listOfJsonEpgProgrammeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("programmes", "programmes", reader)
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // A local that is still null was never in the object. For example, a chunk without "count"
        // throws missingProperty naming count, while all the other fields parse normally.
        return EpgChunkResponse(
            streamId = streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
            updated = updated ?: throw Util.missingProperty("updated", "updated", reader),
            chunkIndex = chunkIndex ?: throw Util.missingProperty("chunkIndex", "chunk_index",
                    reader),
            start = start ?: throw Util.missingProperty("start", "start", reader),
            end = end ?: throw Util.missingProperty("end", "end", reader),
            count = count ?: throw Util.missingProperty("count", "count", reader),
            programmes = programmes ?: throw Util.missingProperty("programmes", "programmes",
                    reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: EpgChunkResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // No field can be null, so all seven keys are always written, in the same order as the
        // options table.
        writer.beginObject()
        writer.name("stream_id")
        stringAdapter.toJson(writer, value.streamId)
        writer.name("updated")
        longAdapter.toJson(writer, value.updated)
        writer.name("chunk_index")
        intAdapter.toJson(writer, value.chunkIndex)
        writer.name("start")
        longAdapter.toJson(writer, value.start)
        writer.name("end")
        longAdapter.toJson(writer, value.end)
        writer.name("count")
        intAdapter.toJson(writer, value.count)
        writer.name("programmes")
        listOfJsonEpgProgrammeAdapter.toJson(writer, value.programmes)
        writer.endObject()
    }
}
