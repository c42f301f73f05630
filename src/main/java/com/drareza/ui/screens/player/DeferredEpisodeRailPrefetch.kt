package com.drareza.ui.screens.player

/** Predicate that passes once the given flag is true. */
internal suspend fun deferredEpisodeRailPrefetch(ready: Boolean): Boolean {
    // Never suspends; the result is always the argument itself.
    return ready
}
