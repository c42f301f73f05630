/*
 * Request body for sending logs, serialised by Moshi under snake_case keys. Only appVersion is
 * required; every other part, including the free-form device_info and playback maps, defaults to
 * null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcsLogsRequest(
    @Json(name = "app_version") val appVersion: String,

    @Json(name = "app_codeword") val appCodeword: String? = null,

    @Json(name = "device_info") val deviceInfo: Map<String, Any>? = null,

    @Json(name = "logs") val logs: List<LogEntry>? = null,

    @Json(name = "logcat_logs") val logcatLogs: List<LogcatEntry>? = null,

    @Json(name = "crash_type") val crashType: String? = null,

    @Json(name = "playback") val playback: Map<String, Any>? = null
)
