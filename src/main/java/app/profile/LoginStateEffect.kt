/*
 * Reacts to the current login state by starting the profile check, sending the user to login, or
 * waiting for a later call. The handled flag is shared with the profile and watchdog effects, and
 * once it is set every later invoke returns at once. The outer timing is closed in finally, so it
 * is logged on every return path.
 */
package app.profile

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.catalog.StartupTracer
import app.login.LoginUiState
import app.util.DbTransactions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LoginStateEffect(
    private val viewModel: ProfileDecisionViewModel,
    private val navigateToLogin: () -> Unit,
    private val handled: MutableState<Boolean>,
    private val loginState: MutableState<LoginUiState>,
    private val pollDelay: Long
) {
    suspend fun invoke() {
        if (handled.value) {
            return Unit
        }
        val scLogin = StartupTracer.startTiming("WelcomeScreen.LaunchedEffect.loginState")
        try {
            val state = loginState.value
            // An empty device key means there is nothing to act on yet. handled stays false, so a
            // later invoke can still decide.
            if (state.deviceKey.isEmpty()) {
                return Unit
            }
            // This branch only launches the check on IO and returns without setting handled, so
            // navigation is left to the profile decision. The timing covers the launch, not the
            // check.
            if (state.isActivated) {
                val scProfile = StartupTracer.startTiming("WelcomeScreen.triggerProfileDecision")
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.checkProfileAndNavigate()
                }
                StartupTracer.logEnd(scProfile, "WelcomeScreen.triggerProfileDecision")
                return Unit
            } else if (state.isExpired || state.isBanned) {
                DbTransactions.awaitDelay(pollDelay)
                handled.value = true
                val scNav = StartupTracer.startTiming("WelcomeScreen.navigateToLogin.expiredOrBanned")
                navigateToLogin()
                StartupTracer.logEnd(scNav, "WelcomeScreen.navigateToLogin.expiredOrBanned")
                return Unit
            } else {
                // Example: pollAttempt 1, with no returning session and nothing transient pending,
                // navigates after pollDelay. A pollAttempt of 0 does nothing until a later invoke.
                val shouldNavigate = state.pollAttempt >= 1 && !state.isReturningSession && !state.isTransientPending
                if (shouldNavigate) {
                    DbTransactions.awaitDelay(pollDelay)
                    handled.value = true
                    val scNav = StartupTracer.startTiming("WelcomeScreen.navigateToLogin.pollAttempt")
                    navigateToLogin()
                    StartupTracer.logEnd(scNav, "WelcomeScreen.navigateToLogin.pollAttempt")
                }
                return Unit
            }
        } finally {
            StartupTracer.logEnd(scLogin, "WelcomeScreen.LaunchedEffect.loginState")
        }
    }
}
