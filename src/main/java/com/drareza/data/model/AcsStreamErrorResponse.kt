/*
 * Holds the reply to a stream error report: a required success flag plus optional counts,
 * suppression details and a message, each null when its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcsStreamErrorResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "received") val received: Int? = null,
    @Json(name = "stored") val stored: Int? = null,
    @Json(name = "suppressed") val suppressed: Boolean? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "suppress_seconds") val suppressSeconds: Int? = null,
    @Json(name = "suppress_until") val suppressUntil: String? = null
)
