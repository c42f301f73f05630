/*
 * Holds one page of VOD movies; both data and pagination stay null when the JSON lacks them.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodContentResponse(
    @Json(name = "data") val data: List<VodMovie>? = null,
    @Json(name = "pagination") val pagination: ApiPagination? = null,
)
