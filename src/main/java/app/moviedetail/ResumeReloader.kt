/*
 * Reloading is a single request(null) call on the wrapped state source.
 */
package app.moviedetail

import state.StateSource

internal class ResumeReloader(private val source: StateSource) {
    suspend fun reload() { source.request(null) }
}
