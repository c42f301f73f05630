/*
 * Holds one required JSON object: string range, chunk and total_chunks fields, a numeric updated
 * value and a list of VodRailEntry items.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodRailManifestChunk(
    @Json(name = "range") val range: String,
    @Json(name = "chunk") val chunk: String,
    @Json(name = "total_chunks") val totalChunks: String,
    @Json(name = "updated") val updated: Long,
    @Json(name = "rails") val rails: List<VodRailEntry>,
)
