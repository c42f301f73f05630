package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes SportEventPlayResponse under its @Json names, as Moshi's code generator would write it.
 * Every property falls back to its constructor default when its key is absent.
 */
class SportEventPlayResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SportEventPlayResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("api_id", "name", "event_stream_url", "message_line_1", "message_line_2", "message_line_3", "ext", "is_live")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "apiId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "eventStreamUrl")

    @field:StrictJsonBoolean
    private val booleanAtStrictJsonBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        Types.getFieldJsonQualifierAnnotations(javaClass, "booleanAtStrictJsonBooleanAdapter"), "isLive")

    @Volatile
    private var constructorRef: Constructor<SportEventPlayResponse>? = null

    override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(SportEventPlayResponse)") }

    override fun fromJson(reader: JsonReader): SportEventPlayResponse {
        var apiId: String? = null
        var name: String? = null
        var eventStreamUrl: String? = null
        var messageLine1: String? = null
        var messageLine2: String? = null
        var messageLine3: String? = null
        var ext: String? = null
        var isLive: Boolean? = false
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    apiId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiId", "api_id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    eventStreamUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    messageLine1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    messageLine2 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    messageLine3 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    ext = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    isLive = booleanAtStrictJsonBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLive", "is_live", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xffffff00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return SportEventPlayResponse(
                apiId = apiId as String,
                name = name as String,
                eventStreamUrl = eventStreamUrl,
                messageLine1 = messageLine1,
                messageLine2 = messageLine2,
                messageLine3 = messageLine3,
                ext = ext,
                isLive = isLive as Boolean,
            )
        }
        // Reflectively invoke the synthetic defaults constructor; each bit still set in mask0
        // makes it use that parameter's default.
        val localConstructor: Constructor<SportEventPlayResponse> = this.constructorRef ?: SportEventPlayResponse::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            apiId,
            name,
            eventStreamUrl,
            messageLine1,
            messageLine2,
            messageLine3,
            ext,
            isLive,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: SportEventPlayResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("api_id")
        stringAdapter.toJson(writer, value_.apiId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("event_stream_url")
        nullableStringAdapter.toJson(writer, value_.eventStreamUrl)
        writer.name("message_line_1")
        nullableStringAdapter.toJson(writer, value_.messageLine1)
        writer.name("message_line_2")
        nullableStringAdapter.toJson(writer, value_.messageLine2)
        writer.name("message_line_3")
        nullableStringAdapter.toJson(writer, value_.messageLine3)
        writer.name("ext")
        nullableStringAdapter.toJson(writer, value_.ext)
        writer.name("is_live")
        booleanAtStrictJsonBooleanAdapter.toJson(writer, value_.isLive)
        writer.endObject()
    }
}
