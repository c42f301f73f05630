/*
 * Reads and writes the LwResponse JSON object with keys updated_at and items, handing each value
 * to a nullable Moshi adapter for String or List of LwItem. While reading, a bit mask tracks which
 * keys were seen. When both keys appear it calls the plain constructor; otherwise it uses a
 * reflected defaults constructor that is cached across calls.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LwResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LwResponse>() {

    /**
     * selectName returns 0 for updated_at, 1 for items and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("updated_at", "items")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "updatedAt")

    private val nullableListOfLwItemAdapter: JsonAdapter<List<LwItem>?> = moshi.adapter(Types.newParameterizedType(List::class.java, LwItem::class.java), emptySet(), "items")

    @Volatile
    private var constructorRef: Constructor<LwResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LwResponse)"

    override fun fromJson(reader: JsonReader): LwResponse {
        // Starts with every bit set. Bit 0 is cleared once updated_at is read and bit 1 once items
        // is read, even if the value read is null.
        var i: Int = -1
        reader.beginObject()
        var updatedAt: String? = null
        var items: List<LwItem>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values so the reader stays
                    // positioned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    updatedAt = nullableStringAdapter.fromJson(reader)
                    i = i and 0xfffffffe.toInt()
                }
                1 -> {
                    items = nullableListOfLwItemAdapter.fromJson(reader)
                    i = i and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: if only items is present, i is -1 and 0xfffffffd, which is 0xfffffffd, so bit 0
        // stays set and the defaults constructor fills updatedAt from its default.
        if (i == 0xfffffffc.toInt()) {
            return LwResponse(updatedAt, items)
        } else {
            var constructor: Constructor<LwResponse>? = constructorRef
            if (constructor == null) {
                constructor = LwResponse::class.java.getDeclaredConstructor(String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)

                constructorRef = constructor
            }
            return constructor!!.newInstance(updatedAt, items, i, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LwResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("updated_at")
            nullableStringAdapter.toJson(writer, value_.updatedAt)
            writer.name("items")
            nullableListOfLwItemAdapter.toJson(writer, value_.items)
            writer.endObject()
        }
    }
}
