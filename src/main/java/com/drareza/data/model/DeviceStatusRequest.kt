/*
 * Holds the JSON body of a device status report, in which the app, device model, Android version
 * and local time fields sit together with optional tokens. Moshi writes each Kotlin property under
 * the snake_case key given in its @Json annotation, and generateAdapter = true has Moshi's codegen
 * build the adapter at compile time.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The fifteen properties without defaults must be given by every caller, and the generated adapter
 * throws JsonDataException if decoding finds one missing. The optional properties take their
 * defaults instead, so macAddress becomes an empty string rather than null.
 */
@JsonClass(generateAdapter = true)
data class DeviceStatusRequest(
    @Json(name = "app_secret")           val appSecret           : String,
    @Json(name = "device_key")           val deviceKey           : String,
    @Json(name = "device_drm_id")        val deviceDrmId         : String,
    @Json(name = "app_status")           val appStatus           : String,
    @Json(name = "app_version")          val appVersion          : String,
    @Json(name = "device_type")          val deviceType          : String,
    @Json(name = "device_model")         val deviceModel         : String,
    @Json(name = "device_manufacturer")  val deviceManufacturer  : String,
    @Json(name = "device_brand")         val deviceBrand         : String,
    @Json(name = "device_device")        val deviceDevice        : String,
    @Json(name = "android_version")      val androidVersion      : String,
    @Json(name = "android_sdk")          val androidSdk          : Int,
    @Json(name = "utc")                  val utc                 : String,
    @Json(name = "local_time")           val localTime           : String,
    @Json(name = "time_zone")            val timeZone            : String,
    @Json(name = "access_token")         val accessToken         : String?  = null,
    @Json(name = "mac_address")          val macAddress          : String   = "",
    @Json(name = "device_display_name")  val deviceDisplayName   : String?  = null,
    @Json(name = "a1")                   val a1                  : String?  = null,
    @Json(name = "r1")                   val r1                  : String?  = null,
    @Json(name = "on_screen")            val onScreen            : String?  = null,
    @Json(name = "acs_token")            val acsToken            : String?  = null
)
