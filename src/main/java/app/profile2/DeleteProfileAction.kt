/*
 * Deletes a profile on the server through the edit view model, driving its loading flag and error
 * text. The slot comes from the profile id, and slot 1 is refused before any server call. Any
 * exception, even one thrown by the callback, becomes the error text.
 */
package app.profile2

import android.util.Log
import com.drareza.data.profile.UserProfile

class DeleteProfileAction(
    private val viewModel: ProfileEditViewModel,
    private val profile: UserProfile,
    private val deleteCallback: () -> Unit) {

    suspend operator fun invoke() {
        viewModel.loadingState.value = true
        viewModel.errorMessageState.value = null

        try {
            val profileIndex = ProfileEditViewModel.Companion.parseProfileIndex(profile.profileId)

            // The default profile (slot 1) can't be deleted
            if (profileIndex == 1) {
                viewModel.errorMessageState.value = "Cannot delete default profile"
                // The finally block still clears the loading flag after this early return.
                return
            }

            viewModel.profileApiService.deleteProfile(profile.profileId, profileIndex)

            // Notify the caller
            deleteCallback()
        } catch (e: Exception) {
            Log.e("ProfileEditViewModel", "Failed to delete profile", e)
            viewModel.errorMessageState.value = e.message ?: "Failed to delete profile"
        } finally {
            viewModel.loadingState.value = false
        }
    }
}
