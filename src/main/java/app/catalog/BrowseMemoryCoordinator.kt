package app.catalog

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The browse-memory coordinator (singleton, ServiceProvider id 54; MainActivity reaches it as browseStateManager).
 * Browse view models register a release and a restore callback; MainActivity releases their heavy state
 * while PlayerActivity is in the foreground and restores it on return from playback.
 */
class BrowseMemoryCoordinator {

    private val registrations = CopyOnWriteArrayList<BrowseMemoryRegistration>()

    @Volatile
    var isReleasedForPlayback: Boolean = false
        private set

    /** [onRelease] drops the heavy state; [onRestore] warms it again. Release the registration in onCleared. */
    fun register(onRelease: () -> Unit, onRestore: () -> Unit): BrowseMemoryRegistration {
        val registration = BrowseMemoryRegistration(this, onRelease, onRestore)
        registrations.add(registration)
        return registration
    }

    internal fun unregister(registration: BrowseMemoryRegistration) {
        registrations.remove(registration)
    }

    fun releaseForPlayback() {
        isReleasedForPlayback = true
        for (registration in registrations) {
            runCatching { registration.onRelease() }
                .onFailure { Log.w(TAG, "release callback failed: ${it.message}") }
        }
    }

    fun restoreAfterPlayback() {
        // Only a released state is restored.
        if (!isReleasedForPlayback) return
        isReleasedForPlayback = false
        for (registration in registrations) {
            runCatching { registration.onRestore() }
                .onFailure { Log.w(TAG, "restore callback failed: ${it.message}") }
        }
    }

    private companion object {
        const val TAG = "BrowseMemory"
    }
}

/** One view model's callbacks in [BrowseMemoryCoordinator]; release (close, dispose) removes them. */
class BrowseMemoryRegistration internal constructor(
    private val owner: BrowseMemoryCoordinator,
    internal val onRelease: () -> Unit,
    internal val onRestore: () -> Unit,
) : AutoCloseable {
    fun release() = owner.unregister(this)

    fun dispose() = release()

    override fun close() = release()
}
