/*
 * Serializes AdultMasterRegion, the middle level between AdultMaster and AdultMasterCategory. Its
 * categories array goes to a List adapter from Moshi, which resolves an AdultMasterCategory
 * adapter for each element. fromJson tracks the keys it finds in mask0 and picks either the direct
 * constructor or the cached defaults constructor. toJson writes the name, then the categories.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdultMasterRegionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AdultMasterRegion>() {
    /**
     * A key's position in this list is the selectName index that the when branches use.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adult_region_name", "categories")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "regionName")

    private val listOfAdultMasterCategoryAdapter: JsonAdapter<List<AdultMasterCategory>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AdultMasterCategory::class.java),
            emptySet(),
            "categories"
        )

    /**
     * Stays null until the first object that lacks a key; later such reads reuse the constructor
     * found then.
     */
    @Volatile
    private var constructorRef: Constructor<AdultMasterRegion>? = null

    override fun fromJson(reader: JsonReader): AdultMasterRegion {
        var regionName: String? = null
        var categories: List<AdultMasterCategory>? = null
        // Every bit starts set; bit 0 tracks adult_region_name and bit 1 tracks categories.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    regionName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("regionName", "adult_region_name", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    // A null categories value throws through Util.unexpectedNull, which names both
                    // the property and the JSON key; an empty array gives an empty list.
                    categories = listOfAdultMasterCategoryAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("categories", "categories", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, meaning both keys were read.
        if (mask0 == 0xfffffffc.toInt()) {
            return AdultMasterRegion(
                regionName = regionName!!,
                categories = categories!!
            )
        } else {
            val localConstructor: Constructor<AdultMasterRegion> =
                constructorRef ?: AdultMasterRegion::class.java
                    .getDeclaredConstructor(
                        String::class.java, List::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                    .also { constructorRef = it }
            // JSON with only adult_region_name leaves mask 0xfffffffe with bit 1 still set, so
            // categories defaults to emptyList() and the null passed for it is discarded.
            return localConstructor.newInstance(
                regionName,
                categories,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: AdultMasterRegion?,
    ) {
        // Writing needs a non-null region; both keys are always written, even when the name or the
        // list is empty.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adult_region_name")
        stringAdapter.toJson(writer, value_.regionName)
        writer.name("categories")
        listOfAdultMasterCategoryAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdultMasterRegion)"
}
