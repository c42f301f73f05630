/*
 * Pairs an optional updated_at string with an optional list of LwItem; both are null when their
 * keys are absent.
 */
package com.drareza.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LwResponse(
    @Json(name = "updated_at") val updatedAt: String? = null,
    @Json(name = "items")      val items: List<LwItem>? = null
)
