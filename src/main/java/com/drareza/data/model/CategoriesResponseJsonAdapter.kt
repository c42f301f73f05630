/*
 * Maps CategoriesResponse to and from a JSON object whose single "data" key holds a list of
 * Category values, read and written through a List<Category> adapter from the shared Moshi
 * instance. fromJson skips any other key. It then builds the response directly if "data" was seen,
 * or through a cached reflective constructor that applies the default otherwise.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class CategoriesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CategoriesResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    /**
     * The parameterized type is needed so Moshi resolves the element adapter for Category rather
     * than treating the value as an untyped List.
     */
    private val nullableListOfCategoryAdapter: JsonAdapter<List<Category>?> =
        moshi.adapter<List<Category>?>(
            com.squareup.moshi.Types.newParameterizedType(List::class.java, Category::class.java),
            emptySet(), "data"
        )

    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<CategoriesResponse>? = null

    override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(CategoriesResponse)") }

    override fun fromJson(reader: JsonReader): CategoriesResponse {
        var data: List<Category>? = null
        // Each property read clears its bit; bits still set fall back to constructor defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableListOfCategoryAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -2 means bit 0 was cleared by reading "data", even when its value was JSON null; an
        // empty object leaves the mask at -1 and takes the reflective path.
        if (mask0 == -2) {
            return CategoriesResponse(data)
        }

        // Looked up once and cached in constructorRef; the int mask tells this constructor which
        // parameters to replace with their defaults.
        val localConstructor = constructorRef ?: CategoriesResponse::class.java
            .getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }

        @Suppress("UNCHECKED_CAST")
        return localConstructor.newInstance(data, mask0, null) as CategoriesResponse
    }

    override fun toJson(writer: JsonWriter, value_: CategoriesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableListOfCategoryAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
