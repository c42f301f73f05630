/*
 * Holds an optional category list and optional cache metadata, each defaulting to null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CCategoriesResponse(
    @Json(name = "content") val content: List<Category>? = null,
    @Json(name = "cache") val cache: B2CCache? = null
)
