/*
 * Converts between JSON objects and B2CVodContentResponse with Moshi, handing "pagination",
 * "content" and "cache" to adapters that Moshi resolves per type. The content list goes through a
 * collection adapter that Moshi builds for List<VodMovie>. fromJson clears one mask bit for each
 * key it finds. It then builds the result directly when all three keys appeared, or through a
 * cached defaults constructor otherwise. toJson writes all three keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class B2CVodContentResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<B2CVodContentResponse>() {

    private val options = JsonReader.Options.of(
        "pagination", "content", "cache"
    )

    private val nullableB2CPaginationAdapter: JsonAdapter<B2CPagination?> =
        moshi.adapter(B2CPagination::class.java, emptySet(), "pagination")

    /**
     * The parameterized type keeps VodMovie as the element type, so Moshi parses each array item
     * with the VodMovie adapter and not as a generic map.
     */
    private val nullableListOfVodMovieAdapter: JsonAdapter<List<VodMovie>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, VodMovie::class.java),
            emptySet(), "content"
        )

    private val nullableB2CCacheAdapter: JsonAdapter<B2CCache?> =
        moshi.adapter(B2CCache::class.java, emptySet(), "cache")

    @Volatile
    private var constructorRef: Constructor<B2CVodContentResponse>? = null

    override fun fromJson(reader: JsonReader): B2CVodContentResponse {
        reader.beginObject()
        var pagination: B2CPagination? = null
        var content: List<VodMovie>? = null
        var cache: B2CCache? = null
        // Bits 1, 2 and 4 stand for pagination, content and cache; a bit still set after reading
        // means that key never appeared.
        var pos = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pagination = nullableB2CPaginationAdapter.fromJson(reader)
                    pos = pos and 1.inv()
                }
                1 -> {
                    content = nullableListOfVodMovieAdapter.fromJson(reader)
                    pos = pos and 2.inv()
                }
                2 -> {
                    cache = nullableB2CCacheAdapter.fromJson(reader)
                    pos = pos and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    // An unknown key and its whole value, nested objects included, are dropped
                    // without failing the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every field was present: no defaults needed
        if (pos == -8) return B2CVodContentResponse(pagination, content, cache)

        // Reached only when some key was missing, because all three present gives -1 & ~1 & ~2 &
        // ~4 = -8.
        val localConstructor = this.constructorRef ?: run {
            val defaultConstructor =
                B2CVodContentResponse::class.java.getDeclaredConstructor(
                    B2CPagination::class.java,
                    List::class.java,
                    B2CCache::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            constructorRef = defaultConstructor
            defaultConstructor
        }

        // For JSON holding only content, pos is -3, so bits 1 and 4 stay set and pagination and
        // cache take their defaults.
        return localConstructor.newInstance(pagination, content, cache, pos, null)
    }

    override fun toJson(writer: JsonWriter, value: B2CVodContentResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pagination")
        nullableB2CPaginationAdapter.toJson(writer, value.pagination)
        writer.name("content")
        // An explicit JSON null for content reads back as null, the same value the default gives.
        nullableListOfVodMovieAdapter.toJson(writer, value.content)
        writer.name("cache")
        nullableB2CCacheAdapter.toJson(writer, value.cache)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 43 equals the 21 + 21 + 1 characters appended.
        return buildString(43) {
            append("GeneratedJsonAdapter(")
            append("B2CVodContentResponse")
            append(')')
        }
    }
}
