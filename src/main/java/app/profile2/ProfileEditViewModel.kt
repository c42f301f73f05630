/*
 * Holds the profile edit screen's state as state flows and runs the server operations that change
 * that state in the view model scope. Loading, creating, updating and deleting each set the
 * loading flag and clear the error text before calling the profile API. Afterwards they record any
 * failure message and clear the flag. Create and delete are handed to action classes that write
 * these mutable flows directly. The companion turns a profile id into its slot number.
 */
package app.profile2

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drareza.data.api.ProfileApiService
import com.drareza.data.profile.AccountType
import com.drareza.data.profile.AvatarType
import com.drareza.data.profile.ProfileManager
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.CredentialsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileEditViewModel(
    val profileApiService: ProfileApiService,
    val profileManager: ProfileManager,
    val credentialsManager: CredentialsManager
) : ViewModel() {

    val loadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = loadingState.asStateFlow()

    val errorMessageState: MutableStateFlow<String?> = MutableStateFlow(null)
    val errorMessage: StateFlow<String?> = errorMessageState.asStateFlow()

    /**
     * True means create mode. It starts true, only a successful single-profile load sets it false,
     * and a null id in loadProfile sets it back to true.
     */
    val selectedProfileState: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val selectedProfile: StateFlow<Boolean> = selectedProfileState.asStateFlow()

    /**
     * The profile being edited; it is filled only when its id is found in the loaded list.
     */
    val selectedProfileState2: MutableStateFlow<UserProfile?> = MutableStateFlow(null)
    val selectedProfile2: StateFlow<UserProfile?> = selectedProfileState2.asStateFlow()

    /**
     * Replaced by each list load and appended to by a successful create.
     */
    val profilesState: MutableStateFlow<List<UserProfile>> = MutableStateFlow(emptyList())
    val profiles: StateFlow<List<UserProfile>> = profilesState.asStateFlow()

    // The names the edit screen reads.
    val isSaving: StateFlow<Boolean> get() = loading
    val isNewProfile: StateFlow<Boolean> get() = selectedProfile
    val profile: StateFlow<UserProfile?> get() = selectedProfile2
    val existingProfiles: StateFlow<List<UserProfile>> get() = profiles

    /** Edit mode loads [profileId] (and the list); create mode (null) loads the list for the free slots. */
    fun loadProfile(profileId: String?) {
        // Each call launches a separate coroutine without cancelling earlier ones.
        viewModelScope.launch {
            if (profileId == null) {
                selectedProfileState.value = true
                LoadProfilesAction(this@ProfileEditViewModel)()
            } else {
                LoadProfileAction(this@ProfileEditViewModel, profileId)()
            }
        }
    }

    fun deleteProfile(profile: UserProfile, onDeleted: () -> Unit) {
        // Delete refuses slot 1; on success it calls onDeleted but does not remove the profile
        // from the stored list.
        viewModelScope.launch { DeleteProfileAction(this@ProfileEditViewModel, profile, onDeleted)() }
    }

    fun createProfile(
        profileSlot: Int,
        displayName: String,
        avatarType: AvatarType,
        avatarColor: Int,
        avatarCharacter: Int?,
        accountType: AccountType,
        onSuccess: () -> Unit) {
        viewModelScope.launch {
           // The argument order matters here: accountType comes before avatarCharacter, unlike in
           // this method's own parameter list.
           CreateProfileJob(this@ProfileEditViewModel,
               profileSlot,
               displayName,
               avatarType,
               avatarColor,
               accountType,
               avatarCharacter,
               onSuccess)()
        }
    }

    fun updateProfile(
        profile: UserProfile,
        displayName: String,
        avatarType: AvatarType,
        avatarColor: Int,
        avatarCharacter: Int?,
        accountType: AccountType,
        onSuccess: () -> Unit) {
        viewModelScope.launch {
            loadingState.value = true
            errorMessageState.value = null

            try {
                // Enum names go to the server lowercased, e.g. an avatar type CHARACTER is sent as
                // "character".
                val updates = mutableMapOf<String, Any>(
                    "display_name" to displayName,
                    "avatar_type" to avatarType.name.lowercase(),
                    "avatar_color" to avatarColor,
                    "account_type" to accountType.name.lowercase()
                )

                // The character is only sent for a character avatar; otherwise the key is left out
                // rather than sent as null.
                if (avatarType == AvatarType.CHARACTER && avatarCharacter != null) {
                    updates["avatar_character"] = avatarCharacter
                }

                val updated = profileApiService.updateProfile(profile.profileId, updates)

                // Update current profile if it's the one being edited
                if (profileManager.currentProfile.value?.profileId == profile.profileId) {
                    // When the edited profile is the current one, it is replaced with the server's
                    // returned copy so it shows the new values; the stored list is not updated.
                    profileManager.switchProfile(updated)
                }

                // Notify the caller
                onSuccess()
            } catch (e: Exception) {
                Log.e("ProfileEditViewModel", "Failed to update profile", e)
                errorMessageState.value = e.message ?: "Failed to update profile"
            } finally {
                loadingState.value = false
            }
        }
    }

    companion object {
        /** The slot of a profile id "<account>-NN" (parseProfileIndex). */
        fun slotFromProfileId(profileId: String): Int = parseProfileIndex(profileId)

        /**
         * Reads the slot from an id of two dash-separated parts, e.g. "1234-03" gives 3. Leading
         * zeros are dropped first, so "00" becomes empty and falls back to 1. A non-number, or an
         * id with more or fewer than one dash, also gives 1.
         */
        fun parseProfileIndex(profileId: String): Int {
            val parts = profileId.split("-")
            return if (parts.size == 2) {
                parts[1].trimStart('0').toIntOrNull() ?: 1
            } else {
                1
            }
        }
    }
}

