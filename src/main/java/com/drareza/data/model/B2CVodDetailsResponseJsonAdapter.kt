/*
 * Reads and writes B2CVodDetailsResponse as a JSON object with optional "info" and "vod" keys,
 * passing each value to the MovieData and B2CVodData adapters taken from the shared Moshi
 * instance. fromJson records in a bit mask which keys appeared. It then builds the object directly
 * when both keys were present, or through a cached reflective constructor that fills in defaults
 * when one was absent. toJson writes both keys, "info" then "vod".
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class B2CVodDetailsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<B2CVodDetailsResponse>() {
    /**
     * selectName returns the index into this list, so the order must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("info", "vod")

    private val nullableMovieDataAdapter: JsonAdapter<MovieData?> =
        moshi.adapter<MovieData?>(MovieData::class.java, emptySet(), "info")
    private val nullableB2CVodDataAdapter: JsonAdapter<B2CVodData?> =
        moshi.adapter<B2CVodData?>(B2CVodData::class.java, emptySet(), "vod")

    /**
     * Looked up by reflection the first time it is needed and reused after that; volatile, so a
     * constructor stored by one thread is visible to other threads.
     */
    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<B2CVodDetailsResponse>? = null

    override fun toString(): String = buildString(43) { append("GeneratedJsonAdapter(B2CVodDetailsResponse)") }

    override fun fromJson(reader: JsonReader): B2CVodDetailsResponse {
        var info: MovieData? = null
        var vod: B2CVodData? = null
        // Each property read clears its bit; bits still set fall back to constructor defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    info = nullableMovieDataAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    vod = nullableB2CVodDataAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -4 means bits 0 and 1 are both cleared, so both keys were read; for {"info":{...}} alone
        // the mask is -2, so the reflective path runs and vod takes its constructor default.
        if (mask0 == -4) {
            return B2CVodDetailsResponse(info, vod)
        }

        val localConstructor = constructorRef ?: B2CVodDetailsResponse::class.java
            .getDeclaredConstructor(
                MovieData::class.java,
                B2CVodData::class.java,
                Int::class.javaPrimitiveType,
                com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }

        @Suppress("UNCHECKED_CAST")
        return localConstructor.newInstance(info, vod, mask0, null) as B2CVodDetailsResponse
    }

    override fun toJson(writer: JsonWriter, value_: B2CVodDetailsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("info")
        nullableMovieDataAdapter.toJson(writer, value_.info)

        writer.name("vod")
        nullableB2CVodDataAdapter.toJson(writer, value_.vod)

        writer.endObject()
    }
}
