/*
 * Holds a decoded tag list and count, each null when its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodTagsResponse(
    @Json(name = "tags")  val tags: List<VodTag>? = null,
    @Json(name = "count") val count: Int? = null,
)
