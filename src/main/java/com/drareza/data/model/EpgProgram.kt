package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Одна программа ТВ-EPG.
 */
@JsonClass(generateAdapter = true)
data class EpgProgram(
    @Json(name = "start")       val start:       Long,
    @Json(name = "stop")        val stop:        Long,
    @Json(name = "title")       val title:       String,
    @Json(name = "description") val description: String? = null,
) {
    /** True если программа идёт прямо сейчас. */
    fun isCurrentlyAiring(now: Long = System.currentTimeMillis() / 1000): Boolean =
        now in start..stop
}
