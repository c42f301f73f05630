/*
 * Holds one hero ad slide read from JSON, with snake_case keys mapped through @Json and a
 * generated Moshi adapter. Missing optional keys take their defaults, so actionType becomes none
 * and priority becomes 50.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A hero ad slide.
 */
@JsonClass(generateAdapter = true)
data class HeroAd(
    @Json(name = "id") val id: Long,
    @Json(name = "title") val title: String,
    @Json(name = "tagline") val tagline: String? = null,
    @Json(name = "backdrop_url") val backdropUrl: String,
    @Json(name = "cta_text") val ctaText: String? = null,
    @Json(name = "action_type") val actionType: String = "none",
    // "screen" | "movie_detail" | "series_detail" | "live_channel" | "external" | "none"
    @Json(name = "action_target") val actionTarget: String? = null,
    @Json(name = "priority") val priority: Int = 50
) {
    /**
     * These are the string values actionType can hold, matching the options listed in the comment
     * next to that property.
     */
    companion object {
        const val ACTION_SCREEN = "screen"
        const val ACTION_MOVIE_DETAIL = "movie_detail"
        const val ACTION_SERIES_DETAIL = "series_detail"
        const val ACTION_LIVE_CHANNEL = "live_channel"
        const val ACTION_EXTERNAL = "external"
        const val ACTION_NONE = "none"
    }
}
