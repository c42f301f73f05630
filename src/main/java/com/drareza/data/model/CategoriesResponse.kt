package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The categories list under "data" (written from CategoriesResponseJsonAdapter); null when absent.
 */
@JsonClass(generateAdapter = true)
data class CategoriesResponse(
    @Json(name = "data") val data: List<Category>? = null,
)
