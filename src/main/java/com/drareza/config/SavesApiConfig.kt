/*
 * Holds one string read from and written to the JSON key "base".
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavesApiConfig(
    @Json(name = "base") val base: String = ""
)
