/*
 * Decoded form of one episode from JSON, where only id and episode_num are required and every
 * other key defaults to null, plus a mapping to the internal Episode type.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CEpisode(
    @Json(name = "id") val id: String,
    @Json(name = "episode_num") val episodeNum: Int,
    @Json(name = "title") val title: String? = null,
    @Json(name = "added") val added: String? = null,
    @Json(name = "season") val season: Int? = null,
    @Json(name = "container_extension") val containerExtension: String? = null,
    @Json(name = "info") val info: EpisodeInfo? = null,
    @Json(name = "links") val links: EpisodeLinks? = null
) {
    /** Map B2C Episode into generic internal Episode */
    fun toEpisode(): Episode {
        // A missing extension becomes "mp4"; plot and durationSecs come from info when present,
        // duration is left null, and added and season are not carried over.
        return Episode(
            id = id,
            episodeNum = episodeNum,
            title = title,
            containerExtension = containerExtension ?: "mp4",
            plot = info?.plot,
            duration = null,
            durationSecs = info?.durationSecs,
            info = info,
            links = links
        )
    }
}
