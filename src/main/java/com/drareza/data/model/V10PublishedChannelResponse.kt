/*
 * Holds one published channel decoded from JSON, with a default for every absent field, and
 * derives whether it counts as live and which play template to use.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class V10PublishedChannelResponse(
    @Json(name = "channel_id") val channelId: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "content_type") val contentType: String? = null,
    @Json(name = "sub_type") val subType: String? = null,
    @Json(name = "hide_fav") @StrictJsonBoolean val hideFav: Boolean = false,
    @Json(name = "reason") val reason: String? = null,
    @Json(name = "toast_message") val toastMessage: String? = null,
    @Json(name = "is_live") @StrictJsonBoolean val isLive: Boolean = false,
    @Json(name = "play_template") val playTemplate: String? = null,
    @Json(name = "ext") val ext: String? = null,
    @Json(name = "epg_url") val epgUrl: String? = null,
    @Json(name = "epg_nn_url") val epgNnUrl: String? = null,
    @Json(name = "logo_url") val logoUrl: String? = null,
) {
    /**
     * True if the flag is set or the content type matches one of three values exactly
     * (case-sensitive): isLive false with contentType "247" still gives true.
     */
    val isLiveContent: Boolean
        get() = isLive ||
            contentType == "live" ||
            contentType == "event" ||
            contentType == "247"

    /**
     * A blank template, such as "  ", is treated like a missing one, so callers only need a null
     * check.
     */
    fun preferredPlayTemplate(): String? =
        if (playTemplate == null || playTemplate.isBlank()) null else playTemplate
}
