/*
 * Converts SavesListResponse to and from JSON by matching each key to a delegate adapter for its
 * type. fromJson reads keys in any order and skips unknown ones. It records in a bitmask which of
 * the eight properties it saw. When all eight appeared it calls the ordinary constructor;
 * otherwise it passes the mask to a defaults constructor, found once by reflection and cached, so
 * missing properties get their declared defaults. toJson writes the eight keys back in a fixed
 * order.
 */
package com.drareza.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SavesListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SavesListResponse>() {

    /**
     * The order of these names fixes the indices 0..7 that selectName returns and that the when
     * branches in fromJson match on. Inserting or reordering a name shifts every index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "list_key",
        "items",
        "items_schema_version",
        "build_version",
        "updated_at",
        "count",
        "error",
    )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "listKey")

    private val nullableListOfSavesV2ItemAdapter: JsonAdapter<List<SavesV2Item>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, SavesV2Item::class.java),
            emptySet(),
            "items"
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "itemsSchemaVersion")

    /**
     * javaObjectType asks for the boxed Integer adapter, which accepts JSON null. buildVersion and
     * count both use it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "buildVersion")

    override fun toString(): String = "GeneratedJsonAdapter(SavesListResponse)"

    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<SavesListResponse>? = null

    override fun fromJson(reader: JsonReader): SavesListResponse {
        var success: Boolean? = false
        var listKey: String? = null
        var items: List<SavesV2Item>? = null
        var itemsSchemaVersion: Int? = 0
        var buildVersion: Int? = null
        var updatedAt: String? = null
        var count: Int? = null
        var error: String? = null
        // Starts with all bits set. Each key that is present clears its bit, so a bit still set
        // later tells the defaults constructor to use that property's default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown key, both the name and the value must be consumed so the
                    // reader stays aligned on the next member.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // A JSON null for success is rejected with a data exception rather than
                    // falling back to false; a missing key is accepted.
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    listKey = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    // An explicit null still clears the bit and gives the same null as a missing
                    // key. A repeated key overwrites the earlier value.
                    items = nullableListOfSavesV2ItemAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    itemsSchemaVersion = intAdapter.fromJson(reader)
                    if (itemsSchemaVersion == null)
                        throw Util.unexpectedNull("itemsSchemaVersion", "items_schema_version", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    buildVersion = nullableIntAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    updatedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    count = nullableIntAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
            }
        }
        reader.endObject()

        // Alla fält fanns i JSON: använd den primära konstruktorn
        if (mask == 0xFFFFFF00.toInt()) {
            return SavesListResponse(
                success = success!!,
                listKey = listKey,
                items = items,
                itemsSchemaVersion = itemsSchemaVersion!!,
                buildVersion = buildVersion,
                updatedAt = updatedAt,
                count = count,
                error = error,
            )
        }

        // The parameter types must match the class's constructor order exactly, followed by the
        // int mask and the marker. If properties are added or reordered without updating this
        // list, the lookup throws NoSuchMethodException.
        val localConstructor = constructorRef
            ?: SavesListResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

        // For example, JSON with only success and items leaves the mask at 0xFFFFFFFA. Set bits 1
        // and 3–7 make listKey, itemsSchemaVersion and the rest take their defaults, and the
        // trailing null fills the marker slot.
        return localConstructor.newInstance(
            success,
            listKey,
            items,
            itemsSchemaVersion,
            buildVersion,
            updatedAt,
            count,
            error,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: SavesListResponse?) {
        // Callers that may hold a null response must wrap this adapter with nullSafe().
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        // Keys are written in a fixed order. Null members are written or dropped according to the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("list_key")
        nullableStringAdapter.toJson(writer, value_.listKey)
        writer.name("items")
        nullableListOfSavesV2ItemAdapter.toJson(writer, value_.items)
        writer.name("items_schema_version")
        intAdapter.toJson(writer, value_.itemsSchemaVersion)
        writer.name("build_version")
        nullableIntAdapter.toJson(writer, value_.buildVersion)
        writer.name("updated_at")
        nullableStringAdapter.toJson(writer, value_.updatedAt)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value_.count)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
