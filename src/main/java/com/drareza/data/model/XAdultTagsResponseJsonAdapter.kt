/*
 * Converts between JSON objects with the keys tags and count and XAdultTagsResponse values,
 * reading the list with a List<XAdultTag> adapter. fromJson skips unknown keys and uses a two-bit
 * mask. When both keys were present it calls the constructor; otherwise the cached synthetic
 * defaults constructor fills the missing ones. count is taken as given and is not compared with
 * the list size.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XAdultTagsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<XAdultTagsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tags", "count")

    private val listOfXAdultTagAdapter: JsonAdapter<List<XAdultTag>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, XAdultTag::class.java), emptySet(), "tags",
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")

    @Volatile private var constructorRef: Constructor<XAdultTagsResponse>? = null

    override fun fromJson(reader: JsonReader): XAdultTagsResponse {
        var tags: List<XAdultTag>? = null
        var count = 0
        // Each cleared bit marks a property that was present in the JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for tags throws; only an absent key yields the empty-list
                    // default.
                    tags = listOfXAdultTagAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
                    mask = mask and 2.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared; tags!! holds because bit 0 is cleared only after a
        // non-null list was read.
        return if (mask == -4) {
            XAdultTagsResponse(tags!!, count)
        } else {
            val cached = this.constructorRef ?: XAdultTagsResponse::class.java.getDeclaredConstructor(
                List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // Example: {"count":5} leaves mask -2, so tags becomes emptyList() while count stays
            // 5.
            cached.newInstance(tags, count, mask, null)
        }
    }

    /**
     * Always writes both keys in this order, even an empty list.
     */
    override fun toJson(writer: JsonWriter, value_: XAdultTagsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tags")
        listOfXAdultTagAdapter.toJson(writer, value_.tags)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(XAdultTagsResponse)"
}
