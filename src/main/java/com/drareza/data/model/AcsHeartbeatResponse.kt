/*
 * Holds a heartbeat reply decoded by Moshi from snake_case JSON keys. Status and session always
 * have a value, falling back to "OK" and "standard", while server_time and the six command strings
 * default to null and config_update defaults to false.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcsHeartbeatResponse(
    @Json(name = "status") val status: String = "OK",

    @Json(name = "session") val session: String = "standard",

    @Json(name = "server_time") val serverTime: Long? = null,

    @Json(name = "config_update") val configUpdate: Boolean = false,

    @Json(name = "wifi_test") val wifiTest: String? = null,
    @Json(name = "run_diagnostics") val runDiagnostics: String? = null,
    @Json(name = "upload_logs") val uploadLogs: String? = null,
    @Json(name = "clear_cache") val clearCache: String? = null,
    @Json(name = "restart_app") val restartApp: String? = null,
    @Json(name = "logout") val logout: String? = null
)
