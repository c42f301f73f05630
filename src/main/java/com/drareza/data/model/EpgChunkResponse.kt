/*
 * Holds one chunk of a stream's programme guide as read from JSON. Moshi maps each snake_case key
 * to its field, and since no field is nullable, every key must be present.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpgChunkResponse(
    @Json(name = "stream_id")   val streamId:    String,
    @Json(name = "updated")     val updated:     Long,
    @Json(name = "chunk_index") val chunkIndex:  Int,
    @Json(name = "start")       val start:       Long,
    @Json(name = "end")         val end:         Long,
    @Json(name = "count")       val count:       Int,
    @Json(name = "programmes")  val programmes:  List<JsonEpgProgramme>,
)
