/*
 * Describes a player's current playback, as carried in JSON under snake_case keys. Every field has
 * a default, so Moshi fills any key the JSON leaves out. In that case playback is off, the
 * rebuffer count is zero and the other fields are null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaybackState(
    @Json(name = "is_playing") val isPlaying: Boolean = false,
    @Json(name = "content_type") val contentType: String? = null,
    @Json(name = "content_name") val contentName: String? = null,
    @Json(name = "content_id") val contentId: String? = null,
    @Json(name = "format") val format: String? = null,
    @Json(name = "started_at") val startedAt: Double? = null,
    @Json(name = "duration_seconds") val durationSeconds: Long? = null,
    @Json(name = "rebuffer_count") val rebufferCount: Int = 0,
    @Json(name = "rebuffer_timestamps") val rebufferTimestamps: List<Double>? = null,
    @Json(name = "wifi_signal_strength") val wifiSignalStrength: Int? = null,
    @Json(name = "wifi_bars") val wifiBars: Int? = null,
    @Json(name = "error_code") val errorCode: String? = null,
    @Json(name = "play_template") val playTemplate: String? = null,
    @Json(name = "play_url") val playUrl: String? = null,
    @Json(name = "play_url_resolved") val playUrlResolved: String? = null,
    @Json(name = "play_source_key") val playSourceKey: String? = null,
    @Json(name = "osp1_url") val osp1Url: String? = null,
    @Json(name = "osp2_url") val osp2Url: String? = null,
    @Json(name = "osp1_token") val osp1Token: String? = null,
    @Json(name = "osp2_token") val osp2Token: String? = null,
)
