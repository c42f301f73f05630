/*
 * Moshi model for one live TV channel, holding its ids, display data, two flags and up to eight
 * optional stream URLs in two naming groups. preferredLivePlayTemplateSelection passes those URLs
 * to PlayTemplateBuilder.selectTemplate in a fixed order. preferredLivePlayTemplate reduces that
 * result to its template alone.
 */
package com.drareza.data.model

import app.remoteconfig.PlayTemplateSelection
import playtemplate.PlayTemplateBuilder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveTvSectionChannel(
    @Json(name = "short_id") val shortId: String = "",
    @Json(name = "channel_id") val channelId: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "logo_url") val logoUrl: String? = null,
    @Json(name = "epg_url") val epgUrl: String? = null,
    @StrictJsonBoolean @Json(name = "is_live") val isLive: Boolean = false,
    @Json(name = "pu1_ts") val playUrlOsp1Ts: String? = null,
    @Json(name = "pu1_hls") val playUrlOsp1Hls: String? = null,
    @Json(name = "pu2_ts") val playUrlOsp2Ts: String? = null,
    @Json(name = "pu2_hls") val playUrlOsp2Hls: String? = null,
    @Json(name = "slot_1_ts") val slot1Ts: String? = null,
    @Json(name = "slot_1_hls") val slot1Hls: String? = null,
    @Json(name = "slot_2_ts") val slot2Ts: String? = null,
    @Json(name = "slot_2_hls") val slot2Hls: String? = null,
    @StrictJsonBoolean @Json(name = "is_adult_ch") val isAdultCh: Boolean = false
) {
    // Falls back to the channel id when no short id is set.
    fun effectiveShortId(): String = if (shortId.isBlank()) channelId else shortId

    /**
     * Returns null when there is no selection, otherwise only the selection's template.
     */
    fun preferredLivePlayTemplate(): String? = preferredLivePlayTemplateSelection()?.template

    /**
     * Argument order is pu2 HLS, pu2 TS, pu1 HLS, pu1 TS, then slot 2 before slot 1, with HLS
     * before TS in each pair.
     */
    fun preferredLivePlayTemplateSelection(): PlayTemplateSelection? =
        PlayTemplateBuilder.selectTemplate(
            playUrlOsp2Hls,
            playUrlOsp2Ts,
            playUrlOsp1Hls,
            playUrlOsp1Ts,
            slot2Hls,
            slot2Ts,
            slot1Hls,
            slot1Ts
        )

}
