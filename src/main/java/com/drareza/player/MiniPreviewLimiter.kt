package com.drareza.player

import android.content.Context
import android.util.Log
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Limits concurrent inline previews to one.
 *
 * Also exposes [stopAndReleaseActivePreview] so callers can stop and release the currently
 * registered preview player.
 *
 * [detachIfStillActive] clears the slot only if the caller still owns it,
 * so teardown cannot erase a newer preview registered elsewhere.
 */
object MiniPreviewLimiter {
    private const val TAG = "MiniPreviewLimiter"
    private const val MAX_CONCURRENT = 1
    /**
     * Counts acquired slots. tryAcquire and release keep it between 0 and MAX_CONCURRENT.
     */
    private val active = AtomicInteger(0)

    // Tracks the currently-active player so it can be stopped and released later.
    data class Active(val streamId: String, val player: IPlayer)
    private val activePreview = AtomicReference<Active?>(null)

    /** Called by a preview after its surface is attached. Replaces any prior entry. */
    fun attachPlayer(streamId: String, player: IPlayer) {
        // Not tied to the counter. A replaced player is neither stopped nor released here.
        activePreview.set(Active(streamId, player))
    }

    /**
     * Clears the slot only if it still holds [player]. Returns false when a newer preview
     * was already registered.
     */
    fun detachIfStillActive(player: IPlayer): Boolean {
        val cur = activePreview.get() ?: return false
        if (cur.player !== player) return false
        while (true) {
            // Succeeds only if the slot still holds this exact snapshot. Retries only while it
            // does, so a newer entry is never cleared.
            if (activePreview.compareAndSet(cur, null)) return true
            if (activePreview.get() !== cur) return false
        }
    }

    /**
     * Detach surface + stop + release the currently-active preview player (if any).
     * Decrements the concurrent counter when a preview was active.
     */
    fun stopAndReleaseActivePreview(reason: String) {
        takeOrStopActivePreview(reason, null)
    }

    /**
     * Atomically takes the active preview slot. If [streamId] matches the stored Active, the player is
     * returned to the caller WITHOUT destroying it. Otherwise stops+releases as usual and returns null.
     */
    fun takeOrStopActivePreview(reason: String, streamId: String?): IPlayer? {
        val cur = activePreview.getAndSet(null) ?: return null
        // The counter drops even when the player is handed over rather than destroyed.
        release() // counter -1 — the slot is free from here
        if (streamId != null && cur.streamId == streamId) {
            // Caller intends to take over this exact stream. Keep it alive; hand it over.
            Log.i(TAG, "stealActivePreview reason=$reason streamId=$streamId")
            return cur.player
        }
        // Teardown failures are logged and swallowed. The slot stays empty either way.
        try {
            cur.player.setVideoSurface(null)
            cur.player.stopImmediately()
            cur.player.release()
            Log.i(TAG, "stopAndReleaseActivePreview reason=$reason had=${cur.streamId} want=$streamId")
        } catch (e: Exception) {
            Log.w(TAG, "stopAndReleaseActivePreview failed: ${e.message}")
        }
        return null
    }

    /** Acquire a preview slot. Returns false if the limit of active previews is already reached.
     *  @param context currently unused. */
    @Suppress("UNUSED_PARAMETER")
    fun tryAcquire(context: Context): Boolean {
        while (true) {
            val c = active.get()
            if (c >= MAX_CONCURRENT) return false
            // Compare-and-set retry, so two callers cannot both take the last slot.
            if (active.compareAndSet(c, c + 1)) return true
        }
    }

    /** Release a preview slot when the player closes. */
    fun release() {
        // Floored at zero, so extra releases cannot push the count negative and admit a second
        // preview.
        active.updateAndGet { maxOf(0, it - 1) }
    }
}
