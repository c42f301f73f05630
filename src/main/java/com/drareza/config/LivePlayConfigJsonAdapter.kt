/*
 * Reads and writes LivePlayConfig as a JSON object keyed prefer_osp and allow_ts. fromJson records
 * which keys appeared as cleared bits in an int mask. When both appeared it calls the primary
 * constructor; otherwise it calls a defaults constructor that it finds by reflection once and then
 * caches. toJson writes both keys.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LivePlayConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LivePlayConfig>() {
    /**
     * Position in this list is the selectName result that picks the branch and mask bit:
     * prefer_osp is 0 and allow_ts is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("prefer_osp",
        "allow_ts")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "preferOsp")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "allowTs")

    /**
     * Stays null until the first read that lacks a key, then is reused; volatile so other threads
     * see the stored constructor, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LivePlayConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LivePlayConfig)"

    override fun fromJson(reader: JsonReader): LivePlayConfig {
        var preferOsp: String? = null
        var allowTs: Boolean? = false
        // Starts with every bit set, and each field read clears its own bit, so a bit still set
        // means that argument takes its constructor default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for this non-null field throws instead of falling back to a
                    // default.
                    preferOsp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preferOsp",
                        "prefer_osp", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    allowTs = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allowTs",
                        "allow_ts", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: if only prefer_osp is read, the mask is 0xfffffffe with bit 1 still set, so
        // allow_ts comes from its default through the reflective path.
        if (mask == 0xfffffffc.toInt()) {
            // All parameters present, call the primary constructor directly.
            return LivePlayConfig(
                preferOsp = preferOsp!!,
                allowTs = allowTs!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LivePlayConfig> =
                this.constructorRef ?: LivePlayConfig::class.java.getDeclaredConstructor(
                    String::class.java, Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The mask tells the constructor which arguments to ignore, and the trailing null
            // fills the marker parameter.
            return localConstructor.newInstance(
                preferOsp,
                allowTs,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LivePlayConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("prefer_osp")
        stringAdapter.toJson(writer, value_.preferOsp)
        writer.name("allow_ts")
        booleanAdapter.toJson(writer, value_.allowTs)
        writer.endObject()
    }
}
