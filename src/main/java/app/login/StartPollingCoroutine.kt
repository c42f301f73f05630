/*
 * Polls the repository for this device's activation status once per round, for up to 100 rounds,
 * and turns each answer into a new copy of the view model's UI state. The attempts and errorCount
 * counters live on the view model, so they outlast a single call and this function does not reset
 * them. Each round checks for stored credentials, publishes the attempt number, sends one traced
 * poll, and then branches on the returned status or on the failure. The statuses active,
 * authorized, banned and expired end the loop; any other result waits and polls again. Running out
 * of rounds marks the state as timed out.
 */
package app.login

import android.util.Log
import app.catalog.StartupTracer
import app.catalog.DeviceUtil
import kotlinx.coroutines.delay

/**
 * Must run in a coroutine because it suspends on delay. If viewModel.attempts is already 100 or
 * more, the loop body never runs and the timeout state is set at once.
 */
internal suspend fun startPolling(viewModel: AuthViewModel, deviceId: String, pairingCode: String) {
    val pTraceId = StartupTracer.startOperation("LoginViewModel.startPolling")
    // The limit counts attempts across calls, because the counter is read from the view model
    // rather than from a local.
    while (viewModel.attempts < 100) {
        viewModel.attempts++

        var delayInterval = 3000L  // default delay between polls

        // Check whether the device still holds session credentials
        val creds = viewModel.credentialsManager
        // Either a refresh token or a B2C token is enough to count as holding credentials.
        val hasCredentials = creds.hasRefreshToken() || creds.getB2CToken() != null
        // A transient "pending" is only tolerated for a returning session
        // that still has credentials.
        val isReturningSession = viewModel.uiState.value.isReturningSession && hasCredentials
        // A returning-session flag with no credentials left is cleared together with
        // isTransientPending. Later rounds and the status argument below then treat the device as
        // a fresh login. In this case the local isReturningSession is already false.
        if (viewModel.uiState.value.isReturningSession && !hasCredentials) {
             Log.w("LoginViewModel", "Session credentials cleared mid-poll — dropping returning-session flag")
             viewModel.uiState.value = viewModel.uiState.value.copy(
                 isReturningSession = false,
                 isTransientPending = false
             )
        }
        // The attempt number is published before the network call, so the UI shows the round that
        // is in progress.
        viewModel.uiState.value = viewModel.uiState.value.copy(pollAttempt = viewModel.attempts)

        try {
            val pollTraceId = StartupTracer.startOperation("LoginViewModel.pollDeviceStatus")
            // The inner try/finally closes the poll trace even when pollDeviceStatus throws; that
            // exception then reaches the outer catch.
            val result = try {
                viewModel.authRepository.pollDeviceStatus(
                    deviceId,
                    pairingCode,
                    if (!viewModel.uiState.value.isActivated) {
                        // The credentials are checked again here instead of reusing
                        // hasCredentials. A returning session reports "authorized" only while a
                        // token still exists; an already-activated state always reports
                        // "authorized", and every other case reports "pending".
                        if (viewModel.uiState.value.isReturningSession) {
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
                StartupTracer.logEnd(pollTraceId, "LoginViewModel.pollDeviceStatus")
            }

            result
                .onSuccess { data ->
                    viewModel.errorCount = 0
                    if (data != null) {
                        when (data.status) {
                            "active", "authorized" -> {
                                // For example, firstName "Sam" gives "Welcome, Sam!" and a null
                                // firstName gives "Welcome!".
                                val name = data.firstName?.let { ", $it" } ?: ""
                                viewModel.uiState.value = viewModel.uiState.value.copy(
                                    isActivated = true,
                                    isExpired = false,
                                    statusMessage = "Activated successfully",
                                    welcomeMessage = "Welcome$name!",
                                    deviceData = data,
                                    serverStatus = "Server: OK (activated)",
                                    isTransientPending = false
                                )
                                // Each return ends the outer startPolling trace first, so every
                                // exit path closes it exactly once.
                                StartupTracer.logEnd(pTraceId, "LoginViewModel.startPolling")
                                return
                            }
                            "pending" -> {
                                // This uses the flag captured at the top of the round: it is true
                                // only if the session was returning and credentials existed before
                                // the poll.
                                if (isReturningSession) {
                                    Log.w("LoginViewModel", "Returning session got transient pending (attempt ${viewModel.attempts}) — staying on splash, polling every 10s")
                                    // Only this round waits 10 s, because delayInterval is reset
                                    // to 3000 at the start of every iteration.
                                    delayInterval = 10_000L
                                    viewModel.uiState.value = viewModel.uiState.value.copy(
                                        statusMessage = "Refreshing your session...",
                                        error = null,
                                        serverStatus = "Server: OK (pending, poll #${viewModel.attempts})",
                                        isTransientPending = true
                                    )
                                } else {
                                    // A plain pending answer also clears the returning-session
                                    // flag, so later rounds use the ordinary pending path.
                                    viewModel.uiState.value = viewModel.uiState.value.copy(
                                        statusMessage = "Waiting for activation...",
                                        error = null,
                                        serverStatus = "Server: OK (pending, poll #${viewModel.attempts})",
                                        isReturningSession = false,
                                        isTransientPending = false
                                    )
                                }
                            }
                            "banned" -> {
                                // Banned is terminal: polling stops and the ban reason from the
                                // response is shown.
                                viewModel.uiState.value = viewModel.uiState.value.copy(
                                    isBanned = true,
                                    banReason = data.banReason,
                                    statusMessage = "Access restricted"
                                )
                                StartupTracer.logEnd(pTraceId, "LoginViewModel.startPolling")
                                return
                            }
                            "relink_required", "revoked" -> {
                                // Unlike banned, this keeps polling at the default interval. It
                                // only drops the returning-session state, so the device falls back
                                // to the normal activation wait.
                                Log.w("LoginViewModel", "Server requires relink (${data.status}) — dropping returning session for Login")
                                viewModel.uiState.value = viewModel.uiState.value.copy(
                                    statusMessage = "Waiting for activation...",
                                    error = null,
                                    serverStatus = "Server: OK (${data.status}, poll #${viewModel.attempts})",
                                    isReturningSession = false,
                                    isTransientPending = false
                                )
                            }
                            "expired" -> {
                                // Expired is terminal. The expiry date is formatted for display
                                // and the response data is kept on the state.
                                viewModel.uiState.value = viewModel.uiState.value.copy(
                                    isExpired = true,
                                    formattedExpiryDate = DeviceUtil.formatDate(data.expiryDate),
                                    statusMessage = "Subscription expired",
                                    deviceData = data
                                )
                                StartupTracer.logEnd(pTraceId, "LoginViewModel.startPolling")
                                return
                            }
                            else -> {
                                // An unrecognised status still counts as a valid reply. errorCount
                                // is already zero and polling goes on.
                                Log.w("LoginViewModel", "Unknown status: ${data.status} - got valid response, continuing")
                                viewModel.uiState.value = viewModel.uiState.value.copy(
                                    statusMessage = "Waiting for activation...",
                                    error = null,
                                    serverStatus = "Server: OK (status=${data.status})"
                                )
                            }
                        }
                    } else {
                        // A response with no data also counts as a valid reply and resets the
                        // counter.
                        Log.w("LoginViewModel", "Got response but data is null - continuing to poll")
                        viewModel.errorCount = 0
                        viewModel.uiState.value = viewModel.uiState.value.copy(
                            statusMessage = "Waiting for activation...",
                            error = null
                        )
                    }
                }
                .onFailure { e ->
                    // No valid response received - keep polling
                    viewModel.errorCount++
                    val errorMsg = e.message?.take(80) ?: "unknown"
                    Log.w("LoginViewModel", "Poll error #${viewModel.errorCount}: $errorMsg - NO valid response, will retry")
                    // The message is cut to 80 characters, so a long server error cannot swamp the
                    // status line.
                    val serverStatus = "Server: FAILED x${viewModel.errorCount} ($errorMsg)"
                    // Errors one and two show "Connecting..."; from the third consecutive failure
                    // on, the support error text is also set.
                    if (viewModel.errorCount >= 3) {
                        viewModel.uiState.value = viewModel.uiState.value.copy(
                            statusMessage = "Connection error - retrying...",
                            error = "No connection to Home - please restart the firestick and if it persists please contact support",
                            serverStatus = serverStatus
                        )
                    } else {
                        viewModel.uiState.value = viewModel.uiState.value.copy(
                            statusMessage = "Connecting... (attempt ${viewModel.attempts})",
                            serverStatus = serverStatus
                        )
                    }
                }
        } catch (e: Exception) {
            // Exceptions thrown during the poll share errorCount with returned failures. For
            // example, two failures followed by one exception reach the threshold of 3; the status
            // is labelled ERROR instead of FAILED.
            viewModel.errorCount++
            val errorMsg = e.message?.take(80) ?: "unknown"
            Log.e("LoginViewModel", "Poll exception #${viewModel.errorCount}: $errorMsg", e)
            val serverStatus = "Server: ERROR x${viewModel.errorCount} ($errorMsg)"
            if (viewModel.errorCount >= 3) {
                viewModel.uiState.value = viewModel.uiState.value.copy(
                    statusMessage = "Connection error - retrying...",
                    error = "No connection to Home - please restart the firestick and if it persists please contact support",
                    serverStatus = serverStatus
                )
            } else {
                viewModel.uiState.value = viewModel.uiState.value.copy(
                    statusMessage = "Connecting... (attempt ${viewModel.attempts})",
                    serverStatus = serverStatus
                )
            }
        }

        // The wait is 3 s by default or 10 s after a transient pending. A hundred default rounds
        // add at least 300 s of waiting on top of request time.
        delay(delayInterval)
    }

    // This point is reached only when no round produced a terminal status.
    Log.w("LoginViewModel", "Activation polling timed out after 100 attempts - never got valid 'active' response")
    viewModel.uiState.value = viewModel.uiState.value.copy(
        isTimedOut = true,
        statusMessage = "Activation timed out. Tap to retry.",
    )
    // Closes the outer trace on the timeout path, matching the early returns.
    StartupTracer.logEnd(pTraceId, "LoginViewModel.startPolling")
}
