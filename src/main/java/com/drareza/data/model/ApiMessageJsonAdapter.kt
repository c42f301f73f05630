/*
 * Converts ApiMessage to and from a JSON object with the keys id, from, subject and body, using
 * Moshi String adapters for each value. fromJson collects the fields into locals and uses a bit
 * mask to record whether from appeared. It then calls either the plain constructor or Kotlin's
 * default-argument constructor, which it finds by reflection and caches in constructorRef. toJson
 * writes the same four keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiMessage>() {
    /**
     * Each name's position here is the index selectName returns, so the when branches in fromJson
     * must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "from", "subject", "body")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "from")

    @Volatile
    private var constructorRef: Constructor<ApiMessage>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ApiMessage").append(')')
    }

    override fun fromJson(reader: JsonReader): ApiMessage {
        var id: String? = null
        var from: String? = null
        var subject: String? = null
        var body: String? = null
        // A set bit means the matching parameter takes its default. Clearing bit 1 (value 2)
        // records that from was read, even when its value is JSON null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id throws here, while an absent id fails only after
                // the object ends. A repeated key keeps its last value.
                0 -> id = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    from = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> subject = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("subject", "subject", reader)
                3 -> body = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("body", "body", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd is -1 with only bit 1 cleared, so this holds exactly when from appeared and
        // every argument can be passed directly. Otherwise the synthetic constructor supplies
        // from's default.
        if (mask == 0xfffffffd.toInt()) {
            return ApiMessage(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                from = from,
                subject = subject ?: throw Util.missingProperty("subject", "subject", reader),
                body = body ?: throw Util.missingProperty("body", "body", reader)
            )
        } else {
            val localConstructor = this.constructorRef ?:
                ApiMessage::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // The mask tells the constructor which parameters to default, and the trailing null
            // fills the DefaultConstructorMarker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                from,
                subject ?: throw Util.missingProperty("subject", "subject", reader),
                body ?: throw Util.missingProperty("body", "body", reader),
                mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ApiMessage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("from")
        nullableStringAdapter.toJson(writer, value.from)
        writer.name("subject")
        stringAdapter.toJson(writer, value.subject)
        writer.name("body")
        stringAdapter.toJson(writer, value.body)
        writer.endObject()
    }
}
