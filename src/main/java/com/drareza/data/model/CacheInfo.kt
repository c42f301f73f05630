package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The cache block of a response (written from CacheInfoJsonAdapter). Only cached is non-null.
 */
@JsonClass(generateAdapter = true)
data class CacheInfo(
    @Json(name = "cached") val cached: Boolean = false,
    @Json(name = "cache_key") val cacheKey: String? = null,
    @Json(name = "cached_at") val cachedAt: Long? = null,
    @Json(name = "ttl") val ttl: Int? = null,
)
