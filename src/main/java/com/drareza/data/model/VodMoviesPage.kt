/*
 * Holds one page of VodMovie results along with an optional Pagination value.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodMoviesPage(
    @Json(name = "movies") val movies: List<VodMovie>,
    @Json(name = "pagination") val pagination: Pagination?,
)
