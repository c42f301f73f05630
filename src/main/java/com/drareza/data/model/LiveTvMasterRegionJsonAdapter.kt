/*
 * Maps LiveTvMasterRegion to and from JSON, using one shared String adapter for both the id and
 * name keys and a list adapter for categories. fromJson walks the object once and clears one bit
 * of mask0 for each recognized key. It builds the instance directly only when all three keys were
 * present; otherwise it passes the mask to the reflective default-argument constructor cached in
 * constructorRef. toJson always writes the three keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveTvMasterRegionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveTvMasterRegion>() {

    /**
     * The index order here must match the branch numbers in fromJson's when and the bit each
     * branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "live_tv_region_id",
        "live_tv_region_name",
        "categories"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "regionId"
        )

    private val listOfLiveTvMasterCategoryAdapter: JsonAdapter<List<LiveTvMasterCategory>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, LiveTvMasterCategory::class.java),
            emptySet(),
            "categories"
        )

    @Volatile
    private var constructorRef: Constructor<LiveTvMasterRegion>? = null

    override fun toString(): String =
        buildString(40) { append("GeneratedJsonAdapter(LiveTvMasterRegion)") }

    override fun fromJson(reader: JsonReader): LiveTvMasterRegion? {
        reader.beginObject()
        var mask0 = -1
        var regionId: String? = null
        var regionName: String? = null
        var categories: List<LiveTvMasterCategory>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    regionId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("regionId", "live_tv_region_id", reader)
                    // A repeated key overwrites the earlier value; its bit is already clear, so
                    // the mask does not change.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    regionName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("regionName", "live_tv_region_name", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    categories = listOfLiveTvMasterCategoryAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("categories", "categories", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()

        // -8 is -1 with bits 0, 1 and 2 cleared, meaning every key was read and no default is
        // needed.
        return if (mask0 == -8) {
            LiveTvMasterRegion(
                regionId as String,
                regionName as String,
                categories as List<LiveTvMasterCategory>
            )
        } else {
            // Example: if only "live_tv_region_name" is present, mask0 is -3, so bits 0 and 2 stay
            // set and regionId and categories take their defaults "" and emptyList().
            val ctor = constructorRef
                ?: (LiveTvMasterRegion::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it })
            ctor.newInstance(regionId, regionName, categories, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveTvMasterRegion?) {
        // A null value is rejected rather than written as JSON null; callers who need that wrap
        // the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("live_tv_region_id")
        stringAdapter.toJson(writer, value_.regionId)
        writer.name("live_tv_region_name")
        stringAdapter.toJson(writer, value_.regionName)
        writer.name("categories")
        listOfLiveTvMasterCategoryAdapter.toJson(writer, value_.categories)
        writer.endObject()
    }
}
