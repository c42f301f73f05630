package app.login

import android.util.Log
import app.catalog.StartupTracer
import app.catalog.DeviceUtil
import kotlinx.coroutines.delay

/**
 * Polls device status until a terminal status (active/authorized, banned, expired) or until
 * viewModel.attempts reaches 100. The counter lives on the view model and is not reset here, so a
 * repeat call continues the count, and one made at 100 or more goes straight to the timeout state.
 */
internal suspend fun startPolling(viewModel: AuthViewModel, deviceId: String, pairingCode: String) {
    val pTraceId = StartupTracer.startOperation("LoginViewModel.startPolling")
    while (viewModel.attempts < 100) {
        viewModel.attempts++

        var delayInterval = 3000L  // default delay between polls

        // Check whether the device still holds session credentials
        val creds = viewModel.credentials
        val hasCredentials = creds.hasRefreshToken() || creds.getB2CToken() != null
        // A transient "pending" is only tolerated for a returning session
        // that still has credentials.
        val isReturningSession = viewModel.state.value.isReturningSession && hasCredentials
        // When a returning session has lost its credentials mid-poll, the flag is dropped here.
        // This happens before the status argument is built, so that poll reports "pending".
        if (viewModel.state.value.isReturningSession && !hasCredentials) {
             Log.w("LoginViewModel", "Session credentials cleared mid-poll — dropping returning-session flag")
             viewModel.state.value = viewModel.state.value.copy(
                 isReturningSession = false,
                 isRefreshingSession = false
             )
        }
        viewModel.state.value = viewModel.state.value.copy(debugAttempts = viewModel.attempts)

        try {
            val pollTraceId = StartupTracer.startOperation("LoginViewModel.pollDeviceStatus")
            val result = try {
                viewModel.authRepository.pollDeviceStatus(
                    deviceId,
                    pairingCode,
                    if (!viewModel.state.value.isActivated) {
                        // Claims "authorized" for a returning session only while a B2C token or
                        // refresh token is still present. A fresh pairing always reports "pending"
                        // until activation.
                        if (viewModel.state.value.isReturningSession) {
                            // Report "authorized" only while a credential is still present.
                            if (creds.getB2CToken() != null || creds.hasRefreshToken()) {
                                "authorized"
                            } else {
                                "pending"
                            }
                        } else {
                            "pending"
                        }
                    } else {
                        "authorized"
                    }
                )
            } finally {
                // In finally, so the trace is closed even when pollDeviceStatus throws. The
                // exception then reaches the outer catch.
                StartupTracer.logEnd(pollTraceId, "LoginViewModel.pollDeviceStatus")
            }

            result
                .onSuccess { data ->
                    viewModel.errorCount = 0
                    if (data != null) {
                        when (data.getStatus()) {
                            "active", "authorized" -> {
                                val name = data.getFirstName()?.let { ", $it" } ?: ""
                                viewModel.state.value = viewModel.state.value.copy(
                                    isRelinkRequired = false,
                                    isActivated = true,
                                    isSessionExpired = false,
                                    statusMessage = "Activated successfully",
                                    welcomeMessage = "Welcome$name!",
                                    deviceData = data,
                                    serverResponse = "Server: OK (activated)",
                                    isRefreshingSession = false
                                )
                                // Terminal statuses close the outer trace and return without the
                                // trailing delay.
                                StartupTracer.logEnd(pTraceId, "LoginViewModel.startPolling")
                                return
                            }
                            "pending" -> {
                                // A returning session stays on the refreshing screen and backs off
                                // to a 10s interval instead of 3s. Other "pending" replies fall
                                // back to the normal waiting state.
                                if (isReturningSession) {
                                    Log.w("LoginViewModel", "Returning session got transient pending (attempt ${viewModel.attempts}) — staying on splash, polling every 10s")
                                    delayInterval = 10_000L
                                    viewModel.state.value = viewModel.state.value.copy(
                                        statusMessage = "Refreshing your session...",
                                        loginError = null,
                                        serverResponse = "Server: OK (pending, poll #${viewModel.attempts})",
                                        isRefreshingSession = true
                                    )
                                } else {
                                    viewModel.state.value = viewModel.state.value.copy(
                                        statusMessage = "Waiting for activation...",
                                        loginError = null,
                                        serverResponse = "Server: OK (pending, poll #${viewModel.attempts})",
                                        isReturningSession = false,
                                        isRefreshingSession = false
                                    )
                                }
                            }
                            "banned" -> {
                                viewModel.state.value = viewModel.state.value.copy(
                                    isRelinkRequired = false,
                                    isBanned = true,
                                    banReason = data.getBanReason(),
                                    statusMessage = "Access restricted"
                                )
                                StartupTracer.logEnd(pTraceId, "LoginViewModel.startPolling")
                                return
                            }
                            "relink_required", "revoked" -> {
                                // Not terminal: the flags are reset and polling continues, so a
                                // later "active" can still finish activation.
                                Log.w("LoginViewModel", "Server requires relink (${data.getStatus()}) — dropping returning session for Login")
                                viewModel.state.value = viewModel.state.value.copy(
                                    isRelinkRequired = true,
                                    statusMessage = "Waiting for activation...",
                                    loginError = null,
                                    serverResponse = "Server: OK (${data.getStatus()}, poll #${viewModel.attempts})",
                                    isReturningSession = false,
                                    isRefreshingSession = false
                                )
                            }
                            "expired" -> {
                                viewModel.state.value = viewModel.state.value.copy(
                                    isRelinkRequired = false,
                                    isSessionExpired = true,
                                    expiryDate = DeviceUtil.formatDate(data.getExpiryDate()),
                                    statusMessage = "Subscription expired",
                                    deviceData = data
                                )
                                StartupTracer.logEnd(pTraceId, "LoginViewModel.startPolling")
                                return
                            }
                            else -> {
                                // Unrecognised statuses count as a valid reply and keep polling
                                // without touching the session flags.
                                Log.w("LoginViewModel", "Unknown status: ${data.getStatus()} - got valid response, continuing")
                                viewModel.state.value = viewModel.state.value.copy(
                                    statusMessage = "Waiting for activation...",
                                    loginError = null,
                                    serverResponse = "Server: OK (status=${data.getStatus()})"
                                )
                            }
                        }
                    } else {
                        Log.w("LoginViewModel", "Got response but data is null - continuing to poll")
                        viewModel.errorCount = 0
                        viewModel.state.value = viewModel.state.value.copy(
                            statusMessage = "Waiting for activation...",
                            loginError = null
                        )
                    }
                }
                .onFailure { e ->
                    // No valid response received - keep polling
                    viewModel.errorCount++
                    val errorMsg = e.message?.take(80) ?: "unknown"
                    Log.w("LoginViewModel", "Poll error #${viewModel.errorCount}: $errorMsg - NO valid response, will retry")
                    val serverStatus = "Server: FAILED x${viewModel.errorCount} ($errorMsg)"
                    // The user-facing error appears from the third consecutive failure on. Earlier
                    // failures only show the attempt number.
                    if (viewModel.errorCount >= 3) {
                        viewModel.state.value = viewModel.state.value.copy(
                            statusMessage = "Connection error - retrying...",
                            loginError = "No connection to Home - please restart the firestick and if it persists please contact support",
                            serverResponse = serverStatus
                        )
                    } else {
                        viewModel.state.value = viewModel.state.value.copy(
                            statusMessage = "Connecting... (attempt ${viewModel.attempts})",
                            serverResponse = serverStatus
                        )
                    }
                }
        } catch (e: Exception) {
            // Catches anything thrown outside the Result, such as from pollDeviceStatus itself. It
            // updates the same error counter as onFailure, so both paths share one threshold.
            viewModel.errorCount++
            val errorMsg = e.message?.take(80) ?: "unknown"
            Log.e("LoginViewModel", "Poll exception #${viewModel.errorCount}: $errorMsg", e)
            val serverStatus = "Server: ERROR x${viewModel.errorCount} ($errorMsg)"
            if (viewModel.errorCount >= 3) {
                viewModel.state.value = viewModel.state.value.copy(
                    statusMessage = "Connection error - retrying...",
                    loginError = "No connection to Home - please restart the firestick and if it persists please contact support",
                    serverResponse = serverStatus
                )
            } else {
                viewModel.state.value = viewModel.state.value.copy(
                    statusMessage = "Connecting... (attempt ${viewModel.attempts})",
                    serverResponse = serverStatus
                )
            }
        }

        // Outside the try, so cancellation during the wait is not caught and ends polling. At the
        // default 3s interval, 100 attempts take at least 300s, plus request time.
        delay(delayInterval)
    }

    // Reached only after 100 iterations without a terminal status.
    Log.w("LoginViewModel", "Activation polling timed out after 100 attempts - never got valid 'active' response")
    viewModel.state.value = viewModel.state.value.copy(
        isRelinkRequired = false,
        isActivationTimedOut = true,
        statusMessage = "Activation timed out. Tap to retry.",
    )
    StartupTracer.logEnd(pTraceId, "LoginViewModel.startPolling")
}
