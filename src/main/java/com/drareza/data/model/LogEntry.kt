package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Log Entry Model
 *
 * Data class for log entries.
 */
@JsonClass(generateAdapter = true)
data class LogEntry(
    @Json(name = "level") val level: String,
    @Json(name = "tag") val tag: String? = null,
    @Json(name = "message") val message: String,
    @Json(name = "timestamp") val timestamp: Double,
    @Json(name = "thread") val thread: String? = null,
    @Json(name = "stack_trace") val stackTrace: String? = null
)
