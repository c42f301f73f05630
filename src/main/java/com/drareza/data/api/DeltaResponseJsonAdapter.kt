/*
 * Reads and writes DeltaResponse JSON objects for Moshi. fromJson matches each key to a field
 * index and hands its value to a shared boolean, long or list adapter. It records which defaulted
 * fields appeared in a bit mask. With all of them present it calls the primary constructor;
 * otherwise it calls Kotlin's defaults constructor, found by reflection once and cached. toJson
 * writes all six fields in a fixed order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeltaResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DeltaResponse>() {
    /**
     * The order here sets the indices selectName returns, 0 for success through 5 for up_to_date,
     * and they must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "items",
        "next_since_version",
        "has_more",
        "current_version",
        "up_to_date"
    )

    /**
     * Shared by success, hasMore and upToDate.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    private val nullableListOfDeltaItemAdapter: JsonAdapter<List<DeltaItem>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, DeltaItem::class.java),
            emptySet(),
            "items"
        )

    /**
     * Shared by nextSinceVersion and currentVersion.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "nextSinceVersion")

    @Volatile
    private var constructorRef: Constructor<DeltaResponse>? = null

    override fun fromJson(reader: JsonReader): DeltaResponse {
        var success: Boolean? = null
        var items: List<DeltaItem>? = null
        // These are placeholders: if a key is absent its mask bit stays set, and the defaults
        // constructor uses the declared default instead of this value.
        var nextSinceVersion: Long? = 0L
        var hasMore: Boolean? = false
        var currentVersion: Long? = 0L
        var upToDate: Boolean? = false
        // Bits 1 to 5 stand for items, nextSinceVersion, hasMore, currentVersion and upToDate, and
        // a cleared bit means the key was read. Bit 0 stays set because success has no default.
        // For example, with only success and items present, mask is -1 and not 2, which is -3, so
        // the defaults constructor fills the other four fields.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys lose both name and value, so the reader stays aligned on the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null field throws here instead of falling
                    // back to a default.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                }

                1 -> {
                    // A JSON null is accepted here, and reading it still clears bit 1.
                    items = nullableListOfDeltaItemAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }

                2 -> {
                    nextSinceVersion = longAdapter.fromJson(reader)
                    if (nextSinceVersion == null) {
                        throw Util.unexpectedNull("nextSinceVersion", "next_since_version", reader)
                    }
                    mask = mask and 0x00000004.inv()
                }

                3 -> {
                    hasMore = booleanAdapter.fromJson(reader)
                    if (hasMore == null) {
                        throw Util.unexpectedNull("hasMore", "has_more", reader)
                    }
                    mask = mask and 0x00000008.inv()
                }

                4 -> {
                    currentVersion = longAdapter.fromJson(reader)
                    if (currentVersion == null) {
                        throw Util.unexpectedNull("currentVersion", "current_version", reader)
                    }
                    mask = mask and 0x00000010.inv()
                }

                5 -> {
                    upToDate = booleanAdapter.fromJson(reader)
                    if (upToDate == null) {
                        throw Util.unexpectedNull("upToDate", "up_to_date", reader)
                    }
                    mask = mask and 0x00000020.inv()
                }
            }
        }
        reader.endObject()
        // -63 means every defaulted property was present, so the primary constructor can be used
        return if (mask == -63) {
            // The !! checks cannot throw here, since each variable starts non-null and any null
            // read throws above.
            DeltaResponse(
                success = success ?: throw Util.missingProperty(
                    "success",
                    "success",
                    reader
                ),
                items = items,
                nextSinceVersion = nextSinceVersion!!,
                hasMore = hasMore!!,
                currentVersion = currentVersion!!,
                upToDate = upToDate!!
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // Six property types, then the int mask and the marker type, make up the signature
                // of Kotlin's synthetic defaults constructor.
                localConstructor = DeltaResponse::class.java.getDeclaredConstructor(
                    kotlin.Boolean::class.javaPrimitiveType,
                    List::class.java,
                    kotlin.Long::class.javaPrimitiveType,
                    kotlin.Boolean::class.javaPrimitiveType,
                    kotlin.Long::class.javaPrimitiveType,
                    kotlin.Boolean::class.javaPrimitiveType,
                    kotlin.Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructor
            }
            // Fields whose mask bit is still set get their declared defaults. The trailing null
            // fills the marker parameter, and a missing success still throws.
            localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                items,
                nextSinceVersion,
                hasMore,
                currentVersion,
                upToDate,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeltaResponse?) {
        // A null value is rejected; callers must wrap the adapter in nullSafe() to write one.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        // items is named even when null; what follows then depends on how the writer handles
        // nulls.
        writer.name("items")
        nullableListOfDeltaItemAdapter.toJson(writer, value_.items)
        writer.name("next_since_version")
        longAdapter.toJson(writer, value_.nextSinceVersion)
        writer.name("has_more")
        booleanAdapter.toJson(writer, value_.hasMore)
        writer.name("current_version")
        longAdapter.toJson(writer, value_.currentVersion)
        writer.name("up_to_date")
        booleanAdapter.toJson(writer, value_.upToDate)
        writer.endObject()
    }

    /**
     * 35 is only the starting capacity of the builder.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("DeltaResponse").append(')')
    }
}
