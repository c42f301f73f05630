/*
 * Reads and writes ClearAllProgressResponse, mapping deleted_count and row_version to their
 * camelCase properties. fromJson requires success to be present and non-null, and rejects an
 * explicit null for either number. message may be null or absent, and absent keys take the class
 * defaults. mask0 records which of the three defaulted keys appeared, and that decides whether the
 * plain or the reflective defaults constructor is used. toJson writes all four keys in a fixed
 * order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ClearAllProgressResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ClearAllProgressResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "deleted_count", "row_version", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "deletedCount")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "rowVersion")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<ClearAllProgressResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ClearAllProgressResponse)"

    override fun fromJson(reader: JsonReader): ClearAllProgressResponse {
        // success has no default, so it stays nullable here to detect absence; the numeric locals
        // instead start at 0 as placeholders.
        var success: Boolean? = null
        var deletedCount: Int = 0
        var rowVersion: Long = 0
        var message: String? = null
        // Bits 1, 2 and 3 stand for deletedCount, rowVersion and message; bit 0 is never cleared
        // because success is required rather than defaulted.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                }
                1 -> {
                    deletedCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deletedCount", "deleted_count", reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    rowVersion = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rowVersion", "row_version", reader)
                    mask0 = mask0 and -5
                }
                3 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -15 is -1 with bits 1 to 3 cleared, meaning all three defaulted keys appeared. Example:
        // with row_version absent, -1 and -3 and -9 = -11, so the defaults constructor runs and
        // supplies 0 for rowVersion.
        if (mask0 == -15) {
            return ClearAllProgressResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                deletedCount = deletedCount,
                rowVersion = rowVersion,
                message = message,
            )
        } else {
            // Parameter types mirror the class's primitive properties, followed by the mask Int
            // and the marker; the constructor found here is reused on later reads.
            val localConstructor = this.constructorRef ?: ClearAllProgressResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The placeholder 0 values are passed, but the class defaults replace them wherever
            // the matching mask bit is still set.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                deletedCount,
                rowVersion,
                message,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ClearAllProgressResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("deleted_count")
        intAdapter.toJson(writer, value.deletedCount)
        writer.name("row_version")
        longAdapter.toJson(writer, value.rowVersion)
        // A null message goes to the string adapter, and the writer's serializeNulls setting
        // decides whether the key is written with null or dropped.
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
