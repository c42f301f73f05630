/*
 * Converts between JSON and XAdultEpochResponse with Moshi, reading only the epoch key and
 * skipping all others. fromJson tracks in a one-bit mask whether epoch appeared. It uses the
 * direct constructor if so, and a cached default-argument constructor otherwise. toJson always
 * writes the epoch key.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XAdultEpochResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<XAdultEpochResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("epoch")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "epoch")

    @Volatile
    private var constructorRef: Constructor<XAdultEpochResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(XAdultEpochResponse)"

    override fun fromJson(reader: JsonReader): XAdultEpochResponse {
        var epoch: String? = null
        // Bit 0 stays set until epoch is read, and it is cleared even if the value is JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    epoch = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared, so epoch was present. For an empty object {}, mask0 stays -1
        // and the default constructor supplies epoch's default.
        if (mask0 == -2) {
            return XAdultEpochResponse(
                epoch = epoch
            )
        } else {
            // The constructor is looked up once and stored. Concurrent first calls just repeat the
            // same lookup.
            val localConstructor: Constructor<XAdultEpochResponse> =
                this.constructorRef ?:
                XAdultEpochResponse::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(epoch, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: XAdultEpochResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("epoch")
        nullableStringAdapter.toJson(writer, value_.epoch)

        writer.endObject()
    }
}
