package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A live channel as the service lists it (written from LiveChannelJsonAdapter: its JSON names,
 * types and constructor order). name and stream_id are required; every other key falls back to
 * the default here when absent.
 */
@JsonClass(generateAdapter = true)
data class LiveChannel(
    @Json(name = "num") val num: Int? = null,
    @Json(name = "name") val name: String,
    @Json(name = "stream_type") val streamType: String? = null,
    @Json(name = "stream_id") val streamId: String,
    @Json(name = "stream_icon") val streamIcon: String? = null,
    @Json(name = "epg_channel_id") val epgChannelId: String? = null,
    @Json(name = "added") val added: String? = null,
    @Json(name = "category_id") val categoryId: String? = null,
    @Json(name = "is_adult") val isAdult: Int = 0,
    @Json(name = "custom_sid") val customSid: String? = null,
    @Json(name = "tv_archive") val tvArchive: Int? = null,
    @Json(name = "direct_source") val directSource: String? = null,
    @Json(name = "playUrlTemplates") val playUrlTemplates: List<String> = emptyList(),
    @Json(name = "playSourceKeys") val playSourceKeys: List<String> = emptyList(),
    @Json(name = "epg_url") val epgUrl: String? = null,
    @Json(name = "epg_nn_url") val epgNnUrl: String? = null,
    @Json(name = "is_live") val isLive: Boolean = false,
    /** The raw is_live value as logged; "absent" when the key was not sent. */
    @Json(name = "is_live_raw_log") val rawIsLiveLog: String = "absent",
    @Json(name = "tv_archive_duration") val tvArchiveDuration: Int? = null,
    @Json(name = "links") val links: StreamLinks? = null,
    @Json(name = "categories") val categories: List<Int>? = null,
    @Json(name = "duration") val duration: String? = null,
    @Json(name = "duration_secs") val durationSecs: Int? = null,
    @Json(name = "epgNow") val epgNow: String? = null,
    @Json(name = "epgNext") val epgNext: String? = null,
    @Json(name = "epgNowStartEpoch") val epgNowStartEpoch: Long? = null,
    @Json(name = "epgNextStartEpoch") val epgNextStartEpoch: Long? = null,
    @Json(name = "epgNowStopEpoch") val epgNowStopEpoch: Long? = null,
    @Json(name = "eventStartEpoch") val eventStartEpoch: Long? = null,
    @Json(name = "eventStopEpoch") val eventStopEpoch: Long? = null,
    @Json(name = "eventLeague") val eventLeague: String? = null,
) {
    /** True for a local placeholder (My Channels entry the catalog doesn't carry); never sent by the service. */
    @Transient
    var isCustom: Boolean = false

    /** Where a local channel came from (e.g. "my_channels_local"); null for catalog channels. */
    @Transient
    var source: String? = null

    /** A local channel; outside the JSON constructor so LiveChannelJsonAdapter's constructor lookup stays valid. */
    constructor(name: String, streamId: String, streamIcon: String?, isCustom: Boolean, source: String?) :
        this(name = name, streamId = streamId, streamIcon = streamIcon) {
        this.isCustom = isCustom
        this.source = source
    }
}
