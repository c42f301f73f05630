/*
 * Holds one decoded chunk of rail items along with its title, uuid, chunk numbering and update
 * time, and merges two optional JSON arrays into a single item list. Only the two lists have
 * defaults; every other field is required.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VodRailItemChunk(
    @Json(name = "title") val title: String,
    @Json(name = "uuid") val uuid: String,
    @Json(name = "chunk") val chunk: String,
    @Json(name = "total_chunks") val totalChunks: String,
    @Json(name = "updated") val updated: Long,
    @Json(name = "content") val content: List<VodRailItem>? = null,
    @Json(name = "items") val items: List<VodRailItem>? = null,
) {
    // Prefers "items"; falls back to "content" when items are missing or empty.
    fun itemList(): List<VodRailItem> =
        items?.takeIf { it.isNotEmpty() } ?: content.orEmpty()
}
