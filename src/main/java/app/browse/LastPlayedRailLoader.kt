/*
 * Turns a continue-watching entry into a list position and passes it to t.z_2.j, unless a visible
 * item already has that position. A null entry or a key that matches no rail does nothing.
 */
package app.browse

import app.navigation2.NavLambda
import kotlin.coroutines.coroutineContext

class LastPlayedRailLoader(
    private val entry: ContinueWatchingItem?,
    private val pendingItems: List<*>,
    private val rails: List<RailItem>,
    private val store: t.z_2,
) {

    suspend fun load() {
        val selectedEntry = entry
        if (selectedEntry == null) {
            return
        }
        val keyBase = selectedEntry.key
        // Example: with rails a, b and c, the key "rail:b" and pending items present, the position
        // is 1 + 2 = 3.
        val baseIndex = if (keyBase != "last_played") {
            val railIndex = rails.indexOfFirst { rail ->
                "rail:${rail.id}" == keyBase
            }
            // Rail positions are offset by two when pending items are present
            if (railIndex >= 0) railIndex + (if (pendingItems.isEmpty()) 0 else 2) else -1
        } else if (pendingItems.isEmpty()) {
            -1
        } else {
            1
        }
        if (baseIndex < 0) {
            return
        }
        K.d_2.L(coroutineContext).x(NavLambda(16))
        val visibleItems = store.h().j as Collection<*>
        // Checking the visible items first means t.z_2.j is never called for a position that is
        // already shown.
        if (visibleItems.any { (it as t.q).a == baseIndex }) {
            return
        }
        t.z_2.j(store, baseIndex)
    }
}
