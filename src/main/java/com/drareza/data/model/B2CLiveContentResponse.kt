/*
 * Page of live channels: content is required, while pagination and cache metadata are optional and
 * default to null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class B2CLiveContentResponse(
    @Json(name = "content") val content: List<LiveChannel>,
    @Json(name = "pagination") val pagination: B2CPagination? = null,
    @Json(name = "cache") val cache: B2CCache? = null
)
