/*
 * Scrolls the list to the focused rail's index and sets the busy flag afterwards. It skips when
 * the busy flag is already set, when there is no target or no rails, or when the category is
 * unknown.
 */
package app.series

import androidx.compose.runtime.MutableState
import app.navigation2.GridFocusTarget
import kotlinx.coroutines.delay
import lazylist.z_2

class RailScrollJob(
    private val rail: GridFocusTarget?,
    private val busyFlow: MutableState<Boolean>,
    private val railsFlow: MutableState<List<CategoryRail>>,
    private val scroller: z_2,
) {
    suspend fun run() {
        if (busyFlow.value) return
        val target = rail ?: return
        if (railsFlow.value.isEmpty()) return

        // Rails are matched by categoryId, so if two rails share one, the first wins.
        val railIndex = railsFlow.value.indexOfFirst { it.categoryId == target.categoryId }
        if (railIndex < 0) return

        delay(120)

        // A failed scroll is ignored so the flag below is still set
        runCatching { scroller.f(railIndex, 0) }

        delay(80)
        busyFlow.value = true
    }
}
