/*
 * Converts ProgressResponse to and from JSON with Moshi. fromJson walks the object once and
 * matches each name against a fixed options table. It hands each value to a per-type adapter built
 * in the constructor and records in a bitmask which defaulted fields appeared. If all of them
 * appeared, it calls the primary constructor. Otherwise it calls the constructor variant that
 * takes the mask and applies the Kotlin defaults; that variant is looked up once by reflection and
 * then cached. toJson writes all six fields in a fixed order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProgressResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProgressResponse>() {
    /**
     * Index order must match the when branches in fromJson: 0 is success through 5 version.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "items", "next_cursor", "has_more", "total", "version")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    private val nullableListOfProgressItemAdapter: JsonAdapter<List<ProgressItem>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ProgressItem::class.java
            ),
            emptySet(), "items"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "nextCursor")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "total")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "version")

    /**
     * Cached reflective constructor; volatile so other threads see it once set, and a race only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ProgressResponse>? = null

    override fun fromJson(reader: JsonReader): ProgressResponse {
        var success: Boolean? = null
        var items: List<ProgressItem>? = null
        var nextCursor: String? = null
        var hasMore: Boolean? = false
        var total: Int? = null
        var version: Long? = 0L
        // All bits start set, meaning use the default; reading a defaulted field clears its bit,
        // bit 1 for items up to bit 5 for version.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                // success has no default, so an explicit JSON null throws here, and its absence is
                // caught after the loop.
                0 -> success =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "success",
                        "success", reader
                    )

                1 -> {
                    items = nullableListOfProgressItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    nextCursor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "hasMore",
                        "has_more", reader
                    )
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    version = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "version",
                        "version", reader
                    )
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC1 is the start value with bits 1 to 5 cleared, so every defaulted field was
        // present; the !! calls cannot fail because their adapters reject null.
        if (mask0 == 0xFFFFFFC1.toInt()) {
            return ProgressResponse(
                success = success ?: throw Util.missingProperty(
                    "success",
                    "success",
                    reader
                ),
                items = items,
                nextCursor = nextCursor,
                hasMore = hasMore!!,
                total = total,
                version = version!!
            )
        }
        // Example: JSON with only success and items leaves the mask at 0xFFFFFFFD, so this path
        // runs, and bits 2 to 5 make the constructor use defaults for nextCursor, hasMore, total
        // and version.
        val constructor = constructorRef ?: ProgressResponse::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            List::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaObjectType,
            Long::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also {
            constructorRef = it
        }
        // The mask and a null marker fill the two trailing parameters; values passed for fields
        // whose bit is still set are replaced by defaults.
        return constructor.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            items, nextCursor, hasMore, total, version, mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProgressResponse?) {
        // Null is rejected; callers needing null output must wrap the adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        // Nullable fields are still named and written, with null handed to their adapters.
        writer.name("items")
        nullableListOfProgressItemAdapter.toJson(writer, value_.items)
        writer.name("next_cursor")
        nullableStringAdapter.toJson(writer, value_.nextCursor)
        writer.name("has_more")
        booleanAdapter.toJson(writer, value_.hasMore)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.name("version")
        longAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

    /**
     * 38 is only the builder's starting capacity.
     */
    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(").append("ProgressResponse").append(')')
        }
}
