/*
 * Switches the active profile for one UserProfile. It sets the view model's loading and error
 * flows, tells the server about the switch, updates the local profile manager and reloads watch
 * progress. It then reports success through the callback.
 */
package app.profile2

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import app.coroutines.SwitchCallback
import com.drareza.data.profile.UserProfile

class ProfileSwitcher(
    private val viewModel: ProfileSelectorViewModel,
    private val profile: UserProfile,
    private val callback: SwitchCallback,
) {
    internal suspend fun run() {
        val error = viewModel.errorFlow
        val loading = viewModel.loadingFlow
            try {
                try {
                    // The old error is cleared and loading is set before any network call, so the
                    // UI shows loading with no stale error.
                    loading.value = true
                    error.value = null

                    // The slot number comes from the profile id and is sent to the server together
                    // with that id.
                    val slotNumber = viewModel.parseSlotNumber(profile.profileId)
                    viewModel.profileApiService.switchProfile(profile.profileId, slotNumber)
                    viewModel.profileManager.switchProfile(profile)

                    // Load progress from server for the new profile
                    viewModel.watchProgressRepository.loadProgressFromServer()

                    // This runs only when every step above succeeds. A failed switch only sets the
                    // error flow and calls no callback method.
                    callback.onSuccess()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("ProfileSelectorViewModel", "Failed to switch profile", e)
                    val errorMsg =
                        ConnectionErrors.mapErrorMessage(e.message)
                    error.value = errorMsg
                }
            } finally {
                // Loading is turned off on success, failure and cancellation alike.
                loading.value = false
            }
    }
}
