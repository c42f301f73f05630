/*
 * One tag with its count and rank, both 0 when the JSON omits them.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XAdultTag(
    @Json(name = "tag") val tag: String,
    @Json(name = "count") val count: Int = 0,
    @Json(name = "rank") val rank: Int = 0,
)
