package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Logcat Entry Model
 *
 * Data class for Android Logcat entries.
 */
@JsonClass(generateAdapter = true)
data class LogcatEntry(
    @Json(name = "level") val level: String,
    @Json(name = "tag") val tag: String? = null,
    @Json(name = "message") val message: String,
    @Json(name = "timestamp") val timestamp: Double,
    @Json(name = "pid") val pid: Int? = null,
    @Json(name = "tid") val tid: Int? = null
)
