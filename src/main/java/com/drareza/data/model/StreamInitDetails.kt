/*
 * Describes a media stream's container, size, duration, moov position and prefetch hints as read
 * from JSON, with nested StreamInitVideo and StreamInitAudio objects.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable with a null default, so a key missing from the JSON leaves that
 * property null instead of failing the parse.
 */
@JsonClass(generateAdapter = true)
data class StreamInitDetails(
    @Json(name = "container")
    val container: String? = null,
    @Json(name = "file_size_bytes")
    val fileSizeBytes: Long? = null,
    @Json(name = "duration_ms")
    val durationMs: Long? = null,
    @Json(name = "range_supported")
    val rangeSupported: Boolean? = null,
    @Json(name = "moov_position")
    val moovPosition: String? = null,
    @Json(name = "moov_offset_bytes")
    val moovOffsetBytes: Long? = null,
    @Json(name = "moov_size_bytes")
    val moovSizeBytes: Long? = null,
    @Json(name = "faststart")
    val faststart: Boolean? = null,
    @Json(name = "recommended_min_prefetch_bytes")
    val recommendedMinPrefetchBytes: Long? = null,
    @Json(name = "jug_only_possible")
    val jugOnlyPossible: Boolean? = null,
    @Json(name = "reason")
    val reason: String? = null,
    @Json(name = "video")
    val video: StreamInitVideo? = null,
    @Json(name = "audio")
    val audio: StreamInitAudio? = null,
)
