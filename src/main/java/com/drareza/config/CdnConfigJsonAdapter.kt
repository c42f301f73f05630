/*
 * Converts CdnConfig to and from JSON objects, handling all four string properties through one
 * shared String adapter. Reading records in a bit mask which keys appeared, then either calls the
 * plain constructor or fills the missing properties with their defaults through reflection.
 * Writing always emits all four keys in a fixed order.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CdnConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CdnConfig>() {
    /**
     * Index order here must match the when branches in fromJson: position 0 is images, through 3
     * for live_tv_epg.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("images", "channel_logos", "epg", "live_tv_epg")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "images")

    /**
     * Cached after the first lookup, so later reads with missing keys skip the reflective search.
     */
    @Volatile
    private var constructorRef: Constructor<CdnConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CdnConfig)"

    override fun fromJson(reader: JsonReader): CdnConfig {
        var images: String? = null
        var channelLogos: String? = null
        var epg: String? = null
        var liveTvEpg: String? = null
        // All bits start set; reading a key clears its bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in the table are skipped along with their values rather than
                    // rejected.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null throws instead of falling back to the default; a
                    // repeated key just overwrites the earlier value.
                    images =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images", "images", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    channelLogos =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelLogos", "channel_logos", reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    epg =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("epg", "epg", reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    liveTvEpg =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("liveTvEpg", "live_tv_epg", reader)
                    mask0 = mask0 and 8.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF0 has only the low four bits cleared, so it matches only when every key was
        // present and the ordinary constructor suffices.
        return if (mask0 == 0xFFFFFFF0.toInt()) {
            CdnConfig(
                images = images!!,
                channelLogos = channelLogos!!,
                epg = epg!!,
                liveTvEpg = liveTvEpg!!,
            )
        } else {
            // Example: with only images and epg present, mask0 is 0xFFFFFFFA; bits 2 and 8 stay
            // set, so channelLogos and liveTvEpg get their empty-string defaults through Kotlin's
            // default-argument constructor.
            val localConstructor: Constructor<CdnConfig> = this.constructorRef ?:
                CdnConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
        }
            localConstructor.newInstance(images, channelLogos, epg, liveTvEpg, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CdnConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("images")
        stringAdapter.toJson(writer, value_.images)
        writer.name("channel_logos")
        stringAdapter.toJson(writer, value_.channelLogos)
        writer.name("epg")
        stringAdapter.toJson(writer, value_.epg)
        writer.name("live_tv_epg")
        stringAdapter.toJson(writer, value_.liveTvEpg)
        writer.endObject()
    }
}
