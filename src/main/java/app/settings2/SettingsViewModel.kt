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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for Settings2 with all user preferences and category management.
 */
class SettingsViewModel(
    private val credentialsManager: CredentialsManager,
    private val contentRepository: ContentRepository,
    internal val watchProgressRepository: WatchProgressRepository,
    @Suppress("UNUSED_PARAMETER") private val contentFavoritesRepository: ContentFavoritesRepository,
    @Suppress("UNUSED_PARAMETER") private val favoritesRepository: FavoritesRepository,
    @Suppress("UNUSED_PARAMETER") private val favoritesManager: FavoritesManager,
    internal val channelWatchHistoryManager: ChannelWatchHistory,
    @Suppress("UNUSED_PARAMETER") private val profileManager: ProfileManager,
    @Suppress("UNUSED_PARAMETER") private val imageLoader: CronetImageLoader,
    private val categoryCache: CategoryCache,
    private val pinManager: ParentalControls,
    internal val adultHistoryRegistry: AdultContentRegistry,
    @Suppress("UNUSED_PARAMETER") private val streamErrorReporter: StreamErrorReporter,
    private val channelSettingsApiService: ChannelSettingsApiService,
    private val context: Context
) : ViewModel() {

    // User info
    private val _accountInfo = MutableStateFlow<UserInfo?>(null)

    private val _userInfo = MutableStateFlow<SettingsUserInfo?>(null)
    val userInfo: StateFlow<SettingsUserInfo?> = _userInfo.asStateFlow()

    // Subtitle preference
    private val _subtitlesEnabled = MutableStateFlow(false)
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

    private val _adultHistoryEnabled = MutableStateFlow(true)
    val adultHistoryEnabled: StateFlow<Boolean> = _adultHistoryEnabled.asStateFlow()

    private val _requirePinForAdult = MutableStateFlow(true)
    val requirePinForAdult: StateFlow<Boolean> = _requirePinForAdult.asStateFlow()

    // Flat category list
    private val _categoryItems = MutableStateFlow<List<CategoryVisibility>>(emptyList())
    val categoryItems: StateFlow<List<CategoryVisibility>> = _categoryItems.asStateFlow()

    // Categories grouped by region
    private val _categorySections = MutableStateFlow<List<CategoryRegionGroup>>(emptyList())
    val categorySections: StateFlow<List<CategoryRegionGroup>> = _categorySections.asStateFlow()

    // Set from the category settings lock preference
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // Legacy slow mode
    private val _legacySlowMode = MutableStateFlow(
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
            _isRefreshing.value = pinManager.getPrefs().getBoolean("lock_category_settings", false)
            // Read once before the fetch. A category is visible unless its id is in this set.
            val hiddenIds = pinManager.getHiddenCategoryIds()

            // Clear category cache before fetching
            categoryCache.clearCache()

            // On failure or an empty catalog, both lists keep their previous values, which are
            // empty on first load.
            contentRepository.getLiveTvCatalog().onSuccess { sections ->
                if (sections.isNotEmpty()) {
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
                                region = regionName,
                                regionName = regionNames[regionName] ?: regionName,
                                categories = section.categories.map { category ->
                                    val cat = category.toCategory()
                                    CategoryVisibility(cat, !hiddenIds.contains(cat.categoryId))
                                }.sortedWith(compareBy({ it.category.categoryName.lowercase() }))
                            )
                        }.sortedWith(compareBy({ it.region }))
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
        // Groups by NameFormatter.groupFor on the category name, not by section region. Sorts by
        // display name, then by region code.
        val grouped = items
            .groupBy { NameFormatter.groupFor(it.category.categoryName).first }
            .map { (region, items) ->
                CategoryRegionGroup(
                    region = region,
                    regionName = regionNames[region] ?: region,
                    categories = items.sortedBy { it.category.categoryName.lowercase() }
                )
            }
            .sortedWith(compareBy(
                { it.regionName },
                { it.region }
            ))

        _categorySections.value = grouped
    }

    /**
     * Refresh PIN state from PinManager (used after sync and on init).
     */
    private fun refreshPinState() {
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
        _requirePinForAdult.value = pinManager.getPrefs().getBoolean("require_pin_for_adult", true)
    }
}
