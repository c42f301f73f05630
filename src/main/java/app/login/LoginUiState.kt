/*
 * Holds the immutable state of the login screen, which callers replace through copy, as
 * generateDeviceIdentifiers does for status, keys and error.
 */
package app.login

import com.drareza.data.model.DeviceStatusData

/**
 * deviceKey and mediaDrmId show placeholder text until identifiers arrive, and error stays null
 * unless a failure sets it.
 */
data class LoginUiState(
    val isPolling: Boolean = false,
    val isActivated: Boolean = false,
    val isTimedOut: Boolean = false,
    val isExpired: Boolean = false,
    val isBanned: Boolean = false,
    val banReason: String? = null,
    val formattedExpiryDate: String? = null,
    val pollAttempt: Int = 0,
    val statusMessage: String = "Initializing...",
    val welcomeMessage: String = "",
    val deviceData: DeviceStatusData? = null,
    val deviceKey: String = "loading...",
    val mediaDrmId: String = "loading...",
    val error: String? = null,
    val serverStatus: String = "Checking...",
    val isReturningSession: Boolean = false,
    val isTransientPending: Boolean = false,
)
