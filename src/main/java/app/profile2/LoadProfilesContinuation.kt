/*
 * Loads the profile list for the stored account number into the view model's flows and retries a
 * failed API call. run sets the loading flag first and clears it on every exit. On success it
 * publishes the profiles and clears both the error and the pending profile. After the last failure
 * it shows a mapped error message.
 */
package app.profile2

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadProfilesContinuation(private val viewModel: ProfileSelectorViewModel) {

    suspend fun run() {
        viewModel.loadingFlow.value = true
        viewModel.errorFlow.value = null

        val accountNumber = viewModel.credentialsManager.getAccountNumber()
        if (accountNumber == null) {
            viewModel.errorFlow.value = "Account number not found"
            viewModel.loadingFlow.value = false
            return
        }

        // Up to three attempts, two seconds apart.
        repeat(3) { attempt ->
            try {
                // The account number gets a fixed "-01" suffix, so account 12345 is listed as
                // 12345-01.
                val accountId = "$accountNumber-01"
                val result = viewModel.profileApiService.listProfiles(accountId)
                viewModel.profilesFlow.value = result
                viewModel.errorFlow.value = null
                viewModel.pendingProfileFlow.value =
                    null

                viewModel.loadingFlow.value = false
                return
            } catch (e: Exception) {
                Log.e("ProfileSelectorViewModel", "Failed to load profiles (attempt ${attempt + 1}/3)", e)
                // attempt runs 0, 1, 2, so only the first two failures wait, and the third reports
                // at once.
                if (attempt < 2) {
                    delay(2000)
                } else {
                    val detailed = ConnectionErrors.mapErrorMessage(e.message)
                    viewModel.errorFlow.value = detailed
                    // Logging runs in its own coroutine on the view model scope, so run does not
                    // wait for it.
                    viewModel.viewModelScope.launch {
                        viewModel.logError(e)
                    }
                }
            }
        }

        viewModel.loadingFlow.value = false
    }
}
