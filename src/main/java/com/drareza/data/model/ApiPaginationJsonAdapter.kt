/*
 * Reads and writes ApiPagination as a JSON object with the keys total, per_page, current_page and
 * last_page, all through one nullable Int adapter. fromJson clears one mask bit for each key it
 * meets. It calls the primary constructor only if all four keys were seen. Otherwise it passes the
 * mask to Kotlin's default-argument constructor, found by reflection and cached in constructorRef,
 * so the absent fields get their declared defaults.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiPaginationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiPagination>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total", "per_page", "current_page",
        "last_page")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(),
        "total")

    @Volatile
    private var constructorRef: Constructor<ApiPagination>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ApiPagination").append(')')
    }

    override fun fromJson(reader: JsonReader): ApiPagination {
        var total: Int? = null
        var perPage: Int? = null
        var currentPage: Int? = null
        var lastPage: Int? = null
        // Bits 0 to 3 stand for total, per_page, current_page and last_page, and a set bit means
        // use the default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted and still counts as present, so it clears the bit
                    // just as a number does.
                    total = nullableIntAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    perPage = nullableIntAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    currentPage = nullableIntAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    lastPage = nullableIntAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 is -1 with the low four bits cleared. Example: if only total and per_page are given,
        // mask is -1 and ~1 and ~2, which is -4, so the reflective path defaults the other two
        // fields.
        if (mask == -16) {
            return ApiPagination(
                total = total,
                perPage = perPage,
                currentPage = currentPage,
                lastPage = lastPage
            )
        } else {
            val localConstructor = this.constructorRef ?:
                ApiPagination::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            return localConstructor.newInstance (
                total, perPage, currentPage, lastPage, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ApiPagination?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All four names are always written. A null field reaches the writer as null, and the
        // writer's null-serialization setting decides whether it appears.
        writer.name("total")
        nullableIntAdapter.toJson(writer, value.total)
        writer.name("per_page")
        nullableIntAdapter.toJson(writer, value.perPage)
        writer.name("current_page")
        nullableIntAdapter.toJson(writer, value.currentPage)
        writer.name("last_page")
        nullableIntAdapter.toJson(writer, value.lastPage)
        writer.endObject()
    }
}
