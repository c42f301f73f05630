/*
 * Reloads by calling SessionHolder.moveTo with the stored source and 0.
 */
package app.moviedetail

import session.SessionHolder

internal class DelayedStopReloader(private val source: SessionHolder) {
    suspend fun reload() { SessionHolder.moveTo(source, 0) }
}
