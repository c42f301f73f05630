package app.player.ui

import com.drareza.data.profile.ProfileManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Entry point the navigation bar resolves on the application context (navigationBar reads the
 * current profile from it for the profile icon tint).
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface NavigationBarEntryPoint {
    fun profileManager(): ProfileManager
}
