package com.drareza.player

import androidx.media3.common.ForwardingPlayer
import androidx.media3.exoplayer.ExoPlayer

/**
 * Unwraps only one ForwardingPlayer layer; any other type gives null.
 */
fun unwrapExoPlayer(player: Any?): ExoPlayer? = when (player) {
    is ExoPlayer -> player
    is ForwardingPlayer -> player.wrappedPlayer as? ExoPlayer
    else -> null
}
