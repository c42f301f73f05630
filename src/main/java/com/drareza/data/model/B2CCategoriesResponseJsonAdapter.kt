/*
 * Converts B2CCategoriesResponse to and from JSON with the keys "content" and "cache". The list
 * goes to a Moshi adapter built for List of Category, and the cache object goes to the B2CCache
 * adapter. Both parameters have defaults. fromJson clears one mask bit for each key it reads and
 * calls the direct constructor only when both keys were seen.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CCategoriesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<B2CCategoriesResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("content", "cache")

    /**
     * The parameterized type lets Moshi resolve an adapter that reads each element as a Category
     * instead of an untyped list.
     */
    private val nullableListOfCategoryAdapter: JsonAdapter<List<Category>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java),
            emptySet(), "content")

    private val nullableB2CCacheAdapter: JsonAdapter<B2CCache?> =
        moshi.adapter(B2CCache::class.java, emptySet(), "cache")

    @Volatile
    private var constructorRef: Constructor<B2CCategoriesResponse>? = null

    override fun fromJson(reader: JsonReader): B2CCategoriesResponse {
        var content: List<Category>? = null
        var cache: B2CCache? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    content = nullableListOfCategoryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    cache = nullableB2CCacheAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 and 1 gives 0xfffffffc. Example: if only "content" is present the mask
        // is 0xfffffffe, so the reflective path runs and cache is left at its null default.
        return if (mask0 == 0xfffffffc.toInt()) {
            B2CCategoriesResponse(
                content = content,
                cache = cache,
            )
        } else {
            val localConstructor: Constructor<B2CCategoriesResponse> = this.constructorRef ?:
            B2CCategoriesResponse::class.java.getDeclaredConstructor(List::class.java,
                B2CCache::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                content,
                cache,
                mask0,
                null
            )
        }
    }

    /**
     * Both keys are always named, but whether a null field appears in the output depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: B2CCategoriesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        nullableListOfCategoryAdapter.toJson(writer, value_.content)
        writer.name("cache")
        nullableB2CCacheAdapter.toJson(writer, value_.cache)
        writer.endObject()
    }

    /**
     * Capacity 43 is 21 prefix characters, 21 for the class name and one for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("B2CCategoriesResponse").append(')')
    }
}
