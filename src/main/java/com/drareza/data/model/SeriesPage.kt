/*
 * Holds one page of series items plus optional pagination, mapped by Moshi.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesPage(
    @Json(name = "series") val series: List<SeriesItem>,
    @Json(name = "pagination") val pagination: Pagination?
)
