/*
 * Holds one base string read from the base key, empty when absent.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfilesApiConfig(
    @Json(name = "base") val base: String = ""
)
