package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An absent "from" key becomes "DrareZa", and the type also allows null.
 */
@JsonClass(generateAdapter = true)
data class ApiMessage(
    @Json(name = "id") val id: String,
    @Json(name = "from") val from: String? = "DrareZa",
    @Json(name = "subject") val subject: String,
    @Json(name = "body") val body: String
)
