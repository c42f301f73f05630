/*
 * Keeps a single playback session in a private SharedPreferences file, with an in-memory copy in
 * front of it. loadSession fills the copy from prefs on first use, and saveSession and
 * updatePosition write it back, with updatePosition throttled. The dirty flag marks a session
 * still in progress. onProcessDeath raises processDeathDetected when a dirty session is found,
 * while clear and clearStale wipe the memory copy, the flag and the prefs. Every method starts
 * from loadSession's cached copy, so once a copy is cached, later changes made directly to the
 * same prefs file are not read back.
 */
package app.playback

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class ActivePlaybackStore(context: Context) {

    private val prefs =
        context.applicationContext.getSharedPreferences("drareza_active_playback", Context.MODE_PRIVATE)

    /** In-memory mirror of the session stored in prefs. */
    @Volatile
    var session: ActivePlaybackSession? = null
        private set

    /** Set when a dirty session is found, indicating the playback process died. */
    @Volatile
    var processDeathDetected: Boolean = false
        private set

    /** Updates the position of a dirty session; writes to prefs at most every 5 seconds. */
    fun updatePosition(positionMs: Long) {
        // No stored session, or a session that is not dirty, leaves everything untouched.
        val current = loadSession() ?: return
        if (!current.dirty) return
        val now = System.currentTimeMillis()
        if (now - current.updatedAtMs < 5000L) {
            // Within the 5 second window only the memory copy moves, and updatedAtMs keeps the
            // last write time. For example, with updatedAtMs at 10_000, a call at 13_000 stays in
            // memory, while a call at 15_000 saves and resets updatedAtMs to 15_000. A process
            // death can therefore lose up to about 5 seconds of position.
            session = current.copy(startPositionMs = positionMs.coerceAtLeast(0L))
        } else {
            saveSession(
                current.copy(
                    startPositionMs = positionMs.coerceAtLeast(0L),
                    updatedAtMs = now,
                ),
            )
        }
    }

    /**
     * Drops a dirty session after logging its age since the last write; a session that is not
     * dirty is kept.
     */
    fun clearStale() {
        val current = loadSession() ?: return
        if (!current.dirty) return
        val ageMs = System.currentTimeMillis() - current.updatedAtMs
        Log.w(
            "ActivePlaybackSession",
            "Clearing stale dirty ActivePlaybackSession id=${current.streamId} ageMs=$ageMs",
        )
        session = null
        processDeathDetected = false
        prefs.edit().clear().apply()
        Log.i("ActivePlaybackSession", "ActivePlaybackSession cleared (clean exit)")
    }

    /** Clean exit of the player: the session is dropped from memory and its prefs file emptied. */
    fun clear() {
        session = null
        processDeathDetected = false
        // Every key is removed, so the next loadSession finds no stream_id and returns null.
        prefs.edit().clear().apply()
    }

    /**
     * Only raises the flag when the stored session is dirty. The session itself stays in memory
     * and prefs.
     */
    fun onProcessDeath() {
        val current = loadSession() ?: return
        if (!current.dirty) return
        processDeathDetected = true
        Log.e(
            "ActivePlaybackSession",
            "PROCESS_DEATH_DETECTED streamType=${current.streamType} streamId=${current.streamId} posMs=${current.startPositionMs} ageMs=${System.currentTimeMillis() - current.updatedAtMs}",
        )
    }

    fun loadSession(): ActivePlaybackSession? {
        // A cached copy always wins, so prefs are read only while the cache is null.
        session?.let { return it }
        if (!prefs.contains("stream_id")) return null
        // A missing or blank stream id or stream type yields null and leaves the cache empty, so
        // the next call reads prefs again.
        val streamId = prefs.getString("stream_id", null)?.takeIf { it.isNotBlank() } ?: return null
        val streamType = prefs.getString("stream_type", null)?.takeIf { it.isNotBlank() } ?: return null
        // Season and episode are stored as -1 when absent and mapped back to null here. A negative
        // stored position is clamped to 0.
        val loaded =
            ActivePlaybackSession(
                streamType = streamType,
                streamId = streamId,
                streamName = prefs.getString("stream_name", "").orEmpty(),
                seriesId = prefs.getString("series_id", null),
                streamIcon = prefs.getString("stream_icon", null),
                extension = prefs.getString("extension", null),
                tmdbId = prefs.getString("tmdb_id", null),
                seasonNumber = prefs.getInt("season", -1).takeIf { it >= 0 },
                episodeNumber = prefs.getInt("episode", -1).takeIf { it >= 0 },
                startPositionMs = prefs.getLong("pos_ms", 0L).coerceAtLeast(0L),
                updatedAtMs = prefs.getLong("updated_at", 0L),
                dirty = prefs.getBoolean("dirty", false),
            )
        session = loaded
        return loaded
    }

    fun saveSession(next: ActivePlaybackSession) {
        // The memory copy is set before the write is queued. apply() writes asynchronously, and a
        // null string value removes that key, so it reads back as null.
        session = next
        prefs.edit()
            .putString("stream_type", next.streamType)
            .putString("stream_id", next.streamId)
            .putString("stream_name", next.streamName)
            .putString("series_id", next.seriesId)
            .putString("stream_icon", next.streamIcon)
            .putString("extension", next.extension)
            .putString("tmdb_id", next.tmdbId)
            .putInt("season", next.seasonNumber ?: -1)
            .putInt("episode", next.episodeNumber ?: -1)
            .putLong("pos_ms", next.startPositionMs)
            .putLong("updated_at", next.updatedAtMs)
            .putBoolean("dirty", next.dirty)
            .apply()
    }
}