/**
 * Creates a profile in [profileSlot] on the server (ProfileEditViewModel.createProfile runs it in
 * its scope), in the form of updateProfile: the loading flag and error text on the view model,
 * [onSuccess] once the server has answered with the new profile.
 */
class CreateProfileJob(
    private val viewModel: ProfileEditViewModel,
    private val profileSlot: Int,
    private val displayName: String,
    private val avatarType: AvatarType,
    private val avatarColor: Int,
    private val accountType: AccountType,
    private val avatarCharacter: Int?,
    private val onSuccess: () -> Unit,
) {
    suspend operator fun invoke() {
        viewModel.loadingState.value = true
        viewModel.errorMessageState.value = null
        try {
            // Enum names are sent lowercased, as updateProfile does.
            val request = mutableMapOf<String, Any?>(
                "profile_slot" to profileSlot,
                "display_name" to displayName,
                "avatar_type" to avatarType.name.lowercase(),
                "avatar_color" to avatarColor,
                "account_type" to accountType.name.lowercase(),
            )
            // avatar_character is only sent for a character avatar that has one.
            if (avatarType == AvatarType.CHARACTER && avatarCharacter != null) {
                request["avatar_character"] = avatarCharacter
            }
            // A missing account number is replaced by an empty string rather than failing before
            // the request.
            val accountNumber = viewModel.credentialsManager.getAccountNumber() ?: ""
            val created = viewModel.profileApiService.createProfile("$accountNumber-01", request)
            // The new profile is appended to the stored list, so the screen sees it without
            // another list load.
            viewModel.profilesState.value = viewModel.profilesState.value + created
            // onSuccess runs only after the list holds the new profile; an exception it throws is
            // reported as a create failure.
            onSuccess()
        } catch (e: Exception) {
            Log.e("ProfileEditViewModel", "Failed to create profile", e)
            viewModel.errorMessageState.value = e.message ?: "Failed to create profile"
        } finally {
            viewModel.loadingState.value = false
        }
    }
}
