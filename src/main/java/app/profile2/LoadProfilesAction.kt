/*
 * Refreshes the edit view model's profile list from the server, using the account number with
 * "-01" appended. A missing account number or a thrown exception is reported as error text. Unlike
 * the single-profile load, it leaves the selected profile and the new-profile flag untouched.
 */
package app.profile2

import android.util.Log

class LoadProfilesAction(
    private val viewModel: ProfileEditViewModel) {

    suspend operator fun invoke() {
        viewModel.loadingState.value = true
        viewModel.errorMessageState.value = null

        try {
            val accountNumber = viewModel.credentialsManager.accountNumber
            if (accountNumber != null) {
                val profiles = viewModel.profileApiService.listProfiles("$accountNumber-01")
                viewModel.profilesState.value = profiles
            } else {
                viewModel.errorMessageState.value = "Account number not found"
            }
        } catch (e: Exception) {
            Log.e("ProfileEditViewModel", "Failed to load profiles", e)
            viewModel.errorMessageState.value = e.message ?: "Failed to load profiles"
        } finally {
            viewModel.loadingState.value = false
        }
    }
}
