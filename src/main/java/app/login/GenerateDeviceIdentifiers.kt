/*
 * Fetches device identifiers, keeps them on the view model and in uiState, then passes them to
 * checkLogin. A failure anywhere, including inside checkLogin, replaces the status with a retry
 * prompt and an error, and the finally block closes the startup timing on every path.
 */
package app.login

import android.util.Log
import app.catalog.DeviceUtil
import app.catalog.StartupTracer

suspend fun AuthViewModel.generateDeviceIdentifiers() {
    val startTime = StartupTracer.startTiming("LoginViewModel.generateDeviceIdentifiers")
    try {
        uiState.value = uiState.value.copy(statusMessage = "Initializing device...")
        
        val identifiers = DeviceUtil.getDeviceKey(context)
        
        deviceIdentifiers = identifiers
        
        // Each copy keeps the other state fields, and the status advances only once the
        // identifiers are known.
        uiState.value = uiState.value.copy(
            statusMessage = "Checking for login...",
            deviceKey = identifiers.deviceKey,
            mediaDrmId = identifiers.mediaDrmId
        )
        
        checkLogin(identifiers.deviceKey, identifiers.mediaDrmId)
    } catch (e: Exception) {
        Log.e("LoginViewModel", "Failed to generate device identifiers", e)
        uiState.value = uiState.value.copy(
            statusMessage = "Tap to retry",
            error = "No connection to Home - please restart the firestick and if it persists please contact support"
        )
    } finally {
        StartupTracer.endTiming(startTime, "LoginViewModel.generateDeviceIdentifiers")
    }
}
