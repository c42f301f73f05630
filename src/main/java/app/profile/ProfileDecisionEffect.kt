/*
 * Turns the outcome of the profile check into navigation: the selector when a profile is pending,
 * home when one is selected, and nothing otherwise. It shares the handled flag with the login and
 * watchdog effects, setting it after profileDelay and just before navigating, and it logs its
 * outer timing in finally.
 */
package app.profile

import androidx.compose.runtime.MutableState
import app.catalog.StartupTracer
import app.util.DbTransactions
import com.drareza.data.profile.UserProfile

internal class ProfileDecisionEffect(
    private val navigateToProfileSelector: () -> Unit,
    private val navigateToHome: () -> Unit,
    private val handled: MutableState<Boolean>,
    private val checkingProfile: MutableState<Boolean>,
    private val hasPendingProfile: MutableState<Boolean>,
    private val profileDelay: Long,
    private val selectedProfile: MutableState<UserProfile?>
) {
    suspend fun invoke() {
        if (handled.value) {
            return Unit
        }
        val scProfile = StartupTracer.startTiming("WelcomeScreen.LaunchedEffect.profileDecision")
        try {
            // While the check is still running, no decision is made and handled stays false, so a
            // later invoke can act once the check finishes.
            if (checkingProfile.value) {
                return Unit
            } else if (hasPendingProfile.value) {
                DbTransactions.awaitDelay(profileDelay)
                handled.value = true
                val scNav = StartupTracer.startTiming("WelcomeScreen.navigateToProfileSelector")
                navigateToProfileSelector()
                StartupTracer.logEnd(scNav, "WelcomeScreen.navigateToProfileSelector")
                return Unit
            } else if (selectedProfile.value != null) {
                DbTransactions.awaitDelay(profileDelay)
                handled.value = true
                val scNav = StartupTracer.startTiming("WelcomeScreen.navigateToHome")
                navigateToHome()
                StartupTracer.logEnd(scNav, "WelcomeScreen.navigateToHome")
                return Unit
            } else {
                return Unit
            }
        } finally {
            StartupTracer.logEnd(scProfile, "WelcomeScreen.LaunchedEffect.profileDecision")
        }
    }
}
