/*
 * Converts between JSON objects and ChannelWatchCdnItem, mapping the key stream_id to streamId and
 * reading name, type and at under their own names. fromJson accepts keys in any order through the
 * options table. It requires stream_id, name and type to be present and non-null, and lets at be
 * null or absent. It records in mask0 whether at appeared, which decides whether the plain
 * constructor or a reflectively found defaults constructor builds the object. toJson writes all
 * four keys in a fixed order, and the delegate adapters come from the Moshi instance passed in.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelWatchCdnItemJsonAdapter(moshi: Moshi) : JsonAdapter<ChannelWatchCdnItem>() {
    /**
     * Each name's position in this table is the number selectName returns, so the order here must
     * match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("stream_id", "name", "type", "at")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "streamId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "at")

    /**
     * Filled on the first read that lacks at; it is volatile so other threads see the cached
     * reference, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ChannelWatchCdnItem>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ChannelWatchCdnItem)"

    override fun fromJson(reader: JsonReader): ChannelWatchCdnItem {
        var streamId: String? = null
        var name: String? = null
        var type: String? = null
        var at: String? = null
        // A set bit marks a defaulted parameter whose key has not been seen; clearing bit 3 (and
        // -9) records that at was present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here fails at once with unexpectedNull, while a missing key
                    // fails later with missingProperty; a repeated key overwrites the earlier
                    // value.
                    streamId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamId", "stream_id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
                3 -> {
                    at = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With at seen, the mask is exactly -9 and the ordinary constructor suffices; otherwise
        // mask0 stays -1 and the synthetic defaults constructor fills in at's default.
        if (mask0 == -9) {
            return ChannelWatchCdnItem(
                streamId = streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                at = at,
            )
        } else {
            val localConstructor = this.constructorRef ?: ChannelWatchCdnItem::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                streamId ?: throw Util.missingProperty("streamId", "stream_id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                at,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ChannelWatchCdnItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stream_id")
        stringAdapter.toJson(writer, value.streamId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("at")
        nullableStringAdapter.toJson(writer, value.at)
        writer.endObject()
    }
}
