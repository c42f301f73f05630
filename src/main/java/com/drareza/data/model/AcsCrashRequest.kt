package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ===================== 崩溃上报相关数据类 =====================
@JsonClass(generateAdapter = true)
data class AcsCrashRequest(
    @Json(name = "app_version") val appVersion: String,
    @Json(name = "app_codeword") val appCodeword: String? = null,
    @Json(name = "crash_id") val crashId: String,
    @Json(name = "crash_type") val crashType: String,
    @Json(name = "crash_time") val crashTime: Double,
    @Json(name = "crash_time_local") val crashTimeLocal: String? = null,
    @Json(name = "exception_data") val exceptionData: Map<String, Any>? = null,
    @Json(name = "device_state") val deviceState: Map<String, Any>? = null,
    @Json(name = "logs_snapshot") val logsSnapshot: List<LogEntry>? = null,
    @Json(name = "dns_log") val dnsLog: List<Map<String, Any?>>? = null,
    @Json(name = "doh_hook_active") val dohHookActive: Boolean? = null,
    @Json(name = "network_probe") val networkProbe: Map<String, Any?>? = null,
    @Json(name = "wifi") val wifi: Map<String, Any?>? = null,
    @Json(name = "rebuffer_stats") val rebufferStats: Map<String, Any?>? = null
)
