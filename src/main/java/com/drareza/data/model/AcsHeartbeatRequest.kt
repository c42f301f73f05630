/*
 * Heartbeat payload whose properties map to snake_case JSON keys through the Json annotations.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only appVersion lacks a default, so it is the one key a JSON object must carry; each other
 * property is null when its key is absent.
 */
@JsonClass(generateAdapter = true)
data class AcsHeartbeatRequest(

  @Json(name = "app_version")
  val appVersion: String,

  @Json(name = "app_codeword")
  val appCodeword: String? = null,

  @Json(name = "device_status")
  val deviceStatus: DeviceStatus? = null,

  @Json(name = "playback_state")
  val playbackState: PlaybackState? = null,

  @Json(name = "last_config_version")
  val lastConfigVersion: String? = null,

  @Json(name = "last_error")
  val lastError: String? = null,

  @Json(name = "command_results")
  val commandResults: List<CommandResult>? = null,
)
