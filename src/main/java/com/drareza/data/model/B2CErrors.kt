/*
 * Error body whose message and status_code are both null when absent from the JSON.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CErrors(
    @Json(name = "message") val message: String? = null,
    @Json(name = "status_code") val statusCode: Int? = null
)
