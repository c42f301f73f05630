/*
 * Converts ContentApiConfig to and from JSON objects, reading and writing all six string
 * properties through one shared String adapter. Reading marks each key it sees in a bit mask, then
 * either calls the plain constructor or, when keys are missing, uses a cached reflective
 * constructor that applies the defaults. Writing emits every key in a fixed order.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ContentApiConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ContentApiConfig>() {
    /**
     * Positions 0 to 5 here select the when branch in fromJson, so adding or reordering a name
     * needs a matching branch and mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("base", "rails_hash_path", "search", "search_v10", "hero_ads",
            "stream_init")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "base")

    /**
     * Cached after the first lookup, so later reads with missing keys skip the reflective search.
     */
    @Volatile
    private var constructorRef: Constructor<ContentApiConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ContentApiConfig)"

    override fun fromJson(reader: JsonReader): ContentApiConfig {
        var base: String? = null
        var railsHashPath: String? = null
        var search: String? = null
        var searchV10: String? = null
        var heroAds: String? = null
        var streamInit: String? = null
        // All bits start set; each of the six keys clears one bit, from 1 for base up to 0x20 for
        // stream_init.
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
                    base =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("base", "base", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    railsHashPath =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("railsHashPath", "rails_hash_path", reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    search =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("search", "search", reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    searchV10 =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("searchV10", "search_v10", reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    heroAds =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("heroAds", "hero_ads", reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    streamInit =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streamInit", "stream_init", reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC0 has just the low six bits cleared, so it matches only when all six keys were
        // read.
        return if (mask0 == 0xFFFFFFC0.toInt()) {
            ContentApiConfig(
                base = base!!,
                railsHashPath = railsHashPath!!,
                search = search!!,
                searchV10 = searchV10!!,
                heroAds = heroAds!!,
                streamInit = streamInit!!,
            )
        } else {
            // Example: an object with only base and search gives mask0 0xFFFFFFFA, so
            // railsHashPath, searchV10, heroAds and streamInit take their empty-string defaults
            // via Kotlin's default-argument constructor, whose trailing null fills the marker
            // parameter.
            val localConstructor: Constructor<ContentApiConfig> = this.constructorRef ?:
                ContentApiConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
        }
            localConstructor.newInstance(base, railsHashPath, search, searchV10, heroAds, streamInit, mask0, null)
        }
    }

    /**
     * A null value throws, and callers must wrap this adapter with nullSafe() to write JSON null.
     * Every property is written, including ones still at their defaults.
     */
    override fun toJson(writer: JsonWriter, value_: ContentApiConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("base")
        stringAdapter.toJson(writer, value_.base)
        writer.name("rails_hash_path")
        stringAdapter.toJson(writer, value_.railsHashPath)
        writer.name("search")
        stringAdapter.toJson(writer, value_.search)
        writer.name("search_v10")
        stringAdapter.toJson(writer, value_.searchV10)
        writer.name("hero_ads")
        stringAdapter.toJson(writer, value_.heroAds)
        writer.name("stream_init")
        stringAdapter.toJson(writer, value_.streamInit)
        writer.endObject()
    }
}
