/*
 * Holds a person read from JSON. id and name are required, while confidence and knownFor default
 * to null.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchApiPerson(
    @Json(name = "id")
    val id: Int,
    @Json(name = "name")
    val name: String,
    @Json(name = "confidence")
    val confidence: Double? = null,
    @Json(name = "known_for")
    val knownFor: String? = null,
)
