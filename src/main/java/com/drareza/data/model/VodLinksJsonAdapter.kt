package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes VodLinks under its @Json names, as Moshi's code generator would write it.
 * Every property falls back to its constructor default when its key is absent.
 */
class VodLinksJsonAdapter(moshi: Moshi) : JsonAdapter<VodLinks>() {
    private val options: JsonReader.Options = JsonReader.Options.of("m3u8", "mp4", "mkv")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "m3u8")

    @Volatile
    private var constructorRef: Constructor<VodLinks>? = null

    override fun toString(): String = buildString(30) { append("GeneratedJsonAdapter(VodLinks)") }

    override fun fromJson(reader: JsonReader): VodLinks {
        var m3u8: String? = null
        var mp4: String? = null
        var mkv: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    m3u8 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    mp4 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    mkv = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return VodLinks(
                m3u8 = m3u8,
                mp4 = mp4,
                mkv = mkv,
            )
        }
        // Reflectively invoke the synthetic defaults constructor; each bit still set in mask0
        // makes it use that parameter's default.
        val localConstructor: Constructor<VodLinks> = this.constructorRef ?: VodLinks::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            m3u8,
            mp4,
            mkv,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: VodLinks?) {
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
