/*
 * Holds four strings read from the short JSON keys t, u, v and w. Only the value at v may be null;
 * the others default to empty.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RalraVikEventsPublishMeta(
    @Json(name = "t") val name: String = "",
    @Json(name = "u") val sportLine1: String = "",
    @Json(name = "v") val sportLine2: String? = null,
    @Json(name = "w") val broadcastChannelBrand: String = ""
)
