/*
 * Converts between JSON objects with the keys tag, count and rank and XAdultTag values. fromJson
 * tracks which defaulted fields appeared and requires tag on both construction paths. If count and
 * rank were both present it calls the constructor directly. Otherwise it calls the cached
 * synthetic defaults constructor through reflection.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XAdultTagJsonAdapter(moshi: Moshi) : JsonAdapter<XAdultTag>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tag", "count", "rank")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tag")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")

    /**
     * Filled on the first object missing count or rank and reused afterwards.
     */
    @Volatile private var constructorRef: Constructor<XAdultTag>? = null

    override fun fromJson(reader: JsonReader): XAdultTag {
        var tag: String? = null
        var count = 0
        var rank = 0
        // Each cleared bit marks a defaulted property that was present in the JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // tag has no default, so it clears no bit; its presence is checked only when
                    // the object is built.
                    tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag", reader)
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    rank = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rank", "rank", reader)
                    mask = mask and 4.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Bit 0 belongs to tag and is never cleared, so -7 (-1 & ~2 & ~4) means both count and
        // rank were read.
        return if (mask == -7) {
            XAdultTag(
                tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
                count = count,
                rank = rank,
            )
        } else {
            val cached = this.constructorRef ?: XAdultTag::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // Example: {"tag":"x","count":3} leaves mask -3, so rank gets its default 0; a missing
            // tag throws before construction.
            cached.newInstance(tag ?: throw Util.missingProperty("tag", "tag", reader), count, rank, mask, null)
        }
    }

    /**
     * Always writes tag, count and rank in this order, including values equal to their defaults.
     */
    override fun toJson(writer: JsonWriter, value_: XAdultTag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tag")
        stringAdapter.toJson(writer, value_.tag)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("rank")
        intAdapter.toJson(writer, value_.rank)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(XAdultTag)"
}
