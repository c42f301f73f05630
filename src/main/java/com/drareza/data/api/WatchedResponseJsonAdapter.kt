/*
 * Converts WatchedResponse to and from JSON, matching names by their index in a fixed list and
 * handing each value to an adapter obtained from Moshi at construction. fromJson records in a bit
 * mask which defaulted fields appeared. It then calls either the plain constructor or a reflective
 * one that fills in defaults for the rest. toJson writes all six fields in declaration order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class WatchedResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WatchedResponse>() {
    /**
     * This order fixes the indexes that selectName returns, so the when branches below must follow
     * it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "items",
            "next_cursor", "has_more", "total", "version")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "success")

    private val nullableListOfWatchedItemAdapter: JsonAdapter<List<WatchedItem>?> =
            moshi.adapter<List<WatchedItem>?>(Types.newParameterizedType(MutableList::class.java,
            WatchedItem::class.java), emptySet(), "items")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "nextCursor")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "total")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
            emptySet(), "version")

    /**
     * The constructor is cached after the first lookup; concurrent first calls may each look it
     * up, which only repeats the same work.
     */
    @Volatile
    private var constructorRef: Constructor<WatchedResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WatchedResponse)"

    override fun fromJson(reader: JsonReader): WatchedResponse {
        var success: Boolean? = null
        var items: List<WatchedItem>? = null
        var nextCursor: String? = null
        var hasMore: Boolean = false
        var total: Int? = null
        var version: Long = 0L
        // The mask starts with every bit set, and reading fields 1 to 5 clears bits 1 to 5;
        // success has no default and so owns no bit.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for success, has_more or version throws, because those
                    // fields are not nullable.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                }
                1 -> {
                    items = nullableListOfWatchedItemAdapter.fromJson(reader)
                    // An explicit null still clears the bit, so items is passed as null rather
                    // than taking its default, which is also null.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    nextCursor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore",
                            "has_more", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    version = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                            "version", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc1 is the mask with bits 1 to 5 all cleared, meaning every defaulted field was
        // present and the plain constructor can be used.
        if (mask0 == 0xffffffc1.toInt()) {
            return WatchedResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                items = items,
                nextCursor = nextCursor,
                hasMore = hasMore,
                total = total,
                version = version
            )
        }
        // Otherwise the synthetic constructor takes the mask and a marker and applies the default
        // for each bit still set; for example, JSON holding only success and items leaves
        // 0xfffffffd, so nextCursor, hasMore, total and version get null, false, null and 0.
        val constructorRef = this.constructorRef ?:
                WatchedResponse::class.java.getDeclaredConstructor(Boolean::class.java,
                List::class.java, String::class.java, Boolean::class.java, Int::class.javaObjectType,
                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
        }
        return constructorRef.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            items,
            nextCursor,
            hasMore,
            total,
            version,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: WatchedResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("items")
        nullableListOfWatchedItemAdapter.toJson(writer, value_.items)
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
