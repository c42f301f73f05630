/*
 * Adapts a two-argument callback of id and reason into a call to the player's
 * onLiveSessionRestart.
 */
package com.drareza.player.engines

internal class ProgressiveTsPlayerLiveSession1(private val receiver: ProgressiveTsPlayer) : Function2<Long, String, Unit> {
    override fun invoke(id: Long, reason: String) {
        receiver.onLiveSessionRestart(id, reason)
    }
}
