package app.navigation2

import app.playback.ActivePlaybackSession

/** Outcome of the process-death recovery check. */
data class Decision(
    val popPlayerRoute: Boolean = false,
    val session: ActivePlaybackSession? = null,
    val recoveringFromDeath: Boolean = false,
)
