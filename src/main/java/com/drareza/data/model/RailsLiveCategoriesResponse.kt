/*
 * Models a live-categories payload: a category list, an update stamp and a count, each null when
 * its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RailsLiveCategoriesResponse(
    @Json(name = "categories_channels") val content: List<Category>? = null,
    @Json(name = "updated") val updated: Long? = null,
    @Json(name = "count") val count: Int? = null
)
