package com.drareza.data.cache

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Holder of the metadata cache's JSON entry form (what MetadataCache_CacheEntryJsonJsonAdapter reads and writes). */
class MetadataCache {
    /** One stored value and the time (epoch ms) it was stored. */
    @JsonClass(generateAdapter = true)
    data class CacheEntryJson(
        @Json(name = "value") val value_: String,
        @Json(name = "timestamp") val timestamp: Long,
    )
}
