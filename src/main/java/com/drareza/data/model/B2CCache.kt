/*
 * Carries an optional bouquets cache key, null when absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CCache(
    @Json(name = "bouquets_key") val bouquetsKey: String? = null
)
