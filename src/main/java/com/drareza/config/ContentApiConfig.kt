/*
 * Holds six string settings read from snake_case JSON keys, such as a base value and search
 * entries; each one defaults to an empty string when its key is absent.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentApiConfig(
    @Json(name = "base") val base: String = "",
    @Json(name = "rails_hash_path") val railsHashPath: String = "",
    @Json(name = "search") val search: String = "",
    @Json(name = "search_v10") val searchV10: String = "",
    @Json(name = "hero_ads") val heroAds: String = "",
    @Json(name = "stream_init") val streamInit: String = "",
)
