/*
 * Holds one page of title hits with total, limit and offset counts plus optional tag and q
 * strings; every property has a default, so an empty object decodes.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XAdultTitlesResponse(
    @Json(name = "titles") val titles: List<XAdultTitleHit> = emptyList(),
    @Json(name = "total") val total: Int = 0,
    @Json(name = "limit") val limit: Int = 0,
    @Json(name = "offset") val offset: Int = 0,
    @Json(name = "tag") val tag: String? = null,
    @Json(name = "q") val q: String? = null
)
