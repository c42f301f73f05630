/*
 * Pairs an optional m3u8 link and ts link from JSON; toString prints both, showing absent links as
 * null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamLinks(
  @Json(name = "m3u8")
  val m3u8: String? = null,
  @Json(name = "ts")
  val ts: String? = null,
) {
  override fun toString(): String = "StreamLinks(m3u8=" + m3u8
    .toString() + ", ts=" + ts.toString() + ")"
}
