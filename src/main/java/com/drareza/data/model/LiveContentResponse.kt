/*
 * Holds one page of live channels plus its pagination, each null when its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveContentResponse(
    @Json(name = "data") val data: List<LiveChannel>? = null,
    @Json(name = "pagination") val pagination: ApiPagination? = null,
)
