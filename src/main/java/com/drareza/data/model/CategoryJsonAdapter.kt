/*
 * Reads and writes Category as a JSON object keyed by "category_id", "category_name", "parent_id"
 * and "isAdultCat". The id and name strings are required. A JSON null for either of them, or for
 * isAdultCat, throws at the read. A missing id or name throws only after the whole object has been
 * consumed. Only the two properties with defaults are tracked in the bit mask, which chooses
 * between a direct constructor call and a cached reflective constructor that applies those
 * defaults. toJson writes all four keys.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class CategoryJsonAdapter(moshi: Moshi) : JsonAdapter<Category>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "category_id", "category_name", "parent_id", "isAdultCat"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "categoryId")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "parentId")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "isAdultCat")

    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<Category>? = null

    override fun toString(): String = buildString(30) { append("GeneratedJsonAdapter(Category)") }

    override fun fromJson(reader: JsonReader): Category {
        var categoryId: String? = null
        var categoryName: String? = null
        var parentId: Int? = null
        var isAdultCat: Boolean? = false
        // Only properties with defaults clear a bit; bits still set fall back to constructor defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // This is a required property, so no mask bit is cleared here; bits 0 and 1
                    // stay set, and the default-argument constructor ignores them because these
                    // parameters have no defaults.
                    categoryId = stringAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "categoryId", "category_id", reader
                        )
                }
                1 -> {
                    categoryName = stringAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "categoryName", "category_name", reader
                        )
                }
                2 -> {
                    parentId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    // Unlike parentId, a JSON null here throws, because the property is a non-null
                    // Boolean even though it has a default.
                    isAdultCat = booleanAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "isAdultCat", "isAdultCat", reader
                        )
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -13 means bits 2 and 3 were cleared (-1 & ~4 & ~8); e.g.
        // {"category_id":"5","category_name":"Movies"} leaves -1, so the reflective path runs and
        // parentId becomes null and isAdultCat false.
        if (mask0 == -13) {
            return Category(
                categoryId = categoryId
                    ?: throw com.squareup.moshi.internal.Util.missingProperty(
                        "categoryId", "category_id", reader
                    ),
                categoryName = categoryName
                    ?: throw com.squareup.moshi.internal.Util.missingProperty(
                        "categoryName", "category_name", reader
                    ),
                parentId = parentId,
                isAdultCat = isAdultCat!!
            )
        }

        // The signature lists the four properties in order, then the int mask and the marker; it
        // uses a boxed Integer for the nullable parentId and a primitive boolean for isAdultCat.
        val localConstructor = constructorRef ?: Category::class.java
            .getDeclaredConstructor(
                String::class.java,
                String::class.java,
                java.lang.Integer::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { constructorRef = it }

        // Missing required values are checked again here, because this path is taken whenever
        // either optional key is absent.
        @Suppress("UNCHECKED_CAST")
        return localConstructor.newInstance(
            categoryId ?: throw com.squareup.moshi.internal.Util.missingProperty(
                "categoryId", "category_id", reader
            ),
            categoryName ?: throw com.squareup.moshi.internal.Util.missingProperty(
                "categoryName", "category_name", reader
            ),
            parentId,
            isAdultCat,
            mask0,
            null
        ) as Category
    }

    /**
     * Throws on a null Category; writing null requires the adapter to be wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Category?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category_id")
        stringAdapter.toJson(writer, value_.categoryId)

        writer.name("category_name")
        stringAdapter.toJson(writer, value_.categoryName)

        writer.name("parent_id")
        nullableIntAdapter.toJson(writer, value_.parentId)

        writer.name("isAdultCat")
        booleanAdapter.toJson(writer, value_.isAdultCat)

        writer.endObject()
    }
}
