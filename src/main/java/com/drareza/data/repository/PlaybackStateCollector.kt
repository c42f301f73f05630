package com.drareza.data.repository

import android.content.Context
import com.drareza.data.model.DeviceStatus
import com.drareza.data.model.PlaybackState

/**
 * Collects and provides playback state information
 */
class PlaybackStateCollector(
    private val deviceInfoCollector: DeviceInfoCollector,
    private val activityTracker: ActivityTracker,
    private val credentialsManager: CredentialsManager,
    private val context: Context
) {
    private var currentPlaybackState: PlaybackState? = null
    private var playbackStartTime: Long? = null
    private var rebufferCount: Int = 0

    /** Record last playback error. Play fields from activityTracker when not provided. */
    fun onPlaybackError(errorCode: String) {
        try {
            // Keeps every earlier field and overwrites only lastErrorCode; the play fields are
            // then refreshed from the tracker.
            val base = currentPlaybackState?.copy(errorCode = errorCode) ?: emptyPlaybackState()
            currentPlaybackState = mergePlayFields(base)
        } catch (e: Exception) {
            // Silently ignore
        }
    }

    /**
     * Collect device status (DeviceStatus table)
     */
    fun collectDeviceStatus(): DeviceStatus? {
        return deviceInfoCollector.collectDeviceStatus()
    }

    /**
     * Collect current playback state (PlaybackState table)
     */
    fun collectPlaybackState(): PlaybackState? {
        return try {
            // Include play fields from activityTracker.
            currentPlaybackState?.let { mergePlayFields(it) } ?: mergePlayFields(emptyPlaybackState())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Called when playback starts
     */
    fun onPlaybackStarted(
        contentType: String,
        contentName: String,
        contentId: String,
        format: String,
        playUrl: String? = null,
        playTemplate: String? = null,
        playSourceKey: String? = null
    ) {
        try {
            // Each start resets the rebuffer count and timestamps, so they cover only the current
            // session.
            playbackStartTime = System.currentTimeMillis()
            rebufferCount = 0
            rebufferTimestamps.clear()
            val wifiInfo = deviceInfoCollector.collectWifiInfo()
            // The as? casts leave the signal fields null when wifi info is missing or a value is
            // not an Int.
            val signalStrengthDbm = wifiInfo?.get("signal_strength_dbm") as? Int
            val signalStrengthBars = wifiInfo?.get("signal_strength_bars") as? Int
            // playbackStarted is in seconds as a Double; for example, 1500 ms becomes 1.5.
            currentPlaybackState = mergePlayFields(
                PlaybackState(
                    isPlaying = true,
                    contentType = contentType,
                    contentName = contentName,
                    contentId = contentId,
                    format = format,
                    startedAt = playbackStartTime?.toDouble()?.div(1000),
                    wifiSignalStrength = signalStrengthDbm,
                    wifiBars = signalStrengthBars
                ),
                resolvedUrl = playUrl,
                template = playTemplate,
                playSourceKey = playSourceKey
            )
        } catch (e: Exception) {
            // Dont let crash app
        }
    }

    /**
     * Called when playback stops
     */
    fun onPlaybackStopped() {
        try {
            // Keeps the last content and rebuffer data and flips only isPlaying. Stays null if
            // playback never started.
            currentPlaybackState = currentPlaybackState?.copy(isPlaying = false)
            playbackStartTime = null
        } catch (e: Exception) {
        }
    }

    private val rebufferTimestamps = mutableListOf<Double>()
    companion object {
        private const val MAX_REBUFFER_TIMESTAMPS = 200
    }

    /**
     * Called when rebuffer occurs (updates rebufferCount and rebufferTimestamps).
     */
    fun onRebuffer() {
        try {
            rebufferCount++
            val nowSeconds = System.currentTimeMillis() / 1000.0
            rebufferTimestamps.add(nowSeconds)
            // Caps the list at 200 by dropping the oldest entry. rebufferCount keeps counting, so
            // the count can exceed the list size.
            if (rebufferTimestamps.size > MAX_REBUFFER_TIMESTAMPS) {
                rebufferTimestamps.removeAt(0)
            }
            currentPlaybackState = mergePlayFields(
                currentPlaybackState?.copy(
                    rebufferCount = rebufferCount,
                    rebufferTimestamps = rebufferTimestamps.toList()
                ) ?: emptyPlaybackState()
            )
        } catch (e: Exception) {
        }
    }

    /** Default state with nothing playing. */
    private fun emptyPlaybackState() = PlaybackState(isPlaying = false)

    /**
     * Explicit arguments win over the tracker's last attempted play snapshot; each null argument
     * falls back to that snapshot's entry.
     */
    private fun mergePlayFields(
        base: PlaybackState,
        resolvedUrl: String? = null,
        template: String? = null,
        playSourceKey: String? = null
    ): PlaybackState {
        val lastPlayDetails = activityTracker.lastAttemptedPlaySnapshot
        val playFields = buildPlayFields(
            credentialsManager,
            resolvedUrl ?: lastPlayDetails["play_url_resolved"],
            template ?: lastPlayDetails["play_template"],
            playSourceKey ?: lastPlayDetails["play_source_key"]
        )
        // Overwrites all eight play fields on every call, setting a field to null when playFields
        // has no entry for it.
        return base.copy(
            playTemplate = playFields["play_template"],
            playUrl = playFields["play_url"],
            playUrlResolved = playFields["play_url_resolved"],
            playSourceKey = playFields["play_source_key"],
            osp1Url = playFields["osp1_url"],
            osp2Url = playFields["osp2_url"],
            osp1Token = playFields["osp1_token"],
            osp2Token = playFields["osp2_token"]
        )
    }

    fun getRebufferCount(): Int = rebufferCount

    /** Total time spent rebuffering in milliseconds. Always 0. */
    fun getRebufferTotalMs(): Long = 0L
}
