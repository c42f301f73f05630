/*
 * Forces navigation if no other effect has done so, after 30 seconds plus watchdogTimeout. handled
 * is rechecked after each wait, since the login or profile effect may have navigated in the
 * meantime, and it is set before this class navigates.
 */
package app.profile

import android.util.Log
import androidx.compose.runtime.MutableState
import app.login.LoginUiState
import app.util.DbTransactions
import kotlinx.coroutines.delay

// Forces navigation away from the splash if nothing else has navigated within 30 seconds.
internal class SplashWatchdog(
    private val navigateToHome: () -> Unit,
    private val navigateToProfileSelector: () -> Unit,
    private val loginState: MutableState<LoginUiState>,
    private val handled: MutableState<Boolean>,
    private val checkingProfile: MutableState<Boolean>,
    private val watchdogTimeout: Long,
    private val profileSelected: MutableState<Boolean>
) {
    suspend fun invoke() {
        // Without a device key, or once handled is set, the watchdog is not armed.
        if (loginState.value.deviceKey.isEmpty() || handled.value) {
            return Unit
        }
        delay(30_000L)
        if (handled.value) {
            return Unit
        }
        Log.w("WelcomeScreen", "Splash watchdog fired after 30000ms (activated=" + loginState.value.isActivated + ", pollAttempt=" + loginState.value.pollAttempt + ", returning=" + loginState.value.isReturningSession + ", transientPending=" + loginState.value.isTransientPending + ", checkingProfile=" + checkingProfile.value + ") \u2014 forcing navigation")
        DbTransactions.awaitDelay(watchdogTimeout)
        if (handled.value) {
            return Unit
        }
        handled.value = true
        // Both branches for an activated login go home, so profileSelected does not change the
        // target. Any login that is not activated goes to the selector.
        if (loginState.value.isActivated && profileSelected.value) {
            navigateToHome()
            return Unit
        } else if (loginState.value.isActivated) {
            navigateToHome()
            return Unit
        } else {
            navigateToProfileSelector()
            return Unit
        }
    }
}
