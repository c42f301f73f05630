/*
 * Records a watched channel for JSON storage, with each property tied to a snake_case key.
 * streamUrl and containerExt may be absent and then default to null.
 */
package com.drareza.data.favorites

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelWatchEntry(
    @Json(name = "channel_id") val channelId: String,
    @Json(name = "name") val name: String,
    @Json(name = "type") val type: String,
    @Json(name = "watched_at") val watchedAt: Long,
    @Json(name = "stream_url") val streamUrl: String? = null,
    @Json(name = "container_ext") val containerExt: String? = null
)
