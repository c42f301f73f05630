package com.drareza.data.repository

import kotlinx.coroutines.sync.Mutex

/**
 * The cached live channel playback state: the last redirect code the channel resolution saw
 * (e.g. 404), read and invalidated under [mutex] by the player's live watchdog.
 */
object ChannelPlaybackCache {
    val mutex = Mutex()

    /** HTTP code of the last channel redirect, null while none is known. */
    @Volatile
    var lastRedirectCode: Int? = null

    /** Drops the cached channel playback (the watchdog retries with a fresh resolution). Call under [mutex]. */
    fun invalidate() {
        lastRedirectCode = null
    }
}
