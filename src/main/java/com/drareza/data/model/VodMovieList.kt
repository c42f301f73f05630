/*
 * Wraps the list of VodMovie found under a JSON object's items key.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodMovieList(
    @Json(name = "items") val items: List<VodMovie>,
)
