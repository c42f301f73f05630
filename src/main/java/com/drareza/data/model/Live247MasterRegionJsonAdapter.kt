/*
 * Maps a JSON object with live_247_region_name and categories to Live247MasterRegion and back. The
 * name is read with a String adapter, and the list with a List<Live247MasterCategory> adapter that
 * uses the category adapter for each entry. While reading, a bit mask records which of the two
 * keys appeared. With both present the primary constructor is called; otherwise a reflected
 * constructor taking the mask fills in the declared defaults, an empty string and an empty list.
 * That constructor is looked up once and cached in constructorRef.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Live247MasterRegionJsonAdapter(moshi: Moshi) : JsonAdapter<Live247MasterRegion>() {

    /**
     * Positions here are the selectName results 0 and 1 handled in fromJson, so reordering these
     * keys requires reordering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "live_247_region_name",
        "categories",
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "regionName")
    private val listOfLive247MasterCategoryAdapter: JsonAdapter<List<Live247MasterCategory>> =
        moshi.adapter<List<Live247MasterCategory>>(
            Types.newParameterizedType(List::class.java, Live247MasterCategory::class.java),
            emptySet(),
            "categories",
        )
    @Volatile
    private var constructorRef: Constructor<Live247MasterRegion>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Live247MasterRegion)"

    override fun fromJson(reader: JsonReader): Live247MasterRegion {
        // Bit 0 stands for live_247_region_name and bit 1 for categories; a bit stays set while
        // its key is missing.
        var localMask = -1
        var regionName: String? = null
        var categories: List<Live247MasterCategory>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys and their values are consumed so the loop can move on to
                    // the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    regionName = stringAdapter.fromJson(reader)
                    if (regionName == null) {
                        throw Util.unexpectedNull("regionName", "live_247_region_name", reader)
                    }
                    localMask = localMask and 1.inv()
                }
                1 -> {
                    // Each array element goes through the category adapter, so one malformed
                    // category makes the whole region fail.
                    categories = listOfLive247MasterCategoryAdapter.fromJson(reader)
                    if (categories == null) {
                        throw Util.unexpectedNull("categories", "categories", reader)
                    }
                    localMask = localMask and 2.inv()
                }
            }
        }
        reader.endObject()
        // Clearing both bits gives -1 & ~1 & ~2 = -4. If only categories was present the mask is
        // -2, which falls to the else branch, and regionName becomes "".
        if (localMask == -4) {
            return Live247MasterRegion(regionName as String, categories as List<Live247MasterCategory>)
        } else {
            // Some fields were absent: use the synthetic constructor that applies defaults by mask
            val constructor = constructorRef ?: Live247MasterRegion::class.java.getDeclaredConstructor(String::class.java, List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The null passed in the last position fills the DEFAULT_CONSTRUCTOR_MARKER parameter.
            return constructor.newInstance(regionName, categories, localMask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Live247MasterRegion?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("live_247_region_name")
        // Both properties are non-null, so the written object always contains both keys.
        stringAdapter.toJson(writer, value_.regionName)
        writer.name("categories")
        listOfLive247MasterCategoryAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }
}
