/*
 * Pairs an optional MovieData under info with an optional VodStreamData under movie_data, both
 * defaulting to null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodStreamResponse(
    @param:Json(name = "info") val info: MovieData? = null,
    @param:Json(name = "movie_data") val movieData: VodStreamData? = null
)
