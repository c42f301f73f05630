package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Raw API response envelope.
 *
 * {
 *   "ads": [ HeroAd... ],
 *   "rotation_interval_sec": 7,
 *   "cache_ttl_sec": 900
 * }
 */
@JsonClass(generateAdapter = true)
data class HeroAdResponse(
    @Json(name = "ads")                   val ads: List<HeroAd> = emptyList(),
    @Json(name = "rotation_interval_sec") val rotationIntervalSec: Int  = 7,
    @Json(name = "cache_ttl_sec")         val cacheTtlSec: Int          = 900,
)
