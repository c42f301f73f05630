/*
 * Error payload; errors is optional and becomes null when its key is absent.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CAuthErrorResponse(
    @Json(name = "errors") val errors: B2CErrors? = null
)
