package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * ACS stream error report payload.
 */
@JsonClass(generateAdapter = true)
data class AcsStreamErrorReport(
    @Json(name = "device_key")            val deviceKey: String? = null,
    @Json(name = "account_number")        val accountNumber: String? = null,
    @Json(name = "email")                 val email: String? = null,
    @Json(name = "stream_id")             val streamId: String? = null,
    @Json(name = "stream_type")           val streamType: String? = null,
    @Json(name = "stream_title")          val streamTitle: String? = null,
    @Json(name = "device_type")           val deviceType: String? = null,
    @Json(name = "device_model")          val deviceModel: String? = null,
    @Json(name = "what_happened")         val whatHappened: String,
    @Json(name = "event_time")            val eventTime: Double,
    @Json(name = "event_time_local")      val eventTimeLocal: String? = null,
    @Json(name = "crash_type")            val crashType: String,
    @Json(name = "app_version")           val appVersion: String,
    @Json(name = "app_codeword")          val appCodeword: String? = null,
    @Json(name = "play_source_key")       val playSourceKey: String? = null,
    @Json(name = "play_template")         val playTemplate: String? = null,
    @Json(name = "play_url")              val playUrl: String? = null,
    @Json(name = "play_url_resolved")     val playUrlResolved: String? = null,
    @Json(name = "osp1_url")              val osp1Url: String? = null,
    @Json(name = "osp2_url")              val osp2Url: String? = null,
    @Json(name = "osp1_token")            val osp1Token: String? = null,
    @Json(name = "osp2_token")            val osp2Token: String? = null
)
