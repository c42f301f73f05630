/*
 * Moshi adapter for B2CErrors built like the episode adapter. Both keys are optional and unknown
 * keys are skipped. A bit mask records which keys appeared, which decides between the primary
 * constructor and a cached reflective default-arguments constructor.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CErrorsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<B2CErrors>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message", "status_code")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "statusCode")

    @Volatile
    private var constructorRef: Constructor<B2CErrors>? = null

    override fun toString(): String = "GeneratedJsonAdapter(B2CErrors)"

    override fun fromJson(reader: JsonReader): B2CErrors? {
        // Bit 0 tracks message and bit 1 status_code; each is cleared when its key is read, even
        // if the value is null.
        var mask0 = -1
        var message: String? = null
        var statusCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    statusCode = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()
        // -4 means both bits are cleared, so both keys were present; a body with only message
        // leaves mask at -2 and takes the reflective path, where statusCode gets its default null.
        if (mask0 == -4) {
            return B2CErrors(
                message = message,
                statusCode = statusCode
            )
        }
        var constructorRef: Constructor<B2CErrors>? = this.constructorRef
        if (constructorRef == null) {
            // Looked up once and cached; the parameters are the two fields, the mask and the
            // default-constructor marker, which is passed as null.
            constructorRef = B2CErrors::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
                               Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
        }
        val result = constructorRef.newInstance(
            message,
            statusCode,
            mask0,
            null
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value_: B2CErrors?) {
        if (value_ == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        // Both keys are written in fixed order.
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("status_code")
        nullableIntAdapter.toJson(writer, value_.statusCode)
        writer.endObject()
    }
}
