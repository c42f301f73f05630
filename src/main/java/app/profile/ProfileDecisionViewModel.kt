/*
 * Finds the account's profiles and either selects the only one or marks one as pending for the
 * selector, publishing each step through read-only StateFlows that the effects observe.
 * checkProfileAndNavigate sets the checking flag, lists the profiles and hands a lone profile to
 * applyAutoSelectedProfile. That method switches the profile on the server, then locally, and then
 * starts a watch progress refresh. The StateFlow writes shown run on Dispatchers.Main, and each
 * outcome path clears the checking flag.
 */
package app.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.StartupTracer
import com.drareza.data.api.ProfileApiService
import com.drareza.data.profile.ProfileManager
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.WatchProgressRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class ProfileDecisionViewModel(
    internal val profileManager: ProfileManager,
    private val profileApiService: ProfileApiService,
    internal val credentialsManager: CredentialsManager,
    private val watchProgressRepository: WatchProgressRepository
) : ViewModel() {
    private val _checkingProfile = MutableStateFlow(false)
    val checkingProfile = _checkingProfile.asStateFlow()

    private val _switchingProfile = MutableStateFlow(false)
    val switchingProfile = _switchingProfile.asStateFlow()

    private val _selectedProfile = MutableStateFlow<UserProfile?>(null)
    val selectedProfile = _selectedProfile.asStateFlow()

    private val _pendingProfile = MutableStateFlow<UserProfile?>(null)
    val pendingProfile = _pendingProfile.asStateFlow()

    // The error of a failed check (the compiled CheckProfileFailure/SelectProfileFailure steps).
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    suspend fun checkProfileAndNavigate() {
        // A running check or an already pending profile turns the call into a no-op.
        if (_pendingProfile.value != null || _checkingProfile.value) {
            return
        }
        // Set before the request, because ProfileDecisionEffect waits while this is true.
        _checkingProfile.value = true
        try {
            // The account's profile list is requested under its primary profile ("<account>-01").
            val profiles = profileApiService.listProfiles("${credentialsManager.getAccountNumber() ?: ""}-01")
            // singleOrNull is null both for zero profiles and for several, so only exactly one
            // profile is auto-selected.
            val single = profiles.singleOrNull()
            if (single != null) {
                applyAutoSelectedProfile(single)
                // The checking flag is not cleared here, because applyAutoSelectedProfile clears
                // it on both its success and failure paths.
                return
            }
            withContext(Dispatchers.Main) {
                // With several profiles the first becomes pending. With none, pending stays null
                // and nothing is selected, so ProfileDecisionEffect does not navigate.
                _pendingProfile.value = profiles.firstOrNull()
                _checkingProfile.value = false
            }
        } catch (e: Exception) {
            // On failure the error is kept and the selector is asked for; no profile is pending or selected.
            withContext(Dispatchers.Main) {
                _errorMessage.value = e.message ?: "Error checking profile"
                _switchingProfile.value = true
                _checkingProfile.value = false
            }
        }
    }

    internal suspend fun applyAutoSelectedProfile(autoSelected: UserProfile) {
        val applyStart = StartupTracer.startOperation("ProfileDecisionViewModel.applyAutoSelectedProfile")
        try {
            // A failed or timed-out server switch does not stop the local switch.
            try {
                val profileNumber = parseProfileIndex(autoSelected.profileId)
                val scSwitch = StartupTracer.startOperation("ProfileDecisionViewModel.switchProfile")
                try {
                    // After 15 seconds, withTimeout throws TimeoutCancellationException, which the
                    // catch below treats like any other switch failure.
                    withTimeout(15_000L) {
                        profileApiService.switchProfile(autoSelected.profileId, profileNumber)
                    }
                } finally {
                    StartupTracer.endTiming(scSwitch, "ProfileDecisionViewModel.switchProfile")
                }
            } catch (switchErr: Exception) {
                Log.w("ProfileDecisionViewModel", "SwitchProfile API failed (continuing): " + switchErr.message)
            }
            try {
                val scSwitchMgr = StartupTracer.startOperation("ProfileDecisionViewModel.profileManager.switchProfile")
                profileManager.switchProfile(autoSelected)
                StartupTracer.endTiming(scSwitchMgr, "ProfileDecisionViewModel.profileManager.switchProfile")
                withContext(Dispatchers.Main) {
                    // The selection is published only after the local switch succeeds.
                    _selectedProfile.value = autoSelected
                    _checkingProfile.value = false
                }
                // Launched on its own so the refresh does not hold up the selection.
                viewModelScope.launch(Dispatchers.IO) {
                    watchProgressRepository.refresh()
                }
            } catch (e: Exception) {
                Log.e("ProfileDecisionViewModel", "Failed to auto-select profile " + autoSelected.profileId, e)
                // The selection stays null here; the error is kept and the selector is asked for.
                withContext(Dispatchers.Main) {
                    _errorMessage.value = e.message ?: "Failed to select profile"
                    _switchingProfile.value = true
                    _checkingProfile.value = false
                }
            }
        } finally {
            StartupTracer.endTiming(applyStart, "ProfileDecisionViewModel.applyAutoSelectedProfile")
        }
    }

    companion object {
        // Reads the number after the single "-" in a profile id; falls back to 1.
        internal fun parseProfileIndex(profileId: String): Int {
            val parts = profileId.split("-")
            return if (parts.size == 2) {
                // Examples: p-007 becomes 7. p-000 trims to an empty string, so toIntOrNull is
                // null and the result is 1. a-b-3 has three parts and also gives 1.
                parts[1].trimStart('0').toIntOrNull() ?: 1
            } else {
                1
            }
        }
    }
}
