/*
 * Moshi model of a series progress reply: a required success flag and an episode list, null when
 * absent.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesProgressResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "episodes") val episodes: List<SeriesEpisodeProgressItem>? = null
)
