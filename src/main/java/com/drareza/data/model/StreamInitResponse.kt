/*
 * Models a stream-init reply parsed by Moshi: a required status string plus optional media
 * metadata that may arrive either at the top level or inside a nested stream_init object. Computed
 * properties merge the two sources, and status flags compare status against the companion
 * constants.
 */
package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * JSON keys missing from the reply leave their properties at the null defaults.
 */
@JsonClass(generateAdapter = true)
data class StreamInitResponse(
    @Json(name = "status") val status: String,
    @Json(name = "stream_init") val streamInit: StreamInitDetails? = null,
    @Json(name = "stream_url_hash") val streamUrlHash: String? = null,
    @Json(name = "container") val containerRaw: String? = null,
    @Json(name = "file_size_bytes") val fileSizeBytesRaw: Long? = null,
    @Json(name = "range_supported") val rangeSupportedRaw: Boolean? = null,
    @Json(name = "moov_position") val moovPositionRaw: String? = null,
    @Json(name = "moov_offset_bytes") val moovOffsetBytesRaw: Long? = null,
    @Json(name = "moov_size_bytes") val moovSizeBytesRaw: Long? = null,
    @Json(name = "faststart") val faststartRaw: Boolean? = null,
    @Json(name = "recommended_min_prefetch_bytes") val recommendedMinPrefetchBytesRaw: Long? = null,
    @Json(name = "jug_only_possible") val jugOnlyPossibleRaw: Boolean? = null,
    @Json(name = "reason") val reasonRaw: String? = null
) {
    // Values from the nested stream_init object take precedence over the top-level fields.
    val container: String? get() = streamInit?.container ?: containerRaw
    /**
     * There is no top-level fallback, so this is null whenever stream_init is absent.
     */
    val durationMs: Long? get() = streamInit?.durationMs
    val fileSizeBytes: Long? get() = streamInit?.fileSizeBytes ?: fileSizeBytesRaw
    /**
     * Only a null nested value falls back: a nested false with a top-level true still yields
     * false.
     */
    val rangeSupported: Boolean? get() = streamInit?.rangeSupported ?: rangeSupportedRaw
    val moovPosition: String? get() = streamInit?.moovPosition ?: moovPositionRaw
    val moovOffsetBytes: Long? get() = streamInit?.moovOffsetBytes ?: moovOffsetBytesRaw
    val moovSizeBytes: Long? get() = streamInit?.moovSizeBytes ?: moovSizeBytesRaw
    val faststart: Boolean? get() = streamInit?.faststart ?: faststartRaw
    val recommendedMinPrefetchBytes: Long? get() = streamInit?.recommendedMinPrefetchBytes ?: recommendedMinPrefetchBytesRaw
    val jugOnlyPossible: Boolean? get() = streamInit?.jugOnlyPossible ?: jugOnlyPossibleRaw
    val reason: String? get() = streamInit?.reason ?: reasonRaw
    /**
     * video and audio, like durationMs, come solely from the nested object.
     */
    val video: StreamInitVideo? get() = streamInit?.video
    val audio: StreamInitAudio? get() = streamInit?.audio

    /**
     * The comparisons are exact and case-sensitive, so an unrecognised status leaves isReady,
     * isProbing and isFailed all false.
     */
    val isReady: Boolean get() = status == STATUS_READY
    val isProbing: Boolean get() = status == STATUS_PROBING
    val isFailed: Boolean get() = status == STATUS_FAILED
    /**
     * A null jugOnlyPossible counts as false here, as does any status other than ready.
     */
    val canUseJugOnly: Boolean get() = isReady && jugOnlyPossible == true

    companion object {
        const val STATUS_READY = "ready"
        const val STATUS_PROBING = "probing"
        const val STATUS_FAILED = "failed"
        const val MOOV_START = "start"
        const val MOOV_END = "end"
        const val MOOV_UNKNOWN = "unknown"
    }
}
