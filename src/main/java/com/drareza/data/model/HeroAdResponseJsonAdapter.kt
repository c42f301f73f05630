/*
 * Converts between JSON and HeroAdResponse. fromJson reads ads, rotation_interval_sec and
 * cache_ttl_sec, skipping other keys, and fills any absent field with a literal fallback; toJson
 * writes all three. The ads list is handled by a Moshi adapter for List<HeroAd>.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [HeroAdResponse].
 */
class HeroAdResponseJsonAdapter(moshi: Moshi) : JsonAdapter<HeroAdResponse>() {

    private val options = JsonReader.Options.of(
        "ads", "rotation_interval_sec", "cache_ttl_sec"
    )

    private val listOfHeroAdAdapter = moshi.adapter<List<HeroAd>>(
        Types.newParameterizedType(List::class.java, HeroAd::class.java),
        emptySet(), "ads"
    )
    /**
     * Both integer fields share this one adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "rotationIntervalSec")

    override fun fromJson(reader: JsonReader): HeroAdResponse {
        var ads                 : List<HeroAd>? = null
        var rotationIntervalSec : Int?          = null
        var cacheTtlSec         : Int?          = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull, and only an absent key falls back
                // to a default.
                0 -> ads                 = listOfHeroAdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ads", "ads", reader)
                1 -> rotationIntervalSec = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rotationIntervalSec", "rotation_interval_sec", reader)
                2 -> cacheTtlSec         = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cacheTtlSec", "cache_ttl_sec", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // These literal fallbacks repeat the defaults declared on HeroAdResponse, so changing one
        // set means changing the other. For example, JSON with only "ads" gives a rotation of 7
        // and a TTL of 900.
        return HeroAdResponse(
            ads                 = ads ?: emptyList(),
            rotationIntervalSec = rotationIntervalSec ?: 7,
            cacheTtlSec         = cacheTtlSec ?: 900,
        )
    }

    override fun toJson(writer: JsonWriter, value: HeroAdResponse?) {
        // Nullable values must be handled by wrapping this adapter with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("ads");                    listOfHeroAdAdapter.toJson(writer, value.ads)
        writer.name("rotation_interval_sec");  intAdapter.toJson(writer, value.rotationIntervalSec)
        writer.name("cache_ttl_sec");          intAdapter.toJson(writer, value.cacheTtlSec)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(HeroAdResponse)"
}
