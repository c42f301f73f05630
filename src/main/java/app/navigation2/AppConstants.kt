package app.navigation2

import app.playback.ActivePlaybackStore
import com.drareza.data.repository.ContentRepository

/**
 * Singleton entry point the navigation jobs look up with EntryPointAccessors.fromApplication
 * (B2C re-init after the renewing jail or a forced logout, player launch recovery).
 */
interface AppConstants {
    fun contentRepository(): ContentRepository

    fun activePlaybackStore(): ActivePlaybackStore
}
