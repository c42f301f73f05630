/*
 * Reads and writes LiveTvMaster as a JSON object whose "regions" key holds a list, handled by
 * Moshi's List<LiveTvMasterRegion> adapter. fromJson skips unknown keys, rejects a null list and
 * records in mask0 whether "regions" appeared. It calls the direct constructor when the key was
 * present and the cached reflective default-argument constructor when it was not.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveTvMasterJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveTvMaster>() {

    private val options: JsonReader.Options = JsonReader.Options.of("regions")

    private val listOfLiveTvMasterRegionAdapter: JsonAdapter<List<LiveTvMasterRegion>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, LiveTvMasterRegion::class.java),
            emptySet(),
            "regions"
        )

    @Volatile
    private var constructorRef: Constructor<LiveTvMaster>? = null

    override fun toString(): String =
        buildString(34) { append("GeneratedJsonAdapter(LiveTvMaster)") }

    override fun fromJson(reader: JsonReader): LiveTvMaster? {
        reader.beginObject()
        var mask0 = -1
        var regions: List<LiveTvMasterRegion>? = null

        while (reader.hasNext()) {
            // selectName returns the index of the matched name in options, or -1 for any other
            // key.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    regions = listOfLiveTvMasterRegionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("regions", "regions", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()

        return if (mask0 == -2) {
            LiveTvMaster(regions as List<LiveTvMasterRegion>)
        } else {
            // Example: "{}" leaves mask0 at -1, so ctor gets (null, -1, null), and the set bit 0
            // gives regions its default emptyList().
            val ctor = constructorRef
                ?: (LiveTvMaster::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it })
            ctor.newInstance(regions, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LiveTvMaster?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("regions")
        listOfLiveTvMasterRegionAdapter.toJson(writer, value_.regions)
        writer.endObject()
    }
}
