package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Top-level wrapper model for the paginated VOD content response.
 *
 * NOTES: 'content' field is a List<VodMovie>, allowing the adapter to handle
 * item-by-item parsing while providing a typed list to the caller.
 */
@JsonClass(generateAdapter = true)
data class B2CVodContentResponse(
    @Json(name = "pagination") val pagination: B2CPagination? = null,
    @Json(name = "content") val content: List<VodMovie>? = null,
    @Json(name = "cache") val cache: B2CCache? = null
)
