/*
 * Reads and writes StreamInfo JSON, recording in a bitmask which keys were seen so that absent
 * keys fall back to the Kotlin default values. When all three keys arrive, fromJson calls the
 * primary constructor directly. Otherwise it looks up the synthetic defaults constructor by
 * reflection once, caches it and passes the mask so that constructor fills the rest.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class StreamInfoJsonAdapter(moshi: Moshi) : JsonAdapter<StreamInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("stream_id", "name", "links")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "streamId")

    private val nullableStreamLinksAdapter: JsonAdapter<StreamLinks?> = moshi.adapter(StreamLinks::class.java, emptySet(), "links")

    /**
     * Volatile so that a constructor cached by one thread is seen by others; two racing threads
     * may each do the lookup before it is cached.
     */
    @Volatile
    private var constructorRef: Constructor<StreamInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(StreamInfo)"

    override fun fromJson(reader: JsonReader): StreamInfo {
        // A set bit means that parameter still needs its default: bit 0 is streamId, bit 1 is name
        // and bit 2 is links.
        var bitmask = -1
        var streamId: String? = null
        var name: String? = null
        var links: StreamLinks? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    streamId = nullableStringAdapter.fromJson(reader)
                    bitmask = bitmask and 1.inv()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    bitmask = bitmask and 2.inv()
                }
                2 -> {
                    links = nullableStreamLinksAdapter.fromJson(reader)
                    bitmask = bitmask and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped and leave the mask unchanged.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -8 is -1 with its low three bits cleared, so all keys were present. Example: seeing only
        // stream_id and links gives -1 and not 1 and not 4 = -6, so bit 1 stays set and name gets
        // its default.
        if (bitmask == -8) {
            return StreamInfo(streamId, name, links)
        }

        var cachedConstructor = constructorRef
        if (cachedConstructor == null) {
            cachedConstructor = StreamInfo::class.java.getDeclaredConstructor(
                String::class.java, 
                String::class.java, 
                StreamLinks::class.java, 
                Int::class.javaPrimitiveType!!, 
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = cachedConstructor
        }
        // The trailing null fills the marker slot that the defaults constructor's signature
        // requires.
        return cachedConstructor.newInstance(streamId, name, links, bitmask, null)
    }

    override fun toJson(writer: JsonWriter, value_: StreamInfo?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("stream_id")
        nullableStringAdapter.toJson(writer, value_.streamId)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)

        writer.name("links")
        nullableStreamLinksAdapter.toJson(writer, value_.links)

        writer.endObject()
    }
}
