package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes V10VodPlayResponse under its @Json names, as Moshi's code generator would write it.
 * Every property falls back to its constructor default when its key is absent.
 */
class V10VodPlayResponseJsonAdapter(moshi: Moshi) : JsonAdapter<V10VodPlayResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("content_id", "name", "content_type", "hide_fav", "reason", "toast_message", "is_live", "play_template", "ext")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "contentId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "contentType")

    @field:StrictJsonBoolean
    private val booleanAtStrictJsonBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        Types.getFieldJsonQualifierAnnotations(javaClass, "booleanAtStrictJsonBooleanAdapter"), "hideFav")

    @Volatile
    private var constructorRef: Constructor<V10VodPlayResponse>? = null

    override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(V10VodPlayResponse)") }

    override fun fromJson(reader: JsonReader): V10VodPlayResponse {
        var contentId: String? = null
        var name: String? = null
        var contentType: String? = null
        var hideFav: Boolean? = false
        var reason: String? = null
        var toastMessage: String? = null
        var isLive: Boolean? = false
        var playTemplate: String? = null
        var ext: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentId", "content_id", reader)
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
                    hideFav = booleanAtStrictJsonBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideFav", "hide_fav", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    toastMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    isLive = booleanAtStrictJsonBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLive", "is_live", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    playTemplate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    ext = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffe00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return V10VodPlayResponse(
                contentId = contentId as String,
                name = name as String,
                contentType = contentType,
                hideFav = hideFav as Boolean,
                reason = reason,
                toastMessage = toastMessage,
                isLive = isLive as Boolean,
                playTemplate = playTemplate,
                ext = ext,
            )
        }
        // Reflectively invoke the synthetic defaults constructor; each bit still set in mask0
        // makes it use that parameter's default.
        val localConstructor: Constructor<V10VodPlayResponse> = this.constructorRef ?: V10VodPlayResponse::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            contentId,
            name,
            contentType,
            hideFav,
            reason,
            toastMessage,
            isLive,
            playTemplate,
            ext,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: V10VodPlayResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content_id")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("content_type")
        nullableStringAdapter.toJson(writer, value_.contentType)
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
        writer.endObject()
    }
}
