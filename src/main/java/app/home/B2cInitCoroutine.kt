/*
 * Runs the home screen's B2C setup. It marks loading, then either goes straight to content loading
 * when the repository reports B2C already initialized, or calls initializeB2C and, on success,
 * sets hydrationEnabledState and launches content loading in the view model's scope. Failures,
 * whether returned in the Result or thrown, become user-facing messages written to
 * selectedRailState. StartupTracer timings wrap both the whole call and the initializeB2C call,
 * and the finally block clears loading on every path.
 */
package app.home

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.catalog.StartupTracer
import com.drareza.data.api.SubscriptionException
import kotlinx.coroutines.launch

class B2cInitCoroutine(private val viewModel: HomeViewModel) {
    suspend fun initializeB2CAndLoadContent() {
        val traceId = StartupTracer.startOperation("HomeViewModel.initializeB2CAndLoadContent")
        val isLoading = viewModel.loadingState
        val isB2CInitialized = viewModel.hydrationEnabledState
        val subscriptionError = viewModel.selectedRailState
        val contentRepository = viewModel.contentRepository
        val credentialsManager = viewModel.credentialsManager
        // This is set before the try so that the outer finally, which resets it to false, pairs
        // with it on every exit, including the early return when B2C is already initialized.
        isLoading.value = true

        try {
            val hasB2cToken = credentialsManager.b2CToken != null
            val hasStreamBaseUrl = credentialsManager.streamBaseUrl != null
            val serverUrl = credentialsManager.serverUrl
            // Diagnostic fields; the resulting map is not used further.
            mapOf(
                "hasB2CToken" to hasB2cToken,
                "hasStreamBaseUrl" to hasStreamBaseUrl,
                "serverUrl" to (serverUrl?.take(60) ?: "NULL"),
                "isB2CConfigured" to contentRepository.isB2CInitialized()
            )
            // On the already-initialized path initializeB2C is skipped, but hydrationEnabledState
            // is still set and content is still loaded. The return still passes through the
            // finally below.
            if (contentRepository.isB2CInitialized()) {
                isB2CInitialized.value = true
                viewModel.viewModelScope.launch {
                    LoadContentCoroutine(viewModel)
                }
                return
            }
            Log.i("HomeViewModel", "=== Initializing B2C API ===")
            val b2cInitTraceId = StartupTracer.startOperation("HomeViewModel.contentRepository.initializeB2C")
            // The inner finally ends the initializeB2C timing even if the call throws. Such a
            // throw then falls to the outer catch, which sets the generic message.
            val result = try {
                contentRepository.initializeB2C()
            } finally {
                StartupTracer.endTiming(b2cInitTraceId, "HomeViewModel.contentRepository.initializeB2C")
            }

            // A failure can arrive here as a failed Result rather than a throw.
            // SubscriptionException gets its own message, and any other exception gets the
            // connection message.
            val exception = result.exceptionOrNull()
            if (exception == null) {
                Log.i("HomeViewModel", "✅ B2C initialized successfully")
                isB2CInitialized.value = true
                viewModel.viewModelScope.launch {
                    LoadContentCoroutine(viewModel)
                }
            } else {
                mapOf("error" to (exception.message ?: ""))
                if (exception is SubscriptionException) {
                    Log.e("HomeViewModel", "❌ Subscription not active: ${exception.message}")
                    subscriptionError.value = "Your subscription is not active. Please add a time package or contact support if you believe this is incorrect."
                } else {
                    Log.e("HomeViewModel", "❌ B2C initialization failed: ${exception.message}", exception)
                    subscriptionError.value = "Failed to connect to service. Please check your internet connection and try again."
                }
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "❌ B2C initialization error", e)
            mapOf("error" to (e.message ?: ""))
            subscriptionError.value = "An error occurred. Please try again."
        } finally {
            mapOf(
                "isLoadingBeforeClear" to isLoading.value,
                "isB2CInitialized" to isB2CInitialized.value,
                "subscriptionError" to (subscriptionError.value ?: "none")
            )
            isLoading.value = false
            StartupTracer.endTiming(traceId, "HomeViewModel.initializeB2CAndLoadContent")
        }
    }
}
