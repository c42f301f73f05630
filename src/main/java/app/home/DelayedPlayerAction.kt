package app.home

import holderutil.shiftBy
import session.SessionHolder

/** Shifts the holder back by its current offset; failures are ignored. */
class DelayedPlayerAction(private val playerHolder: SessionHolder) {
    suspend fun run() {
        try {
            // The shift is the negated pending count, so 3 pending shifts by -3. Any exception is
            // swallowed.
            shiftBy(playerHolder, 0 - playerHolder.offset.pendingCount())
        } catch (e: Exception) {
            // ignore
        }
    }
}
