/*
 * Reads and writes VodStreamData as JSON through Moshi, with every field optional. fromJson scans
 * the object, stores each recognised key's string, null included, and clears that field's bit in a
 * mask. If all six keys appeared it calls the primary constructor; otherwise it calls the Kotlin
 * defaults constructor by reflection, so absent fields get their declared defaults. That reflected
 * constructor is looked up once and cached in a volatile field, and toJson passes all six
 * properties to the writer.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VodStreamDataJsonAdapter(moshi: Moshi) : JsonAdapter<VodStreamData>() {
    private val options = JsonReader.Options.of(
        "stream_id",
        "name",
        "container_extension",
        "direct_source",
        "category_id",
        "stream_icon"
    )

    /**
     * All six properties share this nullable String adapter, so a JSON null is stored as null and
     * still counts as present in the mask.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "streamId")

    @Volatile
    private var constructorRef: Constructor<VodStreamData>? = null

    override fun fromJson(reader: JsonReader): VodStreamData {
        // Each bit cleared marks a property read from JSON; -64 means all six were present.
        var mask = -1
        var streamId: String? = null
        var name: String? = null
        var containerExtension: String? = null
        var directSource: String? = null
        var categoryId: String? = null
        var cover: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The key index matches its position in options, and the mask bit for index n is 1 shl
            // n.
            when (reader.selectName(options)) {
                0 -> {
                    streamId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }

                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }

                2 -> {
                    containerExtension = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }

                3 -> {
                    directSource = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }

                4 -> {
                    categoryId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000010.inv()
                }

                5 -> {
                    cover = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x00000020.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: if stream_icon is missing, bit 0x20 stays set, so mask is -32 rather than -64
        // and the defaults constructor is used.
        return if (mask == -64) {
            VodStreamData(
                streamId = streamId,
                name = name,
                containerExtension = containerExtension,
                directSource = directSource,
                categoryId = categoryId,
                cover = cover
            )
        } else {
            var ctor = constructorRef
            if (ctor == null) {
                // The lookup must match the defaults constructor exactly: six String slots, the
                // int mask, then the marker type.
                @Suppress("UNCHECKED_CAST")
                ctor = (VodStreamData::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it })
            }

            // The mask tells the constructor which arguments to replace with their defaults, and
            // the trailing null fills the marker parameter.
            ctor.newInstance(
                streamId,
                name,
                containerExtension,
                directSource,
                categoryId,
                cover,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: VodStreamData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("stream_id")
        nullableStringAdapter.toJson(writer, value.streamId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("container_extension")
        nullableStringAdapter.toJson(writer, value.containerExtension)
        writer.name("direct_source")
        nullableStringAdapter.toJson(writer, value.directSource)
        writer.name("category_id")
        nullableStringAdapter.toJson(writer, value.categoryId)
        writer.name("stream_icon")
        nullableStringAdapter.toJson(writer, value.cover)
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("VodStreamData").append(')')
    }
}
