/*
 * Converts LiveChannelsConfig to and from JSON objects using one shared String adapter for its
 * three properties. Reading clears one mask bit per key found, and the final mask picks either the
 * plain constructor or a reflective one that fills in defaults. Writing always emits all three
 * keys.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LiveChannelsConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LiveChannelsConfig>() {
    /**
     * Index 0, 1 and 2 here map to the when branches in fromJson and to mask bits 1, 2 and 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("live_channel", "osp1_hash", "osp2_hash")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "liveChannel")

    /**
     * Cached after the first lookup, so later reads with missing keys skip the reflective search.
     */
    @Volatile
    private var constructorRef: Constructor<LiveChannelsConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LiveChannelsConfig)"

    override fun fromJson(reader: JsonReader): LiveChannelsConfig {
        var liveChannel: String? = null
        var osp1Hash: String? = null
        var osp2Hash: String? = null
        // All bits start set; a bit still set after the loop marks a property that takes its
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null throws rather than using the default; a repeated key
                    // overwrites the earlier value.
                    liveChannel =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("liveChannel", "live_channel", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    osp1Hash =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osp1Hash", "osp1_hash", reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    osp2Hash =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osp2Hash", "osp2_hash", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF8 has only the low three bits cleared, so it matches only when all three keys
        // were read.
        return if (mask0 == 0xFFFFFFF8.toInt()) {
            LiveChannelsConfig(
                liveChannel = liveChannel!!,
                osp1Hash = osp1Hash!!,
                osp2Hash = osp2Hash!!,
            )
        } else {
            // Example: with only live_channel present, mask0 is 0xFFFFFFFE, so osp1Hash and
            // osp2Hash get empty-string defaults through Kotlin's default-argument constructor.
            val localConstructor: Constructor<LiveChannelsConfig> = this.constructorRef ?:
                LiveChannelsConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
        }
            localConstructor.newInstance(liveChannel, osp1Hash, osp2Hash, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveChannelsConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("live_channel")
        stringAdapter.toJson(writer, value_.liveChannel)
        writer.name("osp1_hash")
        stringAdapter.toJson(writer, value_.osp1Hash)
        writer.name("osp2_hash")
        stringAdapter.toJson(writer, value_.osp2Hash)
        writer.endObject()
    }
}
