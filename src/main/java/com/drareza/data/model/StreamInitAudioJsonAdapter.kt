/*
 * Converts StreamInitAudio to and from a JSON object through Moshi. fromJson matches keys against
 * options, parses values with the shared nullable String and Int adapters, and tracks which keys
 * it saw in a bit mask. That mask decides between the plain constructor and a cached reflective
 * one that fills in defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StreamInitAudioJsonAdapter(moshi: Moshi) : JsonAdapter<StreamInitAudio>() {

    /**
     * The index order here must match the when branches in fromJson, since selectName returns
     * these positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("codec", "channels", "sample_rate")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "codec")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "channels")

    /**
     * Filled on first use and reused by later partial reads.
     */
    @Volatile
    private var constructorRef: Constructor<StreamInitAudio>? = null

    override fun fromJson(reader: JsonReader): StreamInitAudio {
        var codec: String? = null
        var channels: Int? = null
        var sampleRate: Int? = null
        // Every bit starts set, and each key that is read clears its own bit (codec 1, channels 2,
        // sample_rate 4).
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { codec = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 1.inv() }
                1 -> { channels = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                2 -> { sampleRate = nullableIntAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // When all three keys are seen, the mask is -1 with 7 cleared, which is -8, so no defaults
        // are needed. With only codec present, the mask is -2, and bits 2 and 4 mark channels and
        // sampleRate to take their defaults.
        if (mask0 == -8) {
            return StreamInitAudio(codec, channels, sampleRate)
        }

        val localConstructor = constructorRef ?: StreamInitAudio::class.java.getDeclaredConstructor(
            String::class.java,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        return localConstructor.newInstance(codec, channels, sampleRate, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: StreamInitAudio?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("codec"); nullableStringAdapter.toJson(writer, value_.codec)
        writer.name("channels"); nullableIntAdapter.toJson(writer, value_.channels)
        writer.name("sample_rate"); nullableIntAdapter.toJson(writer, value_.sampleRate)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StreamInitAudio)"
}
