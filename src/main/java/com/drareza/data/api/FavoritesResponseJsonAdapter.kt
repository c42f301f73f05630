/*
 * Reads and writes FavoritesResponse JSON objects through Moshi, following the same pattern as the
 * item adapter. fromJson reads the object in one pass, decoding each known key with a delegate
 * adapter and clearing a mask0 bit for each optional key; the items array is decoded element by
 * element into FavoriteItem values. A full set of optional keys uses the primary constructor, any
 * gap the cached synthetic defaults constructor, so missing keys take the data class defaults.
 * toJson writes all six properties.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GENERATED — JsonAdapter for FavoritesResponse.
 */
class FavoritesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FavoritesResponse>() {

    /**
     * selectName indices into this list drive the when branches 0 to 5, so the order here and
     * there must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "items",
        "next_cursor",
        "has_more",
        "total",
        "version",
    )

    /**
     * Shared by success and has_more; both reject a JSON null with unexpectedNull even though
     * has_more has a default.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "success")

    /**
     * Built with Types.newParameterizedType so Moshi resolves the element type FavoriteItem rather
     * than a raw List.
     */
    private val nullableListOfFavoriteItemAdapter: JsonAdapter<List<FavoriteItem>?> = moshi.adapter<List<FavoriteItem>?>(Types.newParameterizedType(List::class.java, FavoriteItem::class.java), emptySet(), "items")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "nextCursor")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "total")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "version")

    @Volatile
    private var constructorRef: Constructor<FavoritesResponse>? = null

    /**
     * 39 is the length of GeneratedJsonAdapter(FavoritesResponse): 21 + 17 + 1 characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("FavoritesResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): FavoritesResponse {
        var success: Boolean? = null
        var items: List<FavoriteItem>? = null
        var nextCursor: String? = null
        // hasMore and version start at their class defaults, but a key that never appears leaves
        // its mask bit set, so the constructor supplies the default anyway.
        var hasMore: Boolean = false
        var total: Int? = null
        var version: Long = 0
        // Each optional field that is present in the JSON clears its bit; set bits select the constructor default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // success clears no bit because it has no default; its absence surfaces after
                    // the loop as missingProperty.
                    success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("success", "success", reader)
                }

                1 -> {
                    items = nullableListOfFavoriteItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    nextCursor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    hasMore = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hasMore", "has_more", reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    version = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("version", "version", reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()

        // All optional fields were present, so the primary constructor can be used.
        if (mask0 == -63) {
            // -63 is -1 with bits 1 to 5 (0x2 through 0x20) cleared, meaning all five optional
            // keys appeared.
            return FavoritesResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                items = items,
                nextCursor = nextCursor,
                hasMore = hasMore,
                total = total,
                version = version,
            )
        }

        // Example: {"success":true,"items":[],"has_more":false} clears 0x2 and 0x8, giving mask0 =
        // -11, so this path runs and next_cursor, total and version take their defaults.
        val localConstructor: Constructor<FavoritesResponse> = this.constructorRef
            ?: FavoritesResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                List::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaObjectType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The trailing mask0 and null fill the synthetic constructor's Int mask and marker
        // parameters, in the order of the types looked up above.
        return localConstructor.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            items,
            nextCursor,
            hasMore,
            total,
            version,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: FavoritesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All six keys are written in this order, nulls included, subject to the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("items")
        nullableListOfFavoriteItemAdapter.toJson(writer, value_.items)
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
}
