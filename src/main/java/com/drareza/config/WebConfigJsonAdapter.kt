/*
 * Converts WebConfig to and from a JSON object with the keys support, activation, shop and
 * live_support. The options list fixes the order of those names, so the index that selectName
 * returns chooses the when branch and the property it fills. One shared String adapter parses and
 * writes all four values. Any key may be missing, which yields an empty string, but a key that is
 * present with a JSON null fails. toJson writes every key in the same order as options.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WebConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WebConfig>() {
    /**
     * The position of each name here must match the numbered branches in fromJson, because
     * reordering one without the other would put values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("support", "activation", "shop", "live_support")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "support",
        )

    override fun toString(): String = buildString(31) { append("GeneratedJsonAdapter(WebConfig)") }

    override fun fromJson(reader: JsonReader): WebConfig {
        var support: String? = null
        var activation: String? = null
        var shop: String? = null
        var liveSupport: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For example, the key "shop" selects index 2, so its value goes to shop, and a second
            // "shop" key replaces the first.
            when (reader.selectName(options)) {
                0 -> support = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "support",
                        "support",
                        reader,
                    )
                1 -> activation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "activation",
                        "activation",
                        reader,
                    )
                2 -> shop = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "shop",
                        "shop",
                        reader,
                    )
                3 -> liveSupport = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "liveSupport",
                        "live_support",
                        reader,
                    )
                -1 -> {
                    // Keys outside options, such as an unknown "foo", are skipped together with
                    // their value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WebConfig(
            support = support ?: "",
            activation = activation ?: "",
            shop = shop ?: "",
            liveSupport = liveSupport ?: "",
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: WebConfig?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("support")
        stringAdapter.toJson(writer, value_.support)
        writer.name("activation")
        stringAdapter.toJson(writer, value_.activation)
        writer.name("shop")
        stringAdapter.toJson(writer, value_.shop)
        writer.name("live_support")
        stringAdapter.toJson(writer, value_.liveSupport)
        writer.endObject()
    }
}
