/*
 * Keeps at most one prepared player per process so a later caller can reuse it for the same
 * stream. offer replaces the held session, first detaching, stopping and releasing any previous
 * player; clear does the same cleanup and empties the slot. takeIfMatches returns the session only
 * for a matching stream id and empties the slot, so releasing that player becomes the caller's
 * job.
 */
package com.drareza.player

import android.util.Log

/**
 * In-memory handoff of one prepared player for a stream, held until it is taken or replaced.
 */
object LivePlayHandoff {
    private const val TAG = "LivePlayHandoff"

    data class Session(
        val streamId: String,
        val catalogTemplate: String?,
        val isLive: Boolean,
        val rawIsLiveLog: String,
        val player: IPlayer,
    )

    @Volatile
    private var session: Session? = null

    fun offer(
        streamId: String,
        catalogTemplate: String?,
        isLive: Boolean,
        rawIsLiveLog: String,
        player: IPlayer,
    ) {
        session?.let {
            try {
                it.player.setVideoSurface(null)
                it.player.stopImmediately()
                it.player.release()
            } catch (e: Exception) {
                Log.w(TAG, "Replaced handoff: failed to release previous player", e)
            }
        }
        session = Session(streamId, catalogTemplate, isLive, rawIsLiveLog, player)
        Log.i(TAG, "offer streamId=$streamId isLive=$isLive template=${catalogTemplate != null}")
    }

    fun clear() {
        session?.let {
            try {
                it.player.setVideoSurface(null)
                it.player.stopImmediately()
                it.player.release()
            } catch (_: Exception) {
                // Best-effort cleanup.
            }
        }
        session = null
    }

    /**
     * On a mismatch the held session and its player stay in place, still waiting.
     */
    fun takeIfMatches(streamId: String): Session? {
        val current = session ?: return null
        if (current.streamId != streamId) return null
        session = null
        Log.i(TAG, "take streamId=$streamId")
        return current
    }
}
