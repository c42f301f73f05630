package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Playback URLs for one episode. */
@JsonClass(generateAdapter = true)
data class EpisodeLinks(
    @Json(name = "m3u8") val m3u8: String? = null,
    @Json(name = "mp4") val mp4: String? = null,
    @Json(name = "mkv") val mkv: String? = null,
)
