/*
 * Makes a single auto-connect attempt on the Home or My TV tab: after a 150 ms wait it focuses a
 * button, then marks the connection valid and the attempt done.
 */
package app.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun deviceAutoConnect(
    activeTab: String,
    homeButtonFocusRequester: FocusRequester,
    settingsButtonFocusRequester: FocusRequester,
    shouldAutoConnect: MutableState<Boolean>,
    hasAttemptedAutoConnect: MutableState<Boolean>,
    isVpnServerValid: MutableState<Boolean>,
    isCheckingVpnServer: MutableState<Boolean>,
    vpnServerCheckError: MutableState<String?>,
    hasValidConnection: MutableState<Boolean>
) {
    if (!shouldAutoConnect.value) return
    if (hasAttemptedAutoConnect.value) return
    // Proceeds only if no server check is running, none has succeeded and none has reported an
    // error.
    if (isVpnServerValid.value || isCheckingVpnServer.value) return
    if (vpnServerCheckError.value != null) return
    if (activeTab !in listOf("Home", "My TV")) return

    delay(150L)
    try {
        if (activeTab == "My TV") {
            homeButtonFocusRequester.requestFocus()
        } else {
            settingsButtonFocusRequester.requestFocus()
        }
        hasValidConnection.value = true
        // Set only after the focus request succeeds, so a failed request leaves the attempt open
        // for a later run.
        hasAttemptedAutoConnect.value = true
    } catch (_: Exception) {
        // Focus request can fail if component isn't laid out yet
    }
}
