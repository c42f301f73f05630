/*
 * Holds the version check string read from the JSON key "version_check", and defaults to empty.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdatesConfig(
    @param:Json(name = "version_check") val versionCheck: String = "",
)
