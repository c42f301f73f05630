/*
 * Converts LiveStreamResponse to and from a JSON object with one "data" key, handing the value to
 * Moshi's StreamInfo adapter. fromJson skips other keys and records in a bit mask whether "data"
 * appeared. If it did, fromJson calls the constructor directly; if not, it uses the reflective
 * default-argument constructor cached in constructorRef.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveStreamResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveStreamResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val nullableStreamInfoAdapter: JsonAdapter<StreamInfo?> =
        moshi.adapter(
            StreamInfo::class.java,
            emptySet(),
            "data"
        )

    @Volatile
    private var constructorRef: Constructor<LiveStreamResponse>? = null

    override fun toString(): String =
        buildString(40) { append("GeneratedJsonAdapter(LiveStreamResponse)") }

    override fun fromJson(reader: JsonReader): LiveStreamResponse? {
        reader.beginObject()
        // All bits set means no parameter has been read yet; reading "data" clears bit 0, giving
        // -2.
        var mask0 = -1
        var data: StreamInfo? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is accepted and stored as null, which differs from an absent
                    // key, since only absence leaves bit 0 set.
                    data = nullableStreamInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()

        return if (mask0 == -2) {
            LiveStreamResponse(data)
        } else {
            // The mask becomes the constructor's int argument, and a set bit 0 makes Kotlin use
            // the parameter's default. A race between threads only repeats the lookup.
            val ctor = constructorRef
                ?: (LiveStreamResponse::class.java.getDeclaredConstructor(
                    StreamInfo::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it })
            ctor.newInstance(data, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveStreamResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableStreamInfoAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
