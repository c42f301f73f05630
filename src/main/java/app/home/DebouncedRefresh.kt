package app.home

import app.focus.FocusTarget
import kotlinx.coroutines.delay
import session.SessionHolder

/**
 * After a short delay, requests focus on [onActive] while the holder's pending count is positive,
 * otherwise on [onAlternate] or [onFallback] depending on [useAlternate].
 */
class DebouncedRefresh(
    private val playerHolder: SessionHolder,
    private val onActive: FocusTarget,
    private val useAlternate: Boolean,
    private val onAlternate: FocusTarget,
    private val onFallback: FocusTarget
) {
    suspend fun run() {
        // The pending count is read only after the delay, so it reflects the state 150 ms later.
        delay(150)
        try {
            val debouncedPendingMutations: Int = playerHolder.playback.pendingCount()
            // A zero or negative count falls through to the alternate or fallback target.
            // Exceptions from the count or from the focus requests are ignored.
            if (debouncedPendingMutations > 0) {
                onActive.requestFocus()
            } else {
                val first = if (useAlternate) onAlternate else onFallback
                first.requestFocus()
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
