/*
 * Holds an immutable table mapping each remote key to a RemoteAction, plus the seek step and
 * double-tap window, with every field defaulted so a bare constructor gives the whole default
 * mapping.
 */
package com.drareza.player.config

/**
 * Defaults: play/pause keys and centre toggle playback, left and rewind seek back, right and
 * fast-forward seek forward 10000 ms, up/down show controls, back exits, channel keys pass
 * through, and doubleTapWindowMs is 0.
 */
data class RemoteConfig(
    val playPause: RemoteAction = RemoteAction.PLAY_PAUSE,
    val mediaPlay: RemoteAction = RemoteAction.PLAY_PAUSE,
    val mediaPause: RemoteAction = RemoteAction.PLAY_PAUSE,
    val dpadLeft: RemoteAction = RemoteAction.SEEK_BACKWARD,
    val dpadRight: RemoteAction = RemoteAction.SEEK_FORWARD,
    val dpadUp: RemoteAction = RemoteAction.SHOW_CONTROLS,
    val dpadDown: RemoteAction = RemoteAction.SHOW_CONTROLS,
    val dpadCenter: RemoteAction = RemoteAction.PLAY_PAUSE,
    val mediaRewind: RemoteAction = RemoteAction.SEEK_BACKWARD,
    val mediaFastForward: RemoteAction = RemoteAction.SEEK_FORWARD,
    val back: RemoteAction = RemoteAction.EXIT_PLAYER,
    val channelUp: RemoteAction = RemoteAction.PASS_THROUGH,
    val channelDown: RemoteAction = RemoteAction.PASS_THROUGH,
    val seekIncrementMs: Long = 10000L,
    val doubleTapWindowMs: Long = 0L,
)
