/*
 * Pairs an integer position with the URL stored under the JSON key chunk_1.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodRailEntry(
    @Json(name = "position") val position: Int,
    @Json(name = "chunk_1") val chunk1Url: String,
)
