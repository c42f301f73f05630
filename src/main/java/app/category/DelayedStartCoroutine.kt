/*
 * Waits for catalog invalidations to pause five seconds, then force-reloads.
 */
package app.category

import kotlinx.coroutines.flow.debounce

internal suspend fun MoviesViewModel.delayedStartCoroutine() {
        catalogInvalidationBus.invalidations.debounce(5000L)
            .collect { forceReload() }
    }
