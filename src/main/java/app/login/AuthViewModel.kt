package app.login

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.DeviceIdentifiers
import app.catalog.StartupTracer
import com.drareza.data.repository.AuthRepository
import com.drareza.data.repository.CredentialsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Device activation (the login screens; its log tag is LoginViewModel). At start it either resumes
 * a saved session (refresh token and device key present: verify by polling as a returning
 * session) or clears everything and shows the login prompt: device identifiers, then device
 * status polling until the server reports the device active (startPolling). The activation check
 * is the server's: nothing here marks a device active by itself.
 */
class AuthViewModel(
    val authRepository: AuthRepository,
    val credentialsManager: CredentialsManager,
    val context: Context,
) : ViewModel() {

    @JvmField
    val uiState: MutableStateFlow<LoginUiState> = MutableStateFlow(LoginUiState())

    /** Identifiers of this device once known; the power-on retry falls back to them. */
    @JvmField
    var deviceIdentifiers: DeviceIdentifiers? = null

    /** Polls made so far (startPolling stops at 100); not reset between polls. */
    var attempts: Int = 0

    /** Consecutive failed polls; the error text shows from the third on. */
    var errorCount: Int = 0

    private var pollingJob: Job? = null

    init {
        // At startup, decides whether to resume a saved login or to show the login prompt.
        viewModelScope.launch {
            val startTiming = StartupTracer.startTiming("LoginViewModel.init.authStateResolution")
            try {
                // The credentials read has its own timer, which is not closed if a read throws.
                val startTiming2 = StartupTracer.startTiming("LoginViewModel.init.credentialsRead")
                val hasRefreshToken = credentialsManager.hasRefreshToken()
                val deviceKey = credentialsManager.getDeviceKey()
                val deviceDrmId = credentialsManager.getDeviceDrmId()
                StartupTracer.logEnd(startTiming2, "LoginViewModel.init.credentialsRead")
                if (hasRefreshToken) {
                    // A refresh token without a device key is treated as unusable, and an empty
                    // key counts as missing. Everything is cleared and login starts fresh.
                    if (deviceKey.isNullOrEmpty()) {
                        Log.w("LoginViewModel", "Has refresh token but no device key - clearing and starting fresh")
                        credentialsManager.clearAll()
                        showLoginPrompt()
                    } else {
                        // The identifiers are stored before startVerify so that the power-on
                        // retry can fall back to them when the state's key is blank.
                        deviceIdentifiers = DeviceIdentifiers(deviceKey, deviceDrmId ?: "")
                        uiState.value = uiState.value.copy(
                            statusMessage = "Verifying login...",
                            deviceKey = deviceKey,
                            mediaDrmId = deviceDrmId ?: "",
                            isReturningSession = true,
                        )
                        startVerify(deviceKey, deviceDrmId ?: "")
                    }
                } else {
                    // Without a refresh token, any leftover device data is wiped as well.
                    credentialsManager.clearAll()
                    showLoginPrompt()
                }
            } catch (e: Exception) {
                // Any exception clears the credentials and falls back to the prompt.
                Log.e("LoginViewModel", "Failed to initialize login", e)
                credentialsManager.clearAll()
                showLoginPrompt()
            } finally {
                // The outer timer is closed on every path, including failures.
                StartupTracer.logEnd(startTiming, "LoginViewModel.init.authStateResolution")
            }
        }
    }

    /** A new device activation: identifiers first, then polling with them (checkLogin). */
    fun showLoginPrompt() {
        viewModelScope.launch(Dispatchers.IO) { generateDeviceIdentifiers() }
    }

    /** Polls the status of this device until the server answers a terminal status. */
    fun checkLogin(deviceKey: String, mediaDrmId: String) {
        uiState.value = uiState.value.copy(isPolling = true)
        poll(deviceKey, mediaDrmId)
    }

    /** Verifies a saved session by polling its device key (as a returning session). */
    fun startVerify(deviceKey: String, mediaDrmId: String) {
        uiState.value = uiState.value.copy(isPolling = true)
        poll(deviceKey, mediaDrmId)
    }

    /** Starts over after a time-out or an error: a fresh state, counters at zero, the prompt. */
    fun restartLogin() {
        pollingJob?.cancel()
        attempts = 0
        errorCount = 0
        uiState.value = LoginUiState()
        showLoginPrompt()
    }

    private fun poll(deviceKey: String, mediaDrmId: String) {
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            try {
                startPolling(this@AuthViewModel, deviceKey, mediaDrmId)
            } finally {
                if (pollingJob === coroutineContext[Job]) {
                    uiState.value = uiState.value.copy(isPolling = false)
                }
            }
        }
    }
}
