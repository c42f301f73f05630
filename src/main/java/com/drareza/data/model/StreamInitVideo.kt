/*
 * Holds optional video stream details; every field defaults to null, and JSON keys use snake_case
 * such as frame_rate.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamInitVideo(
  @Json(name = "codec")
  val codec: String? = null,
  @Json(name = "width")
  val width: Int? = null,
  @Json(name = "height")
  val height: Int? = null,
  @Json(name = "frame_rate")
  val frameRate: String? = null,
)
