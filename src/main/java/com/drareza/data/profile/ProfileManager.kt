package com.drareza.data.profile

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.drareza.data.repository.WatchProgressRepository
import favorites.ChannelWatchHistory
import favorites.FavoritesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.playback.TuneInTracker
import app.watched.WatchedManager
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Manager for profile-specific state and data.
 * 
 * Handles:
 * - Current profile state (account number)
 * - Default profile TTL (Time To Live)
 */
class ProfileManager(
    private val context: Context,
    private val favoritesManager: FavoritesManager,
    private val watchProgressRepository: com.drareza.data.repository.WatchProgressRepository,
    private val watchedManager: WatchedManager,
    private val channelWatchHistoryManager: ChannelWatchHistory
) {

    /**
     * SupervisorJob keeps one failed background load from cancelling later launches on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Current profile state
    private val _currentProfile = MutableStateFlow<UserProfile?>(null)
    val currentProfile: StateFlow<UserProfile?> = _currentProfile.asStateFlow()

    // SharedPreferences for saving current profile
    // Initialize lazily - only create when accessed
    private val prefs: SharedPreferences by lazy {
        // Built on first access, and init reads it, so this runs during construction. Any failure
        // falls back to plain private prefs under the same file name.
        try {
            val keyScheme = MasterKey.Builder(context).apply {
                setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            }.build()

            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                keyScheme,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to create encrypted prefs, using regular prefs", e)
            // Fallback to regular prefs if encryption fails
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * Must follow the _currentProfile declaration, because initializers run in order and
     * loadSavedProfile writes to it.
     */
    init {
        loadSavedProfile()
    }

    companion object {
        private const val TAG = "ProfileManager"
        private const val PREFS_NAME = "profile_prefs"
        private const val KEY_CURRENT_PROFILE = "current_profile"
        
        // Default profile TTL (6 hours in milliseconds)
        private const val PROFILE_TTL_MS = 6 * 60 * 60 * 1000L
    }


    /**
     * Load saved profile from preferences (without data - data will be loaded on switch).
     */
    private fun loadSavedProfile() {
        try {
            val savedProfileId = prefs.getString(KEY_CURRENT_PROFILE, null)
            // Null and blank ids are both ignored, leaving no profile. The restored profile holds
            // only the id and an empty second argument; fuller data arrives only through
            // switchProfile.
            if (!savedProfileId.isNullOrBlank()) {
                // Saved profile from previous session - data will be empty until user switches profiles
                val profile = UserProfile(savedProfileId, "")
                _currentProfile.value = profile
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to load saved profile", e)
        }
    }

    /**
     * Save current profile (only saves accountNumber, not data).
     */
    private fun saveCurrentProfile(profile: UserProfile) {
        try {
            val profileId = profile.profileId
            // apply() persists asynchronously. Errors here are logged and never reach callers.
            prefs.edit().putString(KEY_CURRENT_PROFILE, profileId).apply()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to save current profile", e)
        }
    }

    /**
     * Parse ISO 8601 timestamp string to milliseconds.
     * Tries multiple formats to handle different ISO 8601 variations.
     * 
     * @param isoString ISO 8601 timestamp string (e.g., "2024-01-15T10:30:00.000Z")
     * @return Timestamp in milliseconds, or null if parsing fails
     */
    private fun parseIsoTimestamp(isoString: String): Long? {
        // Order matters: parse() accepts a prefix and ignores trailing text. The millisecond
        // pattern goes first, and a trailing 'Z' or offset is never read. Every pattern is read as
        // UTC.
        val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss"
        )

        for (format in formats) {
            try {
                // A new formatter is built per attempt, since SimpleDateFormat is not thread-safe.
                // Locale.US keeps digit parsing independent of the device locale.
                val sdf = SimpleDateFormat(format, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                val date = sdf.parse(isoString)
                if (date != null) {
                    return date.time
                }
            } catch (e: Exception) {
                // Try next format
            }
        }

        android.util.Log.e(TAG, "Failed to parse timestamp: $isoString")
        return null
    }

    /**
     * Get current profile account number.
     * Returns null if no profile is selected.
     */
    fun getCurrentProfileAccountNumber(): String? {
        return _currentProfile.value?.profileId
    }

    /** The same value as a property (callers read it both ways). */
    val currentProfileAccountNumber: String?
        @JvmName("currentProfileAccountNumberValue") get() = getCurrentProfileAccountNumber()

    /**
     * Get current profile accountNumber for use in queries.
     * Returns "default" if no profile is selected, ensuring consistent behavior.
     */
    fun getCurrentProfileId(): String {
        // Unlike getCurrentProfileAccountNumber, this is never null: no selection maps to the
        // literal "default".
        return _currentProfile.value?.profileId ?: "default"
    }

    /**
     * Get the saved profile accountNumber from SharedPreferences.
     * This is what was persisted across sessions (null if never selected).
     */
    fun getSavedProfileId(): String? {
        return prefs.getString(KEY_CURRENT_PROFILE, null)
    }

    /**
     * Check if a saved profile selection exists in preferences.
     */
    fun hasEverSelectedProfile(): Boolean {
        // This reads prefs, not in-memory state, so a saved blank id counts here even though
        // loadSavedProfile ignores it. After clearProfile removes the key, this is false.
        return getSavedProfileId() != null
    }

    /**
     * Check if a profile's TTL (Time To Live) is valid.
     * 
     * @param profile Profile to check TTL for
     * @return true if profile TTL is valid (last used within PROFILE_TTL_MS), false otherwise
     */
    fun isProfileTTLValid(profile: UserProfile?): Boolean {
        if (profile == null) return false
        
        val lastUsedAt = profile.lastUsedAt
        if (lastUsedAt.isNullOrEmpty()) {
            // No lastUsedAt → consider invalid
            android.util.Log.w(TAG, "Profile ${profile.profileId} has no lastUsedAt - TTL invalid. Profile data: profileId=${profile.profileId}, isDefault=${profile.isDefault}, createdAt=${profile.createdAt}")
            return false
        }

        return try {
            val lastUsedTimestamp = parseIsoTimestamp(lastUsedAt)
            if (lastUsedTimestamp == null) {
                android.util.Log.w(TAG, "Failed to parse lastUsedAt: $lastUsedAt - TTL invalid")
                return false
            }

            val currentTime = System.currentTimeMillis()
            val timeDiffMs = currentTime - lastUsedTimestamp
            
            // The comparison is strict, so a profile exactly six hours old is expired. A
            // lastUsedAt in the future gives a negative difference and counts as valid.
            val isValid = timeDiffMs < PROFILE_TTL_MS
            isValid
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error checking profile TTL for ${profile.profileId}", e)
            false
        }
    }

    /**
     * Switch to a profile - persists the selection and loads the profile data.
     * Also syncs favorites and watched state for the profile in the background.
     */
    fun switchProfile(profile: UserProfile) {
        // Clear current profile data before switching to prevent old profile data from persisting
        // Clear favorites
        favoritesManager._favorites.value = emptyList()
        // Clear watch progress
        watchProgressRepository.clearCache()
        // Clear watched state
        watchedManager._watchedState.value = emptyList()
        watchedManager.persistedKeys.clear()
        // Clear watch history (recent & recently watched channels)
        channelWatchHistoryManager.pendingJob?.cancel()
        channelWatchHistoryManager.pendingJob = null
        // recentWatches is changed under the history manager's lock. The pending load was
        // cancelled first so it cannot refill the cleared list with the previous profile's
        // entries.
        synchronized(channelWatchHistoryManager.lock) {
            channelWatchHistoryManager.recentWatches.clear()
        }
        channelWatchHistoryManager.currentChannelId = null
        channelWatchHistoryManager.pendingChannelNames.clear()
        // Clear live/tune-in cache
        TuneInTracker.tuneIns.clear()
        channelWatchHistoryManager.bumpChangeCounter()
        
        // The new profile is published and saved only after every cache is cleared, and before the
        // sync and load calls below start.
        val currentProfile = _currentProfile
        // Update current profile
        currentProfile.value = profile
        saveCurrentProfile(profile)
        
        // Sync favorites and watched state for the new profile
        favoritesManager.syncFavorites()
        // Load watched state for the current profile
        watchedManager.loadWatched()
        // Load watch history for the new profile
        channelWatchHistoryManager.startLoad()

        // Load watch progress for the new profile in the background
        scope.launch {
            // Runs on the IO scope, so progress may still be loading after switchProfile returns.
            watchProgressRepository.loadProgressFromLocal()
        }
    }

    /**
     * Clear profile (logout).
     */
    fun clearProfile() {
        val currentProfile = _currentProfile
        // Only the selection is dropped. Favorites, watched and history caches keep their contents
        // until the next switchProfile.
        currentProfile.value = null
        prefs.edit().remove(KEY_CURRENT_PROFILE).apply()
    }
}
