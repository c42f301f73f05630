/*
 * Parses and writes a Live247Master as a JSON object whose only recognised key is regions. The
 * list is handed to a List<Live247MasterRegion> adapter obtained from Moshi, which in turn
 * resolves an adapter for each region. A one-bit mask records whether regions appeared. If it did,
 * the normal constructor is used; otherwise a reflected constructor that takes the mask is used,
 * cached in constructorRef.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Live247MasterJsonAdapter(moshi: Moshi) : JsonAdapter<Live247Master>() {

    private val options: JsonReader.Options = JsonReader.Options.of("regions")
    /**
     * Types.newParameterizedType keeps the element type, so Moshi can find the region adapter for
     * each list item.
     */
    private val listOfLive247MasterRegionAdapter: JsonAdapter<List<Live247MasterRegion>> = moshi.adapter<List<Live247MasterRegion>>(Types.newParameterizedType(List::class.java, Live247MasterRegion::class.java), emptySet(), "regions")
    @Volatile
    private var constructorRef: Constructor<Live247Master>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Live247Master)"

    override fun fromJson(reader: JsonReader): Live247Master {
        var localMask = -1
        var regions: List<Live247MasterRegion>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Any key other than regions is dropped along with its whole value, nested
                    // objects included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    regions = listOfLive247MasterRegionAdapter.fromJson(reader)
                    // A JSON null for regions aborts parsing instead of leaving the list null.
                    if (regions == null) throw Util.unexpectedNull("regions", "regions", reader)
                    localMask = localMask and 1.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bit 0 cleared is -2, so this branch means regions was read; an object without a
        // regions key keeps the mask at -1.
        if (localMask == -2) {
            return Live247Master(regions as List<Live247MasterRegion>)
        } else {
            // The field was absent: use the synthetic constructor that applies defaults by mask
            val constructor = constructorRef ?: Live247Master::class.java.getDeclaredConstructor(List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Here regions is still null, and bit 0 of the mask, still set, tells the constructor
            // to use its default for that parameter.
            return constructor.newInstance(regions, localMask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Live247Master?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("regions")
        // The list is always written as a JSON array, even when it is empty.
        listOfLive247MasterRegionAdapter.toJson(writer, value_.regions)
        writer.endObject()
    }
}
