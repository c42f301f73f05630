/*
 * Reads and writes OspBaseConfig as a JSON object with keys osp1 and osp2. fromJson tracks the
 * keys it reads in a bit mask. It calls the primary constructor only when both were read, and
 * otherwise the cached defaults constructor. toJson always writes both keys.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OspBaseConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OspBaseConfig>() {

    /**
     * Position here selects the branch and bit: osp1 is bit 0 and osp2 is bit 1.
     */
    private val options = JsonReader.Options.of("osp1", "osp2")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "osp1")

    @Volatile
    private var constructorRef: Constructor<OspBaseConfig>? = null

    override fun fromJson(reader: JsonReader): OspBaseConfig? {
        var osp1: String? = null
        var osp2: String? = null
        // Each read clears one bit, and any bit left set makes that field take its default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws instead of defaulting to empty.
                    osp1 = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("osp1", "osp1", reader)
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    osp2 = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("osp2", "osp2", reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                else -> {
                    // Unknown keys and their values are skipped, so extra JSON fields do not fail
                    // the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: JSON with only osp2 gives mask 0xfffffffd, not 0xfffffffc, so osp1 is filled
        // with its default through reflection.
        if (mask == 0xfffffffc.toInt()) {
            // All parameters present, call the primary constructor directly.
            return OspBaseConfig(
                osp1!!,
                osp2!!
            )
        }

        // Reflectively invoke the synthetic defaults constructor.
        val localConstructor: Constructor<OspBaseConfig> =
            this.constructorRef ?: OspBaseConfig::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // The mask picks which arguments are defaulted, and the final null fills the marker slot.
        return localConstructor.newInstance(
            osp1,
            osp2,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OspBaseConfig?) {

        if (value_ == null) {

            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        }



        writer.beginObject()

        writer.name("osp1")

        stringAdapter.toJson(writer, value_.osp1)

        writer.name("osp2")

        stringAdapter.toJson(writer, value_.osp2)

        writer.endObject()

    }



    override fun toString(): String {

        return "GeneratedJsonAdapter(OspBaseConfig)"

    }

}
