/*
 * Converts RalraVikEventsPublishMeta to and from JSON objects keyed t, u, v and w. fromJson reads
 * the keys in any order, skips unknown keys, and clears one bit of mask0 for each known key it
 * sees. If all four keys were seen, it calls the primary constructor. Otherwise it calls the
 * defaults constructor by reflection, cached in constructorRef, so missing keys take the data
 * class defaults. toJson always writes all four keys, writing v as JSON null when it is null.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RalraVikEventsPublishMetaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RalraVikEventsPublishMeta>() {
    /**
     * The position of each name here is the case number matched in fromJson: t=0, u=1, v=2, w=3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "u", "v", "w")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "sportLine2")

    @Volatile
    private var constructorRef: Constructor<RalraVikEventsPublishMeta>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RalraVikEventsPublishMeta)"

    override fun fromJson(reader: JsonReader): RalraVikEventsPublishMeta {
        var name: String? = null
        var sportLine1: String? = null
        var sportLine2: String? = null
        var broadcastChannelBrand: String? = null
        // All bits start set, and bit i is cleared when key i is read; a bit still set tells the
        // defaults constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, not rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null field throws instead of falling back to
                    // the default; only an absent key gets the default.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "t", reader)
                    }
                    // Clears bit 0, so a starting mask of -1 becomes 0xfffffffe.
                    mask0 = mask0 and (0xfffffffe.toInt())
                }
                1 -> {
                    sportLine1 = stringAdapter.fromJson(reader)
                    if (sportLine1 == null) {
                        throw Util.unexpectedNull("sportLine1", "u", reader)
                    }
                    mask0 = mask0 and (0xfffffffd.toInt())
                }
                2 -> {
                    sportLine2 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0xfffffffb.toInt())
                }
                3 -> {
                    broadcastChannelBrand = stringAdapter.fromJson(reader)
                    if (broadcastChannelBrand == null) {
                        throw Util.unexpectedNull("broadcastChannelBrand", "w", reader)
                    }
                    mask0 = mask0 and (0xfffffff7.toInt())
                }
            }
        }
        reader.endObject()
        // Equal only when the low four bits are all cleared, meaning every key appeared, so the
        // non-null assertions below hold. Reading only t and u leaves 0xfffffffc, which goes to
        // the reflective path so that v and w take their defaults.
        if (mask0 == 0xfffffff0.toInt()) {
            return RalraVikEventsPublishMeta(
                name = name!!,
                sportLine1 = sportLine1!!,
                sportLine2 = sportLine2,
                broadcastChannelBrand = broadcastChannelBrand!!
            )
        } else {
            val localConstructor = constructorRef
            // The parameter list is four Strings, the int mask, then the marker type; it must
            // follow the data class field order.
            val constructor: Constructor<RalraVikEventsPublishMeta> =
                localConstructor ?: RalraVikEventsPublishMeta::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // Nulls passed for absent fields are ignored because their mask bits are still set;
            // the final null fills the marker slot.
            val instance = constructor.newInstance(
                name, sportLine1,
                sportLine2,
                broadcastChannelBrand, mask0, null
            )
            return instance
        }
    }

    override fun toJson(writer: JsonWriter, value_: RalraVikEventsPublishMeta?) {
        // A null value is rejected here; callers wrap the adapter with nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        stringAdapter.toJson(writer, value_.name)
        writer.name("u")
        stringAdapter.toJson(writer, value_.sportLine1)
        writer.name("v")
        nullableStringAdapter.toJson(writer, value_.sportLine2)
        writer.name("w")
        stringAdapter.toJson(writer, value_.broadcastChannelBrand)
        writer.endObject()
    }
}
