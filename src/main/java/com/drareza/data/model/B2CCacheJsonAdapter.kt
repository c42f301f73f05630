/*
 * Converts B2CCache to and from a JSON object that holds one optional "bouquets_key" string.
 * Unknown keys are skipped. fromJson uses a bit mask of the parameters it saw to choose between
 * the direct constructor and a cached reflective constructor that fills in defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CCacheJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<B2CCache>() {
    private val options: JsonReader.Options = JsonReader.Options.of("bouquets_key")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "bouquetsKey")

    @Volatile
    private var constructorRef: Constructor<B2CCache>? = null

    override fun fromJson(reader: JsonReader): B2CCache {
        var bouquetsKey: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a name matched in options, or -1 for any other key.
            // For -1, the key's name and value are discarded.
            when (reader.selectName(options)) {
                0 -> {
                    bouquetsKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading the key clears bit 0, which gives 0xfffffffe. A repeated key only overwrites the
        // value and leaves the mask unchanged.
        return if (mask0 == 0xfffffffe.toInt()) {
            B2CCache(
                bouquetsKey = bouquetsKey,
            )
        } else {
            val localConstructor: Constructor<B2CCache> = this.constructorRef ?:
            B2CCache::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                bouquetsKey,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: B2CCache?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bouquets_key")
        nullableStringAdapter.toJson(writer, value_.bouquetsKey)
        writer.endObject()
    }

    /**
     * Capacity 30 matches the result: 21 characters of prefix, 8 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("B2CCache").append(')')
    }
}
