/*
 * Converts between JSON objects keyed live_247_cat_id, live_247_cat_name and live_247_cat_url and
 * Live247MasterCategory values, reading and writing every field through one shared String adapter.
 * While reading, fromJson records in a bit mask which keys appeared. If all three appeared it
 * calls the plain constructor; otherwise it uses a reflected constructor that takes the mask,
 * cached in constructorRef. toJson writes all three keys in a fixed order.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Live247MasterCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<Live247MasterCategory>() {

    /**
     * selectName returns a key's position in this list, so the order here must match the 0, 1 and
     * 2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "live_247_cat_id",
        "live_247_cat_name",
        "live_247_cat_url",
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "catId")
    /**
     * Caches the reflected constructor; concurrent first calls may each look it up, and the later
     * write simply replaces an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<Live247MasterCategory>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Live247MasterCategory)"

    override fun fromJson(reader: JsonReader): Live247MasterCategory {
        // Starts with every bit set; each key found clears its own bit: bit 0 for id, bit 1 for
        // name and bit 2 for url.
        var localMask = -1
        var catId: String? = null
        var catName: String? = null
        var catUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    catId = stringAdapter.fromJson(reader)
                    if (catId == null) {
                        // An explicit JSON null is rejected here instead of reaching a non-null
                        // property; the error names both the property and the JSON key.
                        throw Util.unexpectedNull("catId", "live_247_cat_id", reader)
                    }
                    localMask = localMask and 1.inv()
                }
                1 -> {
                    catName = stringAdapter.fromJson(reader)
                    if (catName == null) {
                        throw Util.unexpectedNull("catName", "live_247_cat_name", reader)
                    }
                    localMask = localMask and 2.inv()
                }
                2 -> {
                    catUrl = stringAdapter.fromJson(reader)
                    if (catUrl == null) throw Util.unexpectedNull("catUrl", "live_247_cat_url", reader)
                    localMask = localMask and 4.inv()
                }
            }
        }
        reader.endObject()
        // Clearing bits 1, 2 and 4 from -1 gives -8, so this branch runs only when all three keys
        // were read; a payload without url leaves -4 and takes the else branch.
        if (localMask == -8) {
            return Live247MasterCategory(catId as String, catName as String, catUrl as String)
        } else {
            // Some fields were absent: use the synthetic constructor that applies defaults by mask
            val constructor = constructorRef ?: Live247MasterCategory::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Bits still set in localMask tell the constructor which parameters to replace with
            // defaults, and the trailing null fills the marker slot.
            return constructor.newInstance(catId, catName, catUrl, localMask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Live247MasterCategory?) {
        if (value_ == null) {
            // Null values have to be handled by wrapping this adapter, as the message says, rather
            // than here.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("live_247_cat_id")
        stringAdapter.toJson(writer, value_.catId)
        writer.name("live_247_cat_name")
        stringAdapter.toJson(writer, value_.catName)
        writer.name("live_247_cat_url")
        stringAdapter.toJson(writer, value_.catUrl)
        writer.endObject()
    }
}
