/*
 * Tag list with its count; they fall back to an empty list and 0 when the JSON omits them.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XAdultTagsResponse(
    @Json(name = "tags") val tags: List<XAdultTag> = emptyList(),
    @Json(name = "count") val count: Int = 0,
)
