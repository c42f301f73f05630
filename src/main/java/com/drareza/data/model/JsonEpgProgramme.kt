package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * JSON-format EPG programme.
 */
@JsonClass(generateAdapter = true)
data class JsonEpgProgramme(
    @Json(name = "start")       val start: String,
    @Json(name = "stop")        val stop: String,
    @Json(name = "start_epoch") val startEpoch: Long,
    @Json(name = "stop_epoch")  val stopEpoch: Long,
    @Json(name = "title")       val title: String,
    @Json(name = "desc")        val desc: String? = null,
    @Json(name = "is_new")      val isNew: Boolean = false,
)
