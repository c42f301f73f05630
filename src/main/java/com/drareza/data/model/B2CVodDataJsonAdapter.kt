/*
 * Converts between JSON objects and B2CVodData with Moshi. Three string keys share one String
 * adapter, and "links" goes to a VodLinks adapter. fromJson clears one mask bit for each of the
 * four keys it finds, so absent keys can be told apart. It uses the primary constructor when all
 * keys appeared, and otherwise a defaults constructor found by reflection and cached in
 * constructorRef. toJson writes every key in declaration order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CVodDataJsonAdapter(moshi: Moshi) : JsonAdapter<B2CVodData>() {

    private val options = JsonReader.Options.of(
        "stream_id",
        "name",
        "added",
        "links"
    )

    /**
     * The same adapter instance reads and writes streamId, name and added, because all three are
     * nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "streamId")
    private val nullableVodLinksAdapter: JsonAdapter<VodLinks?> = moshi.adapter(VodLinks::class.java, emptySet(), "links")

    @Volatile
    private var constructorRef: Constructor<B2CVodData>? = null

    override fun fromJson(reader: JsonReader): B2CVodData {
        // Bits 1, 2, 4 and 8 stand for stream_id, name, added and links; all of them start set.
        var mask = -1
        var streamId: String? = null
        var name: String? = null
        var added: String? = null
        var links: VodLinks? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    streamId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    added = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    links = nullableVodLinksAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // An unrecognized key and its full value are skipped, so extra server fields
                    // do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every field was present: no defaults needed
        if (mask == -16) {
            // Clearing all four bits gives -1 & ~15 = -16.
            return B2CVodData(streamId, name, added, links)
        }

        // The first call that lacks a key pays for the reflective lookup; later calls reuse the
        // stored constructor.
        val localConstructor = this.constructorRef ?: run {
            val defaultConstructor =
                B2CVodData::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    VodLinks::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            constructorRef = defaultConstructor
            defaultConstructor
        }

        // For JSON with stream_id and name only, the mask is -4, so bits 4 and 8 remain set and
        // added and links take their defaults.
        return localConstructor.newInstance(streamId, name, added, links, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: B2CVodData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stream_id")
        nullableStringAdapter.toJson(writer, value.streamId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("added")
        nullableStringAdapter.toJson(writer, value.added)
        writer.name("links")
        // A null links value is passed to the adapter, and whether it shows up as null depends on
        // the writer's serializeNulls setting.
        nullableVodLinksAdapter.toJson(writer, value.links)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 32 equals the 21 + 10 + 1 characters appended.
        return buildString(32) {
            append("GeneratedJsonAdapter(")
            append("B2CVodData")
            append(')')
        }
    }
}
