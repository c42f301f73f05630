/*
 * Holds one channel entry decoded from JSON and converts it into a LiveChannel. Only name and
 * stream_id lack defaults, so they are the only keys that must be present. Properties without a
 * Json annotation use their Kotlin names as keys.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RailsChannel(
    @Json(name = "name")
    val name: String,
    @Json(name = "stream_id")
    val streamId: String,
    @Json(name = "is_adult")
    val isAdult: Int = 0,
    @Json(name = "ch_num")
    val chNum: Int? = null,
    val playUrlTemplate: String? = null,
    val playUrlTemplates: List<String> = emptyList(),
    val playSourceKeys: List<String> = emptyList(),
    val logoUrl: String? = null,
    val epgUrl: String? = null,
    val isLive: Boolean = false,
    val rawIsLiveLog: String = "absent",
    val duration: String? = null,
    val durationSecs: Int? = null
) {
    /**
     * Renames chNum to num and logoUrl to streamIcon. Blank logo or EPG URLs, such as an empty
     * string or spaces only, become null. categoryId comes from the caller, not from the JSON.
     */
    fun toLiveChannel(categoryId: String? = null): LiveChannel = LiveChannel(
        num = chNum,
        name = name,
        streamId = streamId,
        isAdult = isAdult,
        playUrlTemplates = playUrlTemplates,
        playSourceKeys = playSourceKeys,
        streamIcon = logoUrl?.takeIf { v -> !v.isBlank() },
        epgUrl = epgUrl?.takeIf { v -> !v.isBlank() },
        isLive = isLive,
        rawIsLiveLog = rawIsLiveLog,
        duration = duration,
        durationSecs = durationSecs,
        categoryId = categoryId,
    )
}
