package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A page of series (written from SeriesContentResponseJsonAdapter); both keys null when absent.
 */
@JsonClass(generateAdapter = true)
data class SeriesContentResponse(
    @Json(name = "data") val data: List<SeriesItem>? = null,
    @Json(name = "pagination") val pagination: ApiPagination? = null,
)
