/*
 * Decides, after a process death, whether a saved playback session should resume on the current
 * navigation target, and copies such a session into a player Intent. resolveRecovery reads the
 * store's process-death flag and saved session, keeps only a fresh dirty session with a stream id,
 * and then rejects live targets and any mismatched target. Each rejection of a recoverable or
 * dirty session calls clearStale on the store.
 */
package app.navigation2

import android.content.Intent
import android.util.Log
import app.playback.ActivePlaybackSession
import app.playback.ActivePlaybackStore

/**
 * Process-death recovery: decides whether a playback session saved before process death is recovered.
 */
object PlaybackRecovery {

    /**
     * Compared against the lowercased navType, so "LIVE" or "Live" also counts as live.
     */
    private val liveStreamTypes = setOf("live", "247")

    /** Copies the session's fields into the player [Intent]. */
    fun putSessionExtras(intent: Intent, session: ActivePlaybackSession) {
        intent.putExtra("streamType", session.streamType)
        intent.putExtra("streamId", session.streamId)
        intent.putExtra("streamName", session.streamName)
        session.seriesId?.let { intent.putExtra("seriesId", it) }
        session.streamIcon?.let { intent.putExtra("streamIcon", it) }
        session.extension?.let { intent.putExtra("extension", it) }
        session.tmdbId?.let { intent.putExtra("tmdbId", it) }
        session.seasonNumber?.let { intent.putExtra("seasonNumber", it) }
        session.episodeNumber?.let { intent.putExtra("episodeNumber", it) }
        // A negative saved position is sent as 0.
        intent.putExtra("startPosition", session.startPositionMs.coerceAtLeast(0L))
        // Drops any streamUrl extra already on the intent, leaving the ids above to identify the
        // stream.
        intent.removeExtra("streamUrl")
    }

    /**
     * Returns an empty Decision unless the store flags a process death and the navigation target
     * names the same type and id as a recoverable saved session.
     */
    fun resolveRecovery(
        store: ActivePlaybackStore,
        navType: String?,
        navId: String?,
    ): Decision {
        if (!store.processDeathDetected) return Decision()
        val session = store.loadSession()
        val now = System.currentTimeMillis()
        val s = if (store.processDeathDetected) store.loadSession() else null
        // A dirty session is only recoverable for 5 minutes and with a stream id.
        val hasRecoverable =
            if (s == null || !s.dirty ||
                now - s.updatedAtMs > 5 * 60_000L ||
                s.streamId.isBlank()
            ) {
                // Example: saved 6 minutes ago gives 360000 ms, which is over 300000, so the
                // session is not recoverable.
                null
            } else {
                s
            }

        // Only a dirty session that failed the checks is cleared; a clean session leaves the store
        // untouched.
        if (session != null && session.dirty && hasRecoverable == null) {
            store.clearStale()
            Log.e(
                "ActivePlaybackRecovery",
                "PROCESS_DEATH_STALE id=${session.streamId} — clear dirty, continue play navType=$navType navId=$navId",
            )
            return Decision()
        }
        if (hasRecoverable == null) return Decision()

        val normalizedNavType = navType?.lowercase()
        if (normalizedNavType in liveStreamTypes) {
            Log.w(
                "ActivePlaybackRecovery",
                "PROCESS_DEATH_SKIP_LIVE navType=$navType navId=$navId savedId=${hasRecoverable.streamId} savedType=${hasRecoverable.streamType} — fresh resolve required",
            )
            store.clearStale()
            return Decision()
        }

        // Type matches case-insensitively but the id must be exact: a saved "movie"/"42" matches
        // navType "MOVIE" with navId "42".
        val navKeyMatches =
            !navType.isNullOrBlank() &&
                !navId.isNullOrBlank() &&
                hasRecoverable.streamType.equals(navType, ignoreCase = true) &&
                hasRecoverable.streamId == navId
        if (navKeyMatches) {
            Log.e(
                "ActivePlaybackRecovery",
                "PROCESS_DEATH_RECOVER id=${hasRecoverable.streamId} sameNav posMs=${hasRecoverable.startPositionMs}",
            )
            return Decision(
                session = hasRecoverable,
                recoveringFromDeath = true,
            )
        }
        Log.w(
            "ActivePlaybackRecovery",
            "PROCESS_DEATH_SKIP_MISMATCH navType=$navType navId=$navId savedId=${hasRecoverable.streamId} savedType=${hasRecoverable.streamType} — not recovering",
        )
        // A mismatched target also discards the saved session, so a later call will not recover
        // it.
        store.clearStale()
        return Decision()
    }
}
