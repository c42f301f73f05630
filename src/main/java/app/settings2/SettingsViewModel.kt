package app.settings2

import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.epg.CategoryCache
import app.image.CronetImageLoader
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.ChannelSettingsApiService
import com.drareza.data.model.UserInfo
import com.drareza.data.profile.ProfileManager
import com.drareza.data.repository.ContentFavoritesRepository
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.FavoritesRepository
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.player.SubtitlePrefs
import favorites.ChannelWatchHistory
import favorites.FavoritesManager
import favorites.clearLocalFavorites
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for Settings2 with all user preferences and category management.
 */
class SettingsViewModel(
    internal val credentialsManager: CredentialsManager,
    internal val contentRepository: ContentRepository,
    internal val watchProgressRepository: WatchProgressRepository,
    internal val contentFavoritesRepository: ContentFavoritesRepository,
    internal val favoritesRepository: FavoritesRepository,
    internal val favoritesManager: FavoritesManager,
    internal val channelWatchHistoryManager: ChannelWatchHistory,
    internal val profileManager: ProfileManager,
    internal val imageLoader: CronetImageLoader,
    private val categoryCache: CategoryCache,
    internal val pinManager: ParentalControls,
    internal val adultHistoryRegistry: AdultContentRegistry,
    internal val streamErrorReporter: StreamErrorReporter,
    private val channelSettingsApiService: ChannelSettingsApiService,
    internal val context: Context
) : ViewModel() {

    // User info
    private val _accountInfo = MutableStateFlow<UserInfo?>(null)

    private val _userInfo = MutableStateFlow<SettingsUserInfo?>(null)
    val userInfo: StateFlow<SettingsUserInfo?> = _userInfo.asStateFlow()

    // Subtitle preference
    internal val _subtitlesEnabled = MutableStateFlow(false)
    val subtitlesEnabled: StateFlow<Boolean> = _subtitlesEnabled.asStateFlow()

    // PIN state
    private val _pinConfigured = MutableStateFlow(false)
    val pinConfigured: StateFlow<Boolean> = _pinConfigured.asStateFlow()

    private val _pinUnlocked = MutableStateFlow(false)
    val pinUnlocked: StateFlow<Boolean> = _pinUnlocked.asStateFlow()

    private val _unlockMinutesRemaining = MutableStateFlow(0)
    val unlockMinutesRemaining: StateFlow<Int> = _unlockMinutesRemaining.asStateFlow()

    // PIN policy
    private val _pinRequired = MutableStateFlow(true)
    val pinRequired: StateFlow<Boolean> = _pinRequired.asStateFlow()

    internal val _adultHistoryEnabled = MutableStateFlow(true)
    val adultHistoryEnabled: StateFlow<Boolean> = _adultHistoryEnabled.asStateFlow()

    internal val _requirePinForAdult = MutableStateFlow(true)
    val requirePinForAdult: StateFlow<Boolean> = _requirePinForAdult.asStateFlow()

    // Flat category list
    internal val _categoryItems = MutableStateFlow<List<CategoryVisibility>>(emptyList())
    val categoryItems: StateFlow<List<CategoryVisibility>> = _categoryItems.asStateFlow()

    // Categories grouped by region
    internal val _categorySections = MutableStateFlow<List<CategoryRegionGroup>>(emptyList())
    val categorySections: StateFlow<List<CategoryRegionGroup>> = _categorySections.asStateFlow()

    // Set from the category settings lock preference
    internal val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // Legacy slow mode
    internal val _legacySlowMode = MutableStateFlow(
        context.getSharedPreferences("drareza_prefs", 0).let { prefs ->
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 &&
                prefs.getBoolean("legacy_slow_mode_enabled", true)
        }
    )
    val legacySlowMode: StateFlow<Boolean> = _legacySlowMode.asStateFlow()

    /**
     * Same API threshold as legacySlowMode, but not affected by the preference.
     */
    val isLegacyDevice: Boolean = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1

    init {
        // One-time setup
        val accountNumber = credentialsManager.getAccountNumber()
        // The epoch-millisecond expiry is preferred, as a decimal string. It falls back to the
        // stored expDate string.
        val expDate = credentialsManager.getExpDateEpochMs()?.toString()
            ?: credentialsManager.getExpDate()
        _accountInfo.value = UserInfo(
                expDate = expDate,
                isTrial = "1",
                maxConnections = credentialsManager.getMaxConnections() ?: "1"
            )
        // maxConnections is passed through as-is and may be null, unlike the "1" default above.
        // acsActive is true whenever an ACS token is stored.
        _userInfo.value = SettingsUserInfo(
            accountNumber = accountNumber,
            email = credentialsManager.getEmail(),
            expDate = expDate,
            maxConnections = credentialsManager.getMaxConnections(),
            packageDuration = credentialsManager.getPackageDuration(),
            deviceKey = credentialsManager.getDeviceKey(),
            acsActive = credentialsManager.getAcsToken() != null
        )
        _subtitlesEnabled.value = SubtitlePrefs.isEnabledByDefault(context)
        refreshPinState()

        viewModelScope.launch {
            // Holds the lock_category_settings preference, false when unset, rather than a loading
            // state.
            _isRefreshing.value = pinManager.prefs.getBoolean("lock_category_settings", false)
            // Clear category cache before fetching
            categoryCache.clearCache()

            // On failure or an empty catalog, both lists keep their previous values, which are
            // empty on first load.
            contentRepository.getLiveTvCatalog().onSuccess { sections ->
                if (sections.isNotEmpty()) {
                    // Read after the fetch, so settings synced meanwhile are included. A category
                    // is visible unless its id is in this set.
                    val hiddenIds = pinManager.getHiddenCategoryIds()
                    // Flatten all categories from the catalog
                    val allCategories = sections.flatMap { it.categories.map { c -> c.toCategory() } }
                    _categoryItems.value = allCategories.map { category ->
                        CategoryVisibility(category, !hiddenIds.contains(category.categoryId))
                    }

                    // Group live TV categories by region
                    val regionNames = NameFormatter.regionNames
                    // Only live_tv sections with a region get a group, sorted by region code.
                    // Other content types appear only in the flat list.
                    val grouped = sections
                        .filter { it.contentType == "live_tv" && it.region != null }
                        .map { section ->
                            val regionName = section.region!!
                            CategoryRegionGroup(
                                regionCode = regionName,
                                regionName = regionNames[regionName] ?: regionName,
                                categories = section.categories.map { category ->
                                    val cat = category.toCategory()
                                    CategoryVisibility(cat, !hiddenIds.contains(cat.categoryId))
                                }.sortedWith(compareBy({ it.category.categoryName.lowercase() }))
                            )
                        }.sortedWith(compareBy({ it.regionCode }))
                    _categorySections.value = grouped
                }
            }
        }

        // Sync from server, then reload PIN state and category sections if anything was synced
        viewModelScope.launch {
            // Runs independently of the catalog load above. If it finishes first,
            // buildCategorySections works on whatever _categoryItems holds at that moment.
            val synced = channelSettingsApiService.syncFromServer()
            if (synced) {
                refreshPinState()
                buildCategorySections()
            }
        }
    }

    // ---- the settings screen (route "settings") ----

    /** The account shown in the header and the account card. */
    val accountInfo: StateFlow<SettingsUserInfo?> get() = userInfo

    private val _cacheSize = MutableStateFlow(formatBytes(cacheBytes()))
    val cacheSize: StateFlow<String> = _cacheSize.asStateFlow()

    val appVersion: StateFlow<String> = MutableStateFlow("10.0.0280 Teal Drift").asStateFlow()

    /** The renewal (Italia) checkout is offered from settings. */
    val italiaAvailable: Boolean = true

    private fun cacheBytes(): Long =
        listOfNotNull(context.cacheDir, context.externalCacheDir).sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }

    private fun formatBytes(bytes: Long): String = when {
        bytes >= 1024L * 1024L -> String.format(java.util.Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
        bytes >= 1024L -> String.format(java.util.Locale.US, "%.1f KB", bytes / 1024.0)
        else -> "$bytes B"
    }

    private fun clearDirectory(dir: java.io.File?) {
        // listFiles returns null on an I/O error; then nothing is deleted.
        dir?.listFiles()?.forEach { file -> if (file.isDirectory) file.deleteRecursively() else file.delete() }
    }

    /**
     * Log out: credentials and profile first, then favourites, watch progress, caches and the
     * player pool. A failure in any step before the cache folders skips the later steps and is
     * only logged.
     */
    fun logout() {
        viewModelScope.launch {
            try {
                credentialsManager.clearAll()
                profileManager.clearProfile()
                favoritesManager._favorites.value = emptyList()
                launch { favoritesManager.clearLocalFavorites() }
                contentFavoritesRepository.clearAll()
                favoritesRepository.clearAll()
                watchProgressRepository.clearAllProgress()
                watchProgressRepository.clearCache()
                adultHistoryRegistry.clear()
                contentRepository.clearApiCache()
                imageLoader.clearMemoryCache()
                com.drareza.player.UnifiedPlayerPool.clearPool()
                try {
                    clearDirectory(context.cacheDir)
                } catch (e: Exception) {
                    android.util.Log.w("SettingsViewModel", "Failed to clear cache directory", e)
                }
                try {
                    clearDirectory(context.externalCacheDir)
                } catch (e: Exception) {
                    android.util.Log.w("SettingsViewModel", "Failed to clear external cache directory", e)
                }
            } catch (e: Exception) {
                android.util.Log.e("SettingsViewModel", "\u274c Error during logout", e)
            }
        }
    }

    /** "Clear Cache": the API response cache; login and settings are kept. */
    fun clearCache() {
        viewModelScope.launch {
            try {
                contentRepository.clearApiCache()
            } catch (e: Exception) {
                android.util.Log.e("SettingsViewModel", "Error clearing cache", e)
            }
            _cacheSize.value = formatBytes(cacheBytes())
        }
    }

    /** "Clear Favorites": the list is emptied before the stores, then synced. */
    fun clearFavorites() {
        viewModelScope.launch {
            try {
                favoritesManager._favorites.value = emptyList()
                launch { favoritesManager.clearLocalFavorites() }
                contentFavoritesRepository.clearAll()
                favoritesRepository.clearAll()
                favoritesManager.syncFavorites()
            } catch (e: Exception) {
                android.util.Log.e("SettingsViewModel", "Error clearing favorites", e)
            }
        }
    }

    /** "Reset app": the stored data goes as on log out, and the app's own preferences too. */
    fun resetApp() {
        context.getSharedPreferences("drareza_prefs", 0).edit().clear().apply()
        logout()
    }

    /** Legacy slow mode (2018 Fire TV Stick); takes effect after a restart. */
    fun isSlowMode(): Boolean = _legacySlowMode.value

    fun setSlowMode(enabled: Boolean) {
        context.getSharedPreferences("drareza_prefs", 0).edit().putBoolean("legacy_slow_mode_enabled", enabled).apply()
        _legacySlowMode.value = isLegacyDevice && enabled
    }

    /** Subtitles on by default for new streams (SubtitlePrefs). */
    fun loadSubtitlesEnabled(): Boolean = SubtitlePrefs.isEnabledByDefault(context)

    fun setSubtitlesEnabled(enabled: Boolean) {
        SubtitlePrefs.setEnabledByDefault(context, enabled)
        _subtitlesEnabled.value = enabled
    }

    // ---- the channel settings screen (route "channel_settings") ----

    /** Shows or hides one category (the hidden ids live in ParentalControls), then pushes to the server. */
    fun setCategoryVisible(item: CategoryVisibility) {
        pinManager.setCategoryHidden(item.category.categoryId, item.visible)
        // The hidden ids Live TV reads (ProfileGate), as the region toggle publishes them.
        app.player.ui.ProfileGate.refreshProfiles()
        buildCategorySections()
        pushSettingsToServer()
    }

    /** Shows every category of the region, or hides them all when all are shown. */
    fun toggleRegion(group: CategoryRegionGroup) {
        val hide = group.allCategoriesVisible
        group.categories.forEach { pinManager.setCategoryHidden(it.category.categoryId, hide) }
        // The first commit's region toggle (ActionFunction kind 5) publishes the hidden ids to
        // ProfileGate (what Live TV reads) before rebuilding and pushing.
        app.player.ui.ProfileGate.refreshProfiles()
        buildCategorySections()
        pushSettingsToServer()
    }

    /** PIN entry: a right PIN unlocks adult content for 30 minutes. */
    fun verifyPin(pin: String): Boolean {
        val ok = pinManager.checkPin(pin)
        if (ok) {
            pinManager.unlockTime = System.currentTimeMillis()
            refreshPinState()
        }
        return ok
    }

    fun setPin(pin: String) {
        pinManager.setPin(pin)
        refreshPinState()
        streamErrorReporter.reportParentalSettingsChanged()
        pushSettingsToServer()
    }

    fun removePin() {
        pinManager.resetPin()
        refreshPinState()
        streamErrorReporter.reportParentalSettingsChanged()
        pushSettingsToServer()
    }

    /** Ends the adult session unlock now. */
    fun lockAdultSession() {
        pinManager.unlockTime = 0L
        refreshPinState()
    }

    /**
     * Push current local channel settings to the server.
     * Best-effort — does not block UI.
     */
    fun pushSettingsToServer() {
        viewModelScope.launch {
            // Result is ignored; a failed push is not retried here.
            channelSettingsApiService.push()
        }
    }

    /**
     * Build categorySections from current _categoryItems StateFlow and hidden IDs.
     */
    private fun buildCategorySections() {
        // Re-read so visibility reflects settings just synced from the server.
        val hiddenIds = pinManager.getHiddenCategoryIds()
        val items = _categoryItems.value.map { vis ->
            CategoryVisibility(vis.category, !hiddenIds.contains(vis.category.categoryId))
        }
        _categoryItems.value = items

        val regionNames = NameFormatter.regionNames
        // Keeps the existing region groups and their order; only visibility is updated.
        val grouped = _categorySections.value
            .map { group ->
                CategoryRegionGroup(
                    regionCode = group.regionCode,
                    regionName = regionNames[group.regionCode] ?: group.regionName,
                    categories = group.categories.map { vis ->
                        CategoryVisibility(vis.category, !hiddenIds.contains(vis.category.categoryId))
                    }
                )
            }

        _categorySections.value = grouped
    }

    /**
     * Refresh PIN state from PinManager (used after sync and on init).
     */
    internal fun refreshPinState() {
        _pinConfigured.value = pinManager.isPinSet()
        val isUnlocked = if (pinManager.unlockTime != 0L) {
            // The unlock lasts 30 minutes. An expired unlock has unlockTime reset to 0 here, which
            // also makes the countdown below report 0.
            if (System.currentTimeMillis() - pinManager.unlockTime < 30 * 60 * 1000L) {
                true
            } else {
                pinManager.unlockTime = 0L
                false
            }
        } else {
            false
        }
        _pinUnlocked.value = isUnlocked

        val minutesRemaining = if (pinManager.unlockTime != 0L) {
            val elapsed = System.currentTimeMillis() - pinManager.unlockTime
            val remaining = 30 * 60 * 1000L - elapsed
            // Rounds up so any time left shows at least one minute. Elapsed 10 min 30 s leaves
            // 1,170,000 ms, 1,170,000 / 60,000 = 19, shown as 20.
            if (remaining > 0) (remaining / (60 * 1000L)).toInt() + 1 else 0
        } else {
            0
        }
        _unlockMinutesRemaining.value = minutesRemaining

        // PIN is required exactly when adult content is not hidden.
        _pinRequired.value = !pinManager.isAdultHidden()
        _adultHistoryEnabled.value = pinManager.isAdultHiddenFromHistory()
        // Defaults to true when the preference is unset.
        _requirePinForAdult.value = pinManager.prefs.getBoolean("require_pin_for_adult", true)
    }
}
