/*
 * Models one episode entry from JSON, mapping snake_case keys to properties, with nested info and
 * links objects.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Episode(
    @Json(name = "id") val id: String,
    @Json(name = "episode_num") val episodeNum: Int,
    @Json(name = "title") val title: String? = null,
    @Json(name = "container_extension") val containerExtension: String? = null,
    @Json(name = "plot") val plot: String? = null,
    @Json(name = "duration") val duration: String? = null,
    @Json(name = "duration_secs") val durationSecs: Int? = null,
    @Json(name = "info") val info: EpisodeInfo? = null,
    @Json(name = "links") val links: EpisodeLinks? = null,
    @Transient val playUrlTemplate: String? = null
)
