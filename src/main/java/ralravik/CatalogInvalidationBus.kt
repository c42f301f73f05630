package ralravik

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Broadcasts which catalog families changed on the server after a catalog sync refreshed their
 * files, so screens and the repository drop their parsed copies. One application-wide instance.
 */
class CatalogInvalidationBus {
    private val _events = MutableSharedFlow<Set<CatalogFamily>>(extraBufferCapacity = 16)

    /** Each emission is the set of families refreshed by one sync. */
    val events: SharedFlow<Set<CatalogFamily>> = _events.asSharedFlow()
    val invalidations: SharedFlow<Set<CatalogFamily>> get() = events
    val changes: SharedFlow<Set<CatalogFamily>> get() = events
    val flow: SharedFlow<Set<CatalogFamily>> get() = events

    private val _generation = MutableStateFlow(0L)

    /** Counts the invalidations so far. */
    val generation: StateFlow<Long> = _generation.asStateFlow()

    /** An empty set is not broadcast. */
    fun invalidate(families: Set<CatalogFamily>) {
        if (families.isEmpty()) return
        _generation.value = _generation.value + 1
        _events.tryEmit(families.toSet())
    }
}
