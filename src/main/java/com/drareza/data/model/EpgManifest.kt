package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Манифест чанков ТВ-EPG программ для одного stream_id.
 */
@JsonClass(generateAdapter = true)
data class EpgManifest(
    @Json(name = "stream_id") val streamId: String,
    @Json(name = "updated")   val updated:  Long,
    @Json(name = "chunk_hours") val chunkHours: Int = 4,
    @Json(name = "ttl_seconds") val ttlSeconds: Int = 21600,
    @Json(name = "chunks")    val chunks:   List<EpgManifestChunk>,
)
