/*
 * Describes one manifest chunk entry: its index i, start and end values, and file name.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpgManifestChunk(
    @Json(name = "i")     val i:     Int,
    @Json(name = "start") val start: Long,
    @Json(name = "end")   val end:   Long,
    @Json(name = "file")  val file:  String,
)
