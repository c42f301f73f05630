package com.drareza.player

import android.view.Surface

/**
 * Backend-neutral playback contract. Optional features have default bodies, so an implementation
 * overrides only what it supports.
 */
interface IPlayer {
    fun prepare(url: String, playWhenReady: Boolean = true)
    fun play()
    fun pause()
    fun stop()
    fun release()

    /** Stops playback right away. Default falls back to stop(). */
    fun stopImmediately() {
        // Implementations without a faster teardown path get ordinary stop() behaviour.
        stop()
    }

    fun seekTo(positionMs: Long)
    fun setVolume(volume: Float)
    fun setPlaybackSpeed(speed: Float)
    
    fun setSubtitleTrack(index: Int)
    fun toggleSubtitles()
    val isSubtitleEnabled: Boolean
    val subtitleTracks: List<SubtitleTrackInfo>
    
    fun setAudioTrack(trackId: Int)
    fun cycleAudioTrack(): String?
    fun hasMultipleAudioTracks(): Boolean
    val audioTracks: List<AudioTrackInfo>
    val selectedAudioTrackName: String?
    
    fun hasSubtitles(): Boolean
    
    /** Attach the video surface. Pass null to detach. */
    fun setVideoSurface(surface: Surface?)
    
    fun setVideoSurfaceSize(width: Int, height: Int)
    
    fun addListener(listener: IPlayerListener)
    fun removeListener(listener: IPlayerListener)
    
    val bufferedPosition: Long
    val duration: Long
    val currentPosition: Long
    val playbackState: Int
    val isPlaying: Boolean
    val isReady: Boolean
    /** Last playback error, if any. */
    val playbackError: Exception?

    fun getPlayerType(): PlayerType

    /**
     * Start position for a VOD session. Default is a no-op.
     */
    fun setVodSessionStartPosition(positionMs: Long) { }

    /**
     * Scrubbing mode. Default is a no-op.
     */
    fun setScrubbingMode(enabled: Boolean) { }

    /**
     * Default is a no-op.
     */
    fun setPlayWhenReady(playWhenReady: Boolean) { }

    /**
     * Apply catalogue-channel profile. Default is a no-op.
     */
    fun set247CatalogueChannel(enabled: Boolean) { }

    /**
     * Prefer MPEGTS over HLS for 24/7 streams. Default is a no-op.
     */
    fun setPrefer247Ts(enabled: Boolean) { }

    /**
     * Current live offset in ms. Default returns 0.
     */
    fun currentLiveOffsetMs(): Long = 0L

    /**
     * Snapshot of player cache/read stats. Default returns zeros.
     */
    fun getCacheInfo(): CacheInfo? = CacheInfo(0.0, 0L)

    /**
     * True when the output pipeline is active.
     * Default falls back to isPlaying.
     */
    fun hasActiveAudioOutput(): Boolean = isPlaying

    /**
     * Jump to live edge (buffered position). Default uses seekTo.
     */
    fun seekToLiveEdge() {
        // Treats the buffered position as the live edge, so the jump lands only as far as data has
        // already loaded.
        seekTo(bufferedPosition)
    }

    /**
     * Seek used while scrubbing.
     * Default uses seekTo.
     */
    fun scrubSeekTo(positionMs: Long) {
        // Without an override, scrubbing seeks behave exactly like normal seeks.
        seekTo(positionMs)
    }

    /**
     * Access the underlying implementation-specific engine.
     */
    fun getUnderlyingPlayer(): Any?
}
