/*
 * Converts LastWatchedApiResponse to and from a JSON object with the keys success, updated_at,
 * items, next_cursor, has_more and reason. fromJson reads the keys in any order into locals and
 * clears one mask bit for each optional key it sees. If every optional key appeared, it calls the
 * constructor directly; otherwise it calls Kotlin's default-argument constructor, found once by
 * reflection and cached, and passes the mask so that absent fields take their declared defaults.
 * toJson writes all six keys in a fixed order. Item lists go to whatever adapter the Moshi
 * instance returns for List<LwItem>.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LastWatchedApiResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LastWatchedApiResponse>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson depend
     * on that order: success is 0 and reason is 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "updated_at", "items",
        "next_cursor", "has_more", "reason")

    /**
     * The same adapter serves both success and has_more; the last argument only names the property
     * in error messages.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    /**
     * One nullable string adapter serves updated_at, next_cursor and reason.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "updatedAt")

    private val nullableListOfLwItemAdapter: JsonAdapter<List<LwItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LwItem::class.java), emptySet(),
            "items")

    /**
     * This caches the default-argument constructor; being volatile, a lookup made on one thread is
     * visible to others, and a race only repeats the reflection lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LastWatchedApiResponse>? = null

    /**
     * Capacity 44 is the exact length of GeneratedJsonAdapter(LastWatchedApiResponse): 21 + 22 + 1
     * characters.
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("LastWatchedApiResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): LastWatchedApiResponse {
        var success: Boolean? = null
        var updatedAt: String? = null
        var items: List<LwItem>? = null
        var nextCursor: String? = null
        // hasMore starts as false only so that it is non-null; when has_more is absent its mask
        // bit stays set and the constructor's default is used instead.
        var hasMore: Boolean? = false
        var reason: String? = null
        // All bits start set, and bits 1 to 5 (updatedAt to reason) are cleared as their keys are
        // read; success is bit 0, has no default and is never cleared.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and clearing its bit again changes
            // nothing.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their values and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null result for this non-nullable property throws, naming both the Kotlin
                    // name and the JSON name.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                }
                1 -> {
                    updatedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    items = nullableListOfLwItemAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    nextCursor = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore",
                            "has_more", reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC1 has every bit set except 1 through 5, meaning each optional key appeared. For
        // example, {"success":true,"items":[]} leaves the mask at 0xFFFFFFFB, so the reflective
        // path runs with bits 1, 3, 4 and 5 still set.
        if (mask == 0xFFFFFFC1.toInt()) {
            // Every parameter with a default value was read, so the constructor is called directly
            return LastWatchedApiResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                updatedAt = updatedAt,
                items = items,
                nextCursor = nextCursor,
                hasMore = hasMore!!,
                reason = reason
            )
        } else {
            // The parameter types mirror the constructor, followed by the Int mask and
            // DefaultConstructorMarker that Kotlin appends for default arguments.
            val localConstructor: Constructor<LastWatchedApiResponse> =
                this.constructorRef ?: LastWatchedApiResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType, String::class.java,
                    List::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // For any bit still set, the constructor ignores the value passed and uses that
            // parameter's default; success is checked first, so a missing key throws
            // missingProperty.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                updatedAt,
                items,
                nextCursor,
                hasMore,
                reason,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Null values are refused, so callers that need null must wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: LastWatchedApiResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in a fixed order whatever order they were read in; null fields are
        // written or dropped according to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("updated_at")
        nullableStringAdapter.toJson(writer, value_.updatedAt)
        writer.name("items")
        nullableListOfLwItemAdapter.toJson(writer, value_.items)
        writer.name("next_cursor")
        nullableStringAdapter.toJson(writer, value_.nextCursor)
        writer.name("has_more")
        booleanAdapter.toJson(writer, value_.hasMore)
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }
}
