/*
 * Decides at startup whether to apply a profile automatically or leave the user on the profile
 * selector. It clears the completion flag on the main thread, then reads the stored selection,
 * saved profile ID and account number. If a value is missing or no profiles come back, it marks
 * the profile completed and returns. Otherwise it applies either the saved ID or an entry from the
 * account's profile list, fetched under a 15-second timeout. Failures set errorMessage, and
 * StartupTracer timing wraps the whole run.
 */
package app.profile

import android.util.Log
import app.catalog.StartupTracer
import com.drareza.data.profile.UserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal suspend fun ProfileDecisionViewModel.checkProfileAndDecide() {
    val startTime = StartupTracer.startOperation("ProfileDecisionViewModel.checkProfileAndDecide")
    try {
        withContext(Dispatchers.Main) {
            Log.d("ProfileDecisionViewModel", "Checking profile requirement/decision by activation state")
            // Only users who selected a profile before are reset here, and this happens before the
            // reads below so they see the cleared flag.
            if (profileManager.hasEverSelectedProfile()) {
                Log.d("ProfileDecisionViewModel", "Resetting previous profile completion state for return-to-app flow")
                profileManager.markProfileNotCompleted()
            }
        }

        val profileWasSelected = profileManager.hasEverSelectedProfile()
        val savedProfileId = profileManager.getSavedProfileId()
        val accountNumber = credentialsManager.getAccountNumber()

        if (!profileWasSelected) {
            Log.w("ProfileDecisionViewModel", "First-time user — show profile selector")
            withContext(Dispatchers.Main) {
                profileManager.markProfileCompleted()
            }
            return
        }

        if (savedProfileId == null) {
            Log.w("ProfileDecisionViewModel", "No saved profile ID — show profile selector")
            withContext(Dispatchers.Main) {
                profileManager.markProfileCompleted()
            }
            return
        }

        // Without an account number the primary ID cannot be built, so the saved ID is applied
        // with a placeholder name.
        if (accountNumber == null) {
            Log.w("ProfileDecisionViewModel", "No account number while activated — fallback to saved profile ID")
            applyAutoSelectedProfile(UserProfile(profileId = savedProfileId, profileName = "User"))
            return
        }

        // The primary profile of an account carries the "-01" suffix
        val primaryProfileId = "$accountNumber-01"

        val profiles = try {
            val listStartTime = StartupTracer.startOperation("ProfileDecisionViewModel.listProfiles")
            try {
                // When the timeout fires it throws an Exception, so the catch below treats a slow
                // call the same as a failed one.
                withTimeout(15_000L) {
                    profileManager.listProfiles(primaryProfileId)
                }
            } finally {
                StartupTracer.endTiming(listStartTime, "ProfileDecisionViewModel.listProfiles")
            }
        } catch (e: Exception) {
            Log.e("ProfileDecisionViewModel", "listProfiles failed — fallback to saved profile (no selector)", e)
            withContext(Dispatchers.Main) {
                errorMessage = "Profile API unavailable. Using saved profile."
            }
            applyAutoSelectedProfile(UserProfile(profileId = savedProfileId, profileName = "User"))
            return
        }

        if (profiles.isEmpty()) {
            Log.w("ProfileDecisionViewModel", "No profiles returned — show profile selector")
            withContext(Dispatchers.Main) {
                profileManager.markProfileCompleted()
            }
            return
        }

        // The saved ID wins, then the default entry, then the first entry. For example, if saved
        // "A-02" is missing and "A-01" is the default, "A-01" is applied.
        val profileToApply = profiles.firstOrNull { it.profileId == savedProfileId }
            ?: profiles.firstOrNull { it.isDefault }
            ?: profiles.first()
        applyAutoSelectedProfile(profileToApply)
    } catch (e: Exception) {
        Log.e("ProfileDecisionViewModel", "Error checking profile state", e)
        withContext(Dispatchers.Main) {
            errorMessage = "Error: ${e.message}"
        }
    } finally {
        // NonCancellable lets the final log run even after the coroutine is cancelled.
        withContext(NonCancellable + Dispatchers.Main) {
            Log.d("ProfileDecisionViewModel", "Profile validation complete — continuing to home")
        }
        StartupTracer.endTiming(startTime, "ProfileDecisionViewModel.checkProfileAndDecide")
    }
}
