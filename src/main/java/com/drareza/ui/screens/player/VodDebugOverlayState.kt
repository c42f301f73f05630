package com.drareza.ui.screens.player

/**
 * Everything the VOD debug overlay shows, pre-formatted, so the composable only renders it.
 */
internal data class VodDebugOverlayState(
    val title: String,
    val tmdbId: String?,
    val playSourceKey: String?,
    val extension: String?,
    val engine: String?,
    val posClock: String,
    val durClock: String,
    val posSec: Long,
    val durSec: Long,
    val isPlaying: Boolean,
    /** Current player playback speed. */
    val playbackSpeed: Float,
    val droppedFrames: Long,
    val ramAheadSec: Float,
    val ramFloorSec: Int,
    val ramCeilSec: Int,
    /** Number of rebuffering stalls this session. */
    val rebufferCount: Int,
    /** Total time spent stalled this session, in ms. */
    val rebufferStallMs: Long,
    /** Error code of the last player error, or null if none. */
    val lastErrorCode: Int?,
    /** Name of the last player error's code. */
    val lastErrorName: String?,
    /** Playhead position (ms) when the last error fired, or null. */
    val lastErrorPosMs: Long?,
    /** Current error-recovery attempt. */
    val recoveryAttempt: Int,
    /** Maximum number of recovery attempts. */
    val recoveryMax: Int,
    /** VOD play URL. */
    val playUrl: String?,
    /** false = compact overlay; true = expanded panel. */
    val fullMode: Boolean,
    /** Whether the play URL row is expanded instead of collapsed to one line. */
    val urlExpanded: Boolean,
)
