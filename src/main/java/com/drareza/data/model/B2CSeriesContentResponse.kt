/*
 * Models a series listing response: optional pagination, a list of SeriesItem and cache data, each
 * null when its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CSeriesContentResponse(
    @param:Json(name = "pagination")
    val pagination: B2CPagination? = null,
    @param:Json(name = "content")
    val content: List<SeriesItem>? = null,
    @param:Json(name = "cache")
    val cache: B2CCache? = null
)
