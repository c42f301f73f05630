/*
 * Reads and writes AdultMaster JSON with Moshi. It passes strings to a String adapter and the
 * regions array to a List<AdultMasterRegion> adapter, which then resolves the region and category
 * adapters. fromJson marks each key it sees in a bit mask and uses the plain constructor only when
 * both keys appear; otherwise it uses a cached reflective defaults constructor. toJson writes both
 * keys every time.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdultMasterJsonAdapter(moshi: Moshi) : JsonAdapter<AdultMaster>() {
    /**
     * This order fixes what selectName returns: 0 for type, 1 for regions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "regions")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val listOfAdultMasterRegionAdapter: JsonAdapter<List<AdultMasterRegion>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AdultMasterRegion::class.java),
            emptySet(),
            "regions"
        )

    @Volatile
    private var constructorRef: Constructor<AdultMaster>? = null

    override fun fromJson(reader: JsonReader): AdultMaster {
        var type: String? = null
        var regions: List<AdultMasterRegion>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values, nested objects included, are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    // A repeated key overwrites the earlier value, and clearing a bit that is
                    // already cleared changes nothing.
                    regions = listOfAdultMasterRegionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regions", "regions", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // When both keys are present, mask -1 has bits 0 and 1 cleared, which is 0xfffffffc.
        if (mask0 == 0xfffffffc.toInt()) {
            return AdultMaster(
                type = type!!,
                regions = regions!!
            )
        } else {
            val localConstructor: Constructor<AdultMaster> = constructorRef ?: AdultMaster::class.java.getDeclaredConstructor(
                String::class.java, List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // JSON with only regions gives mask 0xfffffffe, so the constructor puts the empty
            // string in type and ignores the null type argument.
            return localConstructor.newInstance(
                type,
                regions,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AdultMaster?) {
        // A null value is refused here; nullable values need the nullSafe wrapper that the message
        // names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("regions")
        listOfAdultMasterRegionAdapter.toJson(writer, value_.regions)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdultMaster)"
}
