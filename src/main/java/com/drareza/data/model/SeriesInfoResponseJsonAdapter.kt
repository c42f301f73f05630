/*
 * Reads and writes SeriesInfoResponse as a JSON object with a single "data" key, and hands the
 * nested value to Moshi's SeriesInfo adapter. fromJson uses a bit mask to record whether "data"
 * was seen. It then calls either the primary constructor or a reflective default-arguments
 * constructor, cached in constructorRef, so an absent key falls back to the class's default.
 * toJson writes the same key back.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeriesInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SeriesInfoResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val nullableSeriesInfoAdapter: JsonAdapter<SeriesInfo?> =
        moshi.adapter(SeriesInfo::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<SeriesInfoResponse>? = null

    override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(SeriesInfoResponse)") }

    override fun fromJson(reader: JsonReader): SeriesInfoResponse {
        reader.beginObject()
        var dataValue: SeriesInfo? = null
        // -1 has every bit set. Reading "data", even as JSON null, clears bit 0 and gives -2. Left
        // at -1, bit 0 tells the default-arguments constructor to use the parameter's default.
        var maskBits = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { dataValue = nullableSeriesInfoAdapter.fromJson(reader); maskBits = maskBits and ((1 shl 0).inv()) }
            }
        }
        reader.endObject()

        // Every defaulted property was present: call the primary constructor directly.
        if (maskBits == -2) {
            return SeriesInfoResponse(dataValue)
        }

        // The Int mask and marker parameters complete the Kotlin default-arguments constructor
        // signature; it is looked up once and then reused.
        val ctor = constructorRef ?: SeriesInfoResponse::class.java.getDeclaredConstructor(
            SeriesInfo::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        return ctor.newInstance(dataValue, maskBits, null)
    }

    override fun toJson(writer: JsonWriter, value_: SeriesInfoResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableSeriesInfoAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
