/*
 * Reads and writes B2CAuthErrorResponse as a JSON object with a single "errors" key, and hands the
 * nested value to the B2CErrors adapter obtained from Moshi. fromJson records in a bit mask which
 * defaulted constructor parameters it saw. It then calls either the ordinary constructor or a
 * cached reflective one that fills in defaults. toJson always writes the key, and toString names
 * the adapted type.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CAuthErrorResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<B2CAuthErrorResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("errors")

    private val nullableB2CErrorsAdapter: JsonAdapter<B2CErrors?> =
        moshi.adapter(B2CErrors::class.java, emptySet(), "errors")

    @Volatile
    private var constructorRef: Constructor<B2CAuthErrorResponse>? = null

    override fun fromJson(reader: JsonReader): B2CAuthErrorResponse {
        var errors: B2CErrors? = null
        // Each set bit marks a parameter that was absent and should take its default. Bit 0 is
        // errors, and reading the key clears it even when the value is a JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    errors = nullableB2CErrorsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with "errors" present the mask is 0xfffffffe and the ordinary constructor runs.
        // With the key missing the mask stays -1, and the reflective path lets the class supply
        // its default.
        return if (mask0 == 0xfffffffe.toInt()) {
            B2CAuthErrorResponse(
                errors = errors,
            )
        } else {
            val localConstructor: Constructor<B2CAuthErrorResponse> = this.constructorRef ?:
            B2CAuthErrorResponse::class.java.getDeclaredConstructor(B2CErrors::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                errors,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: B2CAuthErrorResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("errors")
        nullableB2CErrorsAdapter.toJson(writer, value_.errors)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("B2CAuthErrorResponse").append(')')
    }
}
