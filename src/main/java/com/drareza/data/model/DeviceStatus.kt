/*
 * Holds one snapshot of app and device state as a JSON object: version and slow-mode settings,
 * thread counts, uptime and start times, memory and CPU use, network and timezone details, and
 * adult-content settings. Moshi reads and writes each property under its snake_case key.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceStatus(
    @Json(name = "app_version") val appVersion: String? = null,
    @Json(name = "app_codeword") val appCodeword: String? = null,
    @Json(name = "legacy_slow_mode") val legacySlowMode: Boolean? = null,
    @Json(name = "android7_slow_profile") val android7SlowProfile: Boolean? = null,
    @Json(name = "slow_mode_reason") val slowModeReason: String? = null,
    @Json(name = "network_parallelism") val networkParallelism: Int? = null,
    @Json(name = "cronet_thread_count") val cronetThreadCount: Int? = null,
    @Json(name = "uptime_seconds") val uptimeSeconds: Long? = null,
    @Json(name = "app_uptime_seconds") val appUptimeSeconds: Long? = null,
    @Json(name = "device_boot_time_epoch") val deviceBootTimeEpoch: Long? = null,
    @Json(name = "app_process_start_epoch") val appProcessStartEpoch: Long? = null,
    @Json(name = "memory_usage_mb") val memoryUsageMb: Double? = null,
    @Json(name = "memory_usage_percent") val memoryUsagePercent: Double? = null,
    @Json(name = "cpu_usage_percent") val cpuUsagePercent: Double? = null,
    @Json(name = "network_state") val networkState: NetworkState? = null,
    @Json(name = "timezone") val timezone: TimezoneInfo? = null,
    @Json(name = "adult_pin_set") val adultPinSet: Boolean? = null,
    @Json(name = "adult_show_content") val adultShowContent: Boolean? = null,
    @Json(name = "adult_require_pin") val adultRequirePin: Boolean? = null,
    @Json(name = "adult_hide_from_mytv") val adultHideFromMyTv: Boolean? = null
)
