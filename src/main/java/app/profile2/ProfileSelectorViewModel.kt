package app.profile2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coroutines.SwitchCallback
import com.drareza.data.api.ProfileApiService
import com.drareza.data.profile.ProfileManager
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.network.CronetApiClient
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Profile selection (route profile_selector): the account's profiles from the profiles API
 * (loaded with three attempts, then re-synced every minute), switching to one, and a diagnostics
 * report when loading fails.
 */
class ProfileSelectorViewModel(
    val profileApiService: ProfileApiService,
    val profileManager: ProfileManager,
    val credentialsManager: CredentialsManager,
    val watchProgressRepository: WatchProgressRepository,
    val apiClient: CronetApiClient,
) : ViewModel() {

    val profilesFlow = MutableStateFlow<List<UserProfile>>(emptyList())
    val loadingFlow = MutableStateFlow(false)
    val errorFlow = MutableStateFlow<String?>(null)

    /** The diagnostics report of the last failed load (ProfileDiagnostics). */
    val pendingProfileFlow = MutableStateFlow<String?>(null)

    /** This device's key, shown 4-4 (formatDeviceKey). */
    val deviceKeyFlow = MutableStateFlow<String?>(null)

    private val statusMessageFlow = MutableStateFlow<String?>(null)

    val profiles: StateFlow<List<UserProfile>> = profilesFlow.asStateFlow()
    val isLoading: StateFlow<Boolean> = loadingFlow.asStateFlow()
    val error: StateFlow<String?> = errorFlow.asStateFlow()
    val errorDetails: StateFlow<String?> = pendingProfileFlow.asStateFlow()
    val statusMessage: StateFlow<String?> = statusMessageFlow.asStateFlow()

    init {
        viewModelScope.launch { LoadProfilesContinuation(this@ProfileSelectorViewModel).run() }
        viewModelScope.launch { runCatching { FetchDeviceKeyAction(this@ProfileSelectorViewModel)() } }
        viewModelScope.launch { ProfilePoller(this@ProfileSelectorViewModel).run() }
    }

    /** Switches to [profile] (server first, then locally, then its watch progress). */
    fun selectProfile(profile: UserProfile) {
        viewModelScope.launch { ProfileSwitcher(this@ProfileSelectorViewModel, profile, SwitchCallback { }).run() }
    }

    /** Re-reads the account's profiles; failures reach the caller (ProfilePoller logs them). */
    suspend fun syncProfiles() {
        val accountNumber = credentialsManager.getAccountNumber() ?: return
        profilesFlow.value = profileApiService.listProfiles("$accountNumber-01")
    }

    /** Publishes the diagnostics report for a failed load. */
    suspend fun logError(e: Exception) {
        ProfileDiagnostics(e, this).run()
    }

    /** The slot of a profile id "<account>-NN" (NN), 1 when it has none. */
    fun parseSlotNumber(profileId: String): Int =
        profileId.substringAfterLast('-', "").toIntOrNull() ?: 1

    companion object {
        /** Upper-cases the key and formats its first eight characters as "XXXX-XXXX". */
        fun formatDeviceKey(deviceKey: String): String {
            var shortKey = deviceKey.uppercase(Locale.ROOT).take(8)
            if (shortKey.length >= 8) {
                shortKey = shortKey.substring(0, 4) + "-" + shortKey.substring(4, 8)
            }
            return shortKey
        }
    }
}
