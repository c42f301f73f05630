package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes LivePlayResponse under its @Json names, as Moshi's code generator would write it.
 * Every property falls back to its constructor default when its key is absent.
 */
class LivePlayResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LivePlayResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("short_id", "channel_id", "name", "ext", "is_live", "play_url", "pu1_ts", "pu1_hls", "pu2_ts", "pu2_hls", "slot_1_ts", "slot_1_hls", "slot_2_ts", "slot_2_hls")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "shortId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "ext")

    @field:StrictJsonBoolean
    private val booleanAtStrictJsonBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        Types.getFieldJsonQualifierAnnotations(javaClass, "booleanAtStrictJsonBooleanAdapter"), "isLive")

    @Volatile
    private var constructorRef: Constructor<LivePlayResponse>? = null

    override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(LivePlayResponse)") }

    override fun fromJson(reader: JsonReader): LivePlayResponse {
        var shortId: String? = null
        var channelId: String? = null
        var name: String? = null
        var ext: String? = null
        var isLive: Boolean? = false
        var playUrl: String? = null
        var playUrlOsp1Ts: String? = null
        var playUrlOsp1Hls: String? = null
        var playUrlOsp2Ts: String? = null
        var playUrlOsp2Hls: String? = null
        var slot1Ts: String? = null
        var slot1Hls: String? = null
        var slot2Ts: String? = null
        var slot2Hls: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    shortId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortId", "short_id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId", "channel_id", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    ext = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    isLive = booleanAtStrictJsonBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLive", "is_live", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    playUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    playUrlOsp1Ts = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    playUrlOsp1Hls = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    playUrlOsp2Ts = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    playUrlOsp2Hls = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    slot1Ts = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    slot1Hls = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    slot2Ts = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    slot2Hls = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xffffc000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return LivePlayResponse(
                shortId = shortId as String,
                channelId = channelId as String,
                name = name as String,
                ext = ext,
                isLive = isLive as Boolean,
                playUrl = playUrl,
                playUrlOsp1Ts = playUrlOsp1Ts,
                playUrlOsp1Hls = playUrlOsp1Hls,
                playUrlOsp2Ts = playUrlOsp2Ts,
                playUrlOsp2Hls = playUrlOsp2Hls,
                slot1Ts = slot1Ts,
                slot1Hls = slot1Hls,
                slot2Ts = slot2Ts,
                slot2Hls = slot2Hls,
            )
        }
        // Reflectively invoke the synthetic defaults constructor; each bit still set in mask0
        // makes it use that parameter's default.
        val localConstructor: Constructor<LivePlayResponse> = this.constructorRef ?: LivePlayResponse::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            shortId,
            channelId,
            name,
            ext,
            isLive,
            playUrl,
            playUrlOsp1Ts,
            playUrlOsp1Hls,
            playUrlOsp2Ts,
            playUrlOsp2Hls,
            slot1Ts,
            slot1Hls,
            slot2Ts,
            slot2Hls,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: LivePlayResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("short_id")
        stringAdapter.toJson(writer, value_.shortId)
        writer.name("channel_id")
        stringAdapter.toJson(writer, value_.channelId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("ext")
        nullableStringAdapter.toJson(writer, value_.ext)
        writer.name("is_live")
        booleanAtStrictJsonBooleanAdapter.toJson(writer, value_.isLive)
        writer.name("play_url")
        nullableStringAdapter.toJson(writer, value_.playUrl)
        writer.name("pu1_ts")
        nullableStringAdapter.toJson(writer, value_.playUrlOsp1Ts)
        writer.name("pu1_hls")
        nullableStringAdapter.toJson(writer, value_.playUrlOsp1Hls)
        writer.name("pu2_ts")
        nullableStringAdapter.toJson(writer, value_.playUrlOsp2Ts)
        writer.name("pu2_hls")
        nullableStringAdapter.toJson(writer, value_.playUrlOsp2Hls)
        writer.name("slot_1_ts")
        nullableStringAdapter.toJson(writer, value_.slot1Ts)
        writer.name("slot_1_hls")
        nullableStringAdapter.toJson(writer, value_.slot1Hls)
        writer.name("slot_2_ts")
        nullableStringAdapter.toJson(writer, value_.slot2Ts)
        writer.name("slot_2_hls")
        nullableStringAdapter.toJson(writer, value_.slot2Hls)
        writer.endObject()
    }
}
