/*
 * Reads and writes SavesMutationResponse JSON the same way as the saves-list adapter. Known keys
 * are matched by index, and each key seen clears a bit in a mask. If any bit is left set,
 * construction goes through a cached reflective defaults constructor. toJson writes all four keys
 * in a fixed order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SavesMutationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SavesMutationResponse>() {

    /**
     * selectName returns indices 0..3 in this order, and they must stay in step with the when
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "message",
        "deleted_count",
        "error",
    )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * This is the boxed Integer adapter, so a JSON null deleted_count decodes as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "deletedCount")

    override fun toString(): String = "GeneratedJsonAdapter(SavesMutationResponse)"

    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<SavesMutationResponse>? = null

    override fun fromJson(reader: JsonReader): SavesMutationResponse {
        var success: Boolean? = false
        var message: String? = null
        var deletedCount: Int? = null
        var error: String? = null
        // For example, {"success":true,"deleted_count":3} clears bits 0 and 2, leaving 0xFFFFFFFA.
        // Bits 1 and 3 then give message and error their null defaults.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // An explicit null for success fails instead of defaulting to false.
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    deletedCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // Unknown keys are skipped, name and value together. Where this branch sits in
                    // the when has no effect.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Alla fält fanns i JSON: använd den primära konstruktorn
        if (mask == 0xFFFFFFF0.toInt()) {
            return SavesMutationResponse(
                success = success!!,
                message = message,
                deletedCount = deletedCount,
                error = error,
            )
        }

        // The types must mirror the constructor's parameter order, then the int mask and the
        // marker, or the lookup throws.
        val localConstructor = constructorRef
            ?: SavesMutationResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

        return localConstructor.newInstance(
            success,
            message,
            deletedCount,
            error,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: SavesMutationResponse?) {
        // A null response can only be written through nullSafe().
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("deleted_count")
        nullableIntAdapter.toJson(writer, value_.deletedCount)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
