package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes V10PublishedChannelResponse under its @Json names, as Moshi's code generator would write it.
 * Every property falls back to its constructor default when its key is absent.
 */
class V10PublishedChannelResponseJsonAdapter(moshi: Moshi) : JsonAdapter<V10PublishedChannelResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("channel_id", "name", "content_type", "sub_type", "hide_fav", "reason", "toast_message", "is_live", "play_template", "ext", "epg_url", "epg_nn_url", "logo_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "channelId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "contentType")

    @field:StrictJsonBoolean
    private val booleanAtStrictJsonBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        Types.getFieldJsonQualifierAnnotations(javaClass, "booleanAtStrictJsonBooleanAdapter"), "hideFav")

    @Volatile
    private var constructorRef: Constructor<V10PublishedChannelResponse>? = null

    override fun toString(): String = buildString(49) { append("GeneratedJsonAdapter(V10PublishedChannelResponse)") }

    override fun fromJson(reader: JsonReader): V10PublishedChannelResponse {
        var channelId: String? = null
        var name: String? = null
        var contentType: String? = null
        var subType: String? = null
        var hideFav: Boolean? = false
        var reason: String? = null
        var toastMessage: String? = null
        var isLive: Boolean? = false
        var playTemplate: String? = null
        var ext: String? = null
        var epgUrl: String? = null
        var epgNnUrl: String? = null
        var logoUrl: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId", "channel_id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    contentType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    subType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    hideFav = booleanAtStrictJsonBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideFav", "hide_fav", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    toastMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    isLive = booleanAtStrictJsonBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLive", "is_live", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    playTemplate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    ext = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    epgUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    epgNnUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    logoUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xffffe000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return V10PublishedChannelResponse(
                channelId = channelId as String,
                name = name as String,
                contentType = contentType,
                subType = subType,
                hideFav = hideFav as Boolean,
                reason = reason,
                toastMessage = toastMessage,
                isLive = isLive as Boolean,
                playTemplate = playTemplate,
                ext = ext,
                epgUrl = epgUrl,
                epgNnUrl = epgNnUrl,
                logoUrl = logoUrl,
            )
        }
        // Reflectively invoke the synthetic defaults constructor; each bit still set in mask0
        // makes it use that parameter's default.
        val localConstructor: Constructor<V10PublishedChannelResponse> = this.constructorRef ?: V10PublishedChannelResponse::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            channelId,
            name,
            contentType,
            subType,
            hideFav,
            reason,
            toastMessage,
            isLive,
            playTemplate,
            ext,
            epgUrl,
            epgNnUrl,
            logoUrl,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: V10PublishedChannelResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("channel_id")
        stringAdapter.toJson(writer, value_.channelId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("content_type")
        nullableStringAdapter.toJson(writer, value_.contentType)
        writer.name("sub_type")
        nullableStringAdapter.toJson(writer, value_.subType)
        writer.name("hide_fav")
        booleanAtStrictJsonBooleanAdapter.toJson(writer, value_.hideFav)
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value_.reason)
        writer.name("toast_message")
        nullableStringAdapter.toJson(writer, value_.toastMessage)
        writer.name("is_live")
        booleanAtStrictJsonBooleanAdapter.toJson(writer, value_.isLive)
        writer.name("play_template")
        nullableStringAdapter.toJson(writer, value_.playTemplate)
        writer.name("ext")
        nullableStringAdapter.toJson(writer, value_.ext)
        writer.name("epg_url")
        nullableStringAdapter.toJson(writer, value_.epgUrl)
        writer.name("epg_nn_url")
        nullableStringAdapter.toJson(writer, value_.epgNnUrl)
        writer.name("logo_url")
        nullableStringAdapter.toJson(writer, value_.logoUrl)
        writer.endObject()
    }
}
