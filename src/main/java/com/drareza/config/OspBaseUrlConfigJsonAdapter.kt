/*
 * Reads and writes OspBaseUrlConfig as a JSON object with keys osp1_url and osp2_url. fromJson
 * records the keys it sees by clearing mask bits. It uses the primary constructor when both keys
 * appear, and otherwise a defaults constructor that it looks up once by reflection. toJson writes
 * both keys in a fixed order.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OspBaseUrlConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OspBaseUrlConfig>() {

    /**
     * The order fixes the selectName results: osp1_url returns 0 and osp2_url returns 1.
     */
    private val options = JsonReader.Options.of("osp1_url", "osp2_url")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "osp1Url")

    /**
     * Stays null until the first read that misses a key, then is reused for later reads.
     */
    @Volatile
    private var constructorRef: Constructor<OspBaseUrlConfig>? = null

    override fun fromJson(reader: JsonReader): OspBaseUrlConfig? {
        var osp1Url: String? = null
        var osp2Url: String? = null
        // Bit 0 tracks osp1_url and bit 1 tracks osp2_url; a cleared bit means the value was read
        // from the JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    osp1Url = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("osp1Url", "osp1_url", reader)
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    osp2Url = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("osp2Url", "osp2_url", reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                else -> {
                    // Unknown keys are dropped together with their values, whether scalar, array
                    // or object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: an empty object {} leaves the mask at -1, so both URLs come out as empty
        // strings from the defaults.
        if (mask == 0xfffffffc.toInt()) {
            // All parameters present, call the primary constructor directly.
            return OspBaseUrlConfig(
                osp1Url!!,
                osp2Url!!
            )
        }

        // Reflectively invoke the synthetic defaults constructor.
        val localConstructor: Constructor<OspBaseUrlConfig> =
            this.constructorRef ?: OspBaseUrlConfig::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        return localConstructor.newInstance(
            osp1Url,
            osp2Url,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OspBaseUrlConfig?) {

        // Throws on null, so callers must wrap the adapter with nullSafe() to write nullable
        // values.
        if (value_ == null) {

            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        }



        writer.beginObject()

        writer.name("osp1_url")

        stringAdapter.toJson(writer, value_.osp1Url)

        writer.name("osp2_url")

        stringAdapter.toJson(writer, value_.osp2Url)

        writer.endObject()

    }



    override fun toString(): String {

        return "GeneratedJsonAdapter(OspBaseUrlConfig)"

    }

}
