/*
 * Loads the account's profiles in order to edit one of them. The list is fetched for the account
 * number with "-01" appended, stored on the view model, and searched for the requested id. A match
 * becomes the edited profile and takes the screen out of new-profile mode. No match, or a missing
 * account number, leaves only an error text.
 */
package app.profile2

import android.util.Log

class LoadProfileAction(
    private val viewModel: ProfileEditViewModel,
    private val profileId: String) {

    suspend operator fun invoke() {
        viewModel.loadingState.value = true
        viewModel.errorMessageState.value = null

        // Load profiles from backend to find the one to edit
        try {
            val accountNumber = viewModel.credentialsManager.accountNumber
            if (accountNumber != null) {
                val profiles = viewModel.profileApiService.listProfiles("$accountNumber-01")
                // The list is stored even when the requested id is then not found.
                viewModel.profilesState.value = profiles

                // Find the profile by ID
                val profile = profiles.find { it.profileId == profileId }
                if (profile != null) {
                    viewModel.selectedProfileState2.value = profile
                    viewModel.selectedProfileState.value = false
                } else {
                    viewModel.errorMessageState.value = "Profile not found"
                }
            } else {
                viewModel.errorMessageState.value = "Account number not found"
            }
        } catch (e: Exception) {
            Log.e("ProfileEditViewModel", "Failed to load profile", e)
            viewModel.errorMessageState.value = e.message ?: "Failed to load profile"
        } finally {
            viewModel.loadingState.value = false
        }
    }
}
