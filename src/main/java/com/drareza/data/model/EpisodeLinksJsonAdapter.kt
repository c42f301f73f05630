/*
 * Converts EpisodeLinks objects to and from JSON with Moshi, using one shared nullable string
 * adapter for the three optional keys. fromJson skips unknown keys and records in a bit mask which
 * known keys appeared. When all three appeared it calls the constructor directly; otherwise it
 * uses a cached reflective default-arguments constructor so that missing keys keep their null
 * defaults. toJson writes the three keys back in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [EpisodeLinks].
 */
class EpisodeLinksJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EpisodeLinks>() {
    /**
     * Each key's index in this list is the branch number used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "m3u8",
        "mp4",
        "mkv",
    )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "m3u8")

    @Volatile
    private var constructorRef: Constructor<EpisodeLinks>? = null

    override fun toString(): String =
        buildString(34) { append("GeneratedJsonAdapter(").append("EpisodeLinks").append(')') }

    override fun fromJson(reader: JsonReader): EpisodeLinks {
        var m3u8: String? = null
        var mp4: String? = null
        var mkv: String? = null
        // Bits 0, 1 and 2 stand for m3u8, mp4 and mkv. Reading a key clears its bit, even when the
        // value is an explicit JSON null.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    m3u8 = nullableStringAdapter.fromJson(reader)
                    mask = mask and -2
                }
                1 -> {
                    mp4 = nullableStringAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    mkv = nullableStringAdapter.fromJson(reader)
                    mask = mask and -5
                }
            }
        }
        reader.endObject()

        // -8 is -1 with bits 0 to 2 cleared (1+2+4 = 7), meaning all three keys were present. For
        // example, an object with only m3u8 leaves the mask at -2, so the constructor fills mp4
        // and mkv from their defaults.
        if (mask == -8) {
            return EpisodeLinks(
                m3u8 = m3u8,
                mp4 = mp4,
                mkv = mkv,
            )
        }

        // The constructor is looked up once and kept in constructorRef. The trailing Int receives
        // the mask, and the marker type sets this signature apart from the primary constructor.
        val localConstructor = this.constructorRef ?: EpisodeLinks::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }

        return localConstructor.newInstance(
            m3u8,
            mp4,
            mkv,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeLinks?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("m3u8")
        nullableStringAdapter.toJson(writer, value_.m3u8)
        writer.name("mp4")
        nullableStringAdapter.toJson(writer, value_.mp4)
        writer.name("mkv")
        nullableStringAdapter.toJson(writer, value_.mkv)
        writer.endObject()
    }

}
