/*
 * Wraps a Player and clamps seek targets on live items so they stay at least holdbackMs behind the
 * reported duration; all other calls forward unchanged. unwrapExoPlayer extracts an ExoPlayer from
 * a bare instance or from one ForwardingPlayer layer.
 */
package com.drareza.player

import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Caps seeks on live items to at most (duration - holdbackMs).
 *
 * Non-live items: raw seeks pass through unchanged.
 */
class LiveEdgeCappedPlayer(
    player: Player,
    private val holdbackMs: Long = 45_000L,
) : ForwardingPlayer(player) {

    /**
     * With duration 120000 and holdback 45000, a seek to 100000 becomes 75000; durations under the
     * holdback cap to 0, and unknown durations pass through.
     */
    private fun cap(positionMs: Long): Long {
        if (!isCurrentMediaItemLive) return positionMs
        val durationMs = duration
        if (durationMs == C.TIME_UNSET) return positionMs
        return positionMs.coerceAtMost(maxOf(durationMs - holdbackMs, 0L))
    }

    override fun seekTo(positionMs: Long) {
        super.seekTo(cap(positionMs))
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        // Other items pass through because duration describes only the current item.
        val target = if (mediaItemIndex == currentMediaItemIndex) cap(positionMs) else positionMs
        super.seekTo(mediaItemIndex, target)
    }

    override fun seekForward() {
        // Computed here rather than delegated so the forward jump is also capped.
        val target = currentPosition + seekForwardIncrement
        super.seekTo(cap(target))
    }

    override fun seekToDefaultPosition() {
        super.seekToDefaultPosition()
    }
}

fun unwrapExoPlayer(player: Any?): ExoPlayer? = when (player) {
    is ExoPlayer -> player
    is ForwardingPlayer -> player.wrappedPlayer as? ExoPlayer
    else -> null
}
