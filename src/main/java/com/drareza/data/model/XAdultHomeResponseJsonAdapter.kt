/*
 * Converts between JSON objects with the keys rails, epoch, generated and tag_count and
 * XAdultHomeResponse values, handing each value to a Moshi adapter for its type. fromJson accepts
 * keys in any order, skips unknown ones, and records in a bit mask which keys were present. If all
 * four were present it calls the constructor directly. Otherwise it calls Kotlin's synthetic
 * defaults constructor through reflection.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XAdultHomeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<XAdultHomeResponse>() {
    /**
     * selectName returns an index into this list, so this order must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rails", "epoch", "generated", "tag_count")

    private val listOfXAdultHomeRailAdapter: JsonAdapter<List<XAdultHomeRail>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, XAdultHomeRail::class.java), emptySet(), "rails",
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "epoch")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "generated")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "tagCount")

    @Volatile private var constructorRef: Constructor<XAdultHomeResponse>? = null

    override fun fromJson(reader: JsonReader): XAdultHomeResponse {
        var rails: List<XAdultHomeRail>? = null
        var epoch: String? = null
        var generated = 0L
        var tagCount = 0
        // Each cleared bit marks a property that was present in the JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for rails throws, while an absent key is left to the defaults
                    // path.
                    rails = listOfXAdultHomeRailAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rails", "rails", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    // An explicit null epoch still clears bit 1, so the constructor receives null
                    // instead of the declared default.
                    epoch = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    generated = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("generated", "generated", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    tagCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tagCount", "tag_count", reader)
                    mask = mask and 8.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // -16 is -1 with bits 0 to 3 cleared, meaning every key was seen; rails!! then holds
        // because bit 0 is cleared only after a non-null read.
        return if (mask == -16) {
            XAdultHomeResponse(rails!!, epoch, generated, tagCount)
        } else {
            val cached = this.constructorRef ?: XAdultHomeResponse::class.java.getDeclaredConstructor(
                List::class.java, String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // For each parameter whose bit is still set, the synthetic constructor uses the
            // declared default; e.g. only rails and generated present gives -1 & ~1 & ~4 = -6.
            cached.newInstance(rails, epoch, generated, tagCount, mask, null)
        }
    }

    /**
     * Writes all four keys in a fixed order; whether a null epoch appears depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: XAdultHomeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rails")
        listOfXAdultHomeRailAdapter.toJson(writer, value_.rails)
        writer.name("epoch")
        nullableStringAdapter.toJson(writer, value_.epoch)
        writer.name("generated")
        longAdapter.toJson(writer, value_.generated)
        writer.name("tag_count")
        intAdapter.toJson(writer, value_.tagCount)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(XAdultHomeResponse)"
}
