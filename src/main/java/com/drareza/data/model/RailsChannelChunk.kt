package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each chunk is a JSON object:
 * { "category": ..., "chunk": ..., "total_chunks": ..., "updated": ..., "content": [ RailsChannel, ... ] }
 */
@JsonClass(generateAdapter = false)
data class RailsChannelChunk(
    @Json(name = "category") val category: String,
    @Json(name = "chunk") val chunk: Int,
    @Json(name = "total_chunks") val totalChunks: Int,
    @Json(name = "updated") val updated: Long,
    @Json(name = "content") val content: List<RailsChannel>
)
