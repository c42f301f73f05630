/*
 * Maps a JSON object with codec, channels and sample_rate keys onto nullable fields that default
 * to null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamInitAudio(
    @Json(name = "codec")
    val codec: String? = null,
    @Json(name = "channels")
    val channels: Int? = null,
    @Json(name = "sample_rate")
    val sampleRate: Int? = null,
)
