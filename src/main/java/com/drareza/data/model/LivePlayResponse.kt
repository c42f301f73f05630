/*
 * Moshi JSON model for a live channel's playback data, holding several candidate stream URL
 * templates. preferredPlayTemplate reduces preferredPlayTemplateSelection to its template string.
 * That method hands the candidates to PlayTemplateBuilder.selectTemplate in a fixed order and
 * returns null when nothing qualifies.
 */
package com.drareza.data.model

import playtemplate.PlayTemplateBuilder
import app.remoteconfig.PlayTemplateSelection
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so a JSON object missing any key still decodes: absent strings
 * become empty and absent URLs null.
 */
@JsonClass(generateAdapter = true)
data class LivePlayResponse(
    @Json(name = "short_id") val shortId: String = "",
    @Json(name = "channel_id") val channelId: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "ext") val ext: String? = null,
    @StrictJsonBoolean @Json(name = "is_live") val isLive: Boolean = false,
    @Json(name = "play_url") val playUrl: String? = null,
    @Json(name = "pu1_ts") val playUrlOsp1Ts: String? = null,
    @Json(name = "pu1_hls") val playUrlOsp1Hls: String? = null,
    @Json(name = "pu2_ts") val playUrlOsp2Ts: String? = null,
    @Json(name = "pu2_hls") val playUrlOsp2Hls: String? = null,
    @Json(name = "slot_1_ts") val slot1Ts: String? = null,
    @Json(name = "slot_1_hls") val slot1Hls: String? = null,
    @Json(name = "slot_2_ts") val slot2Ts: String? = null,
    @Json(name = "slot_2_hls") val slot2Hls: String? = null,
) {
    /**
     * Null whenever no selection is made, including when every URL is null or play_url is blank.
     */
    fun preferredPlayTemplate(): String? = preferredPlayTemplateSelection()?.template

    // Falls back to a non-blank play_url when none of the other templates is chosen.
    fun preferredPlayTemplateSelection(): PlayTemplateSelection? {
        // Candidates go in as pu2, pu1, slot 2, slot 1, with HLS before TS inside each pair; how
        // this order is weighed is up to selectTemplate.
        return PlayTemplateBuilder.selectTemplate(
            playUrlOsp2Hls,
            playUrlOsp2Ts,
            playUrlOsp1Hls,
            playUrlOsp1Ts,
            slot2Hls,
            slot2Ts,
            slot1Hls,
            slot1Ts,
        ) ?: playUrl?.takeIf { it.isNotBlank() }?.let { PlayTemplateSelection(it, "play_url") }
    }
}
