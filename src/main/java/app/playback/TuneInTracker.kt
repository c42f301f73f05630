/*
 * Tracks live tune-ins in memory and gates them at 10 seconds before a LiveLastAtCommit is
 * returned. onTuneIn records the start time under a profile, type and id key, replacing any
 * earlier start for that key. heartbeatIfEligible can report the same tune-in again and again.
 * commitIfEligible reports it at most once per tune-in by marking it persisted, and can also drop
 * the entry. All three methods reject non-live content types through require.
 */
package app.playback

import java.util.concurrent.ConcurrentHashMap

object TuneInTracker {

    // ── Tune-in tracking (in-memory, per content_type + profile + id) ───
    data class TuneState(
        val startedAtMs: Long,
        var persisted: Boolean = false,
    )

    val tuneIns = ConcurrentHashMap<String, TuneState>()

    /**
     * Profile first, then the type's wire value, then the id, so the same id is tracked separately
     * per profile and type.
     */
    fun sessionKey(contentType: ContentType, profileId: String, contentId: String) =
        "$profileId|${contentType.wireValue}|$contentId"

    fun onTuneIn(contentType: ContentType, profileId: String, contentId: String) {
        require(contentType.wireValue in ContentTypes.LIVE_TYPES) { "onTuneIn is live/fast only" }
        tuneIns[sessionKey(contentType, profileId, contentId)] = TuneState(System.currentTimeMillis())
    }

    /** Returns a [LiveLastAtCommit] to write once the tune-in has lasted at least 10 seconds. */
    fun heartbeatIfEligible(contentType: ContentType, profileId: String, contentId: String): LiveLastAtCommit? {
        val now = System.currentTimeMillis()
        require(contentType.wireValue in ContentTypes.LIVE_TYPES) { "heartbeatIfEligible is live/fast only" }
        val key = sessionKey(contentType, profileId, contentId)
        val s = tuneIns[key] ?: return null
        // For example, a tune-in started at 1_000 returns null at 9_000 and returns a commit
        // stamped 11_000 at 11_000. The persisted flag is not checked here.
        if (now - s.startedAtMs < 10_000L) return null
        return LiveLastAtCommit(profileId, contentType, contentId, now)
    }

    /** Returns the commit if the gate passed and it was not yet persisted, null otherwise (e.g. quick tap). */
    fun commitIfEligible(
        profileId: String,
        contentType: ContentType,
        contentId: String,
        removeEntry: Boolean,
    ): LiveLastAtCommit? {
        val now = System.currentTimeMillis()
        require(contentType.wireValue in ContentTypes.LIVE_TYPES) { "commitIfEligible is live/fast only" }
        val key = sessionKey(contentType, profileId, contentId)
        val s = tuneIns[key] ?: return null
        if (s.persisted) return null
        // On a quick tap with removeEntry, the entry is dropped, so later calls return null until
        // the next onTuneIn.
        if (now - s.startedAtMs < 10_000L) {
            if (removeEntry) tuneIns.remove(key)
            return null
        }
        // Marking the entry persisted makes any later commit for this tune-in return null, even
        // when the entry is kept.
        s.persisted = true
        if (removeEntry) tuneIns.remove(key)
        return LiveLastAtCommit(profileId, contentType, contentId, now)
    }
}
