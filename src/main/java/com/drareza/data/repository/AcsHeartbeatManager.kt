package com.drareza.data.repository

import android.util.Log
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.model.AcsHeartbeatRequest
import com.drareza.data.model.AcsHeartbeatResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Remote-support heartbeat: while the app is in the foreground (MainActivity starts and stops it)
 * and ACS is configured for the device, posts device and playback state to ACS and runs the
 * commands the answer carries (wifi test, diagnostics, log upload, cache clear, restart, logout).
 * A "standard" session beats every [STANDARD_INTERVAL_MS]; any other session (a support agent is
 * watching) every [LIVE_SESSION_INTERVAL_MS].
 */
class AcsHeartbeatManager(
    private val acsApiService: AcsApiService,
    private val credentialsManager: CredentialsManager,
    private val deviceInfoCollector: DeviceInfoCollector,
    private val playbackStateCollector: PlaybackStateCollector,
    private val acsCommandHandler: AcsCommandHandler,
    private val streamErrorReporter: StreamErrorReporter
) {
    companion object {
        private const val TAG = "AcsHeartbeat"
        internal const val STANDARD_INTERVAL_MS = 60_000L
        internal const val LIVE_SESSION_INTERVAL_MS = 15_000L
        private const val APP_VERSION = "10.0.0280 Teal Drift"
        private const val APP_CODEWORD = "Teal Drift"

        /** A command field asks for the command unless it is absent, blank, "0" or "false". */
        internal fun isRequested(value: String?): Boolean {
            val v = value?.trim() ?: return false
            return v.isNotEmpty() && v != "0" && !v.equals("false", ignoreCase = true)
        }
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    @Volatile
    private var lastError: String? = null

    @Synchronized
    fun start() {
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                val response = beatOnce()
                delay(if (response != null && response.session != "standard") LIVE_SESSION_INTERVAL_MS else STANDARD_INTERVAL_MS)
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }

    /** One heartbeat and its commands; null when ACS is not configured or the post failed. */
    internal suspend fun beatOnce(): AcsHeartbeatResponse? {
        if (!credentialsManager.isAcsConfigured()) return null
        val request = AcsHeartbeatRequest(
            appVersion = APP_VERSION,
            appCodeword = APP_CODEWORD,
            deviceStatus = deviceInfoCollector.collectDeviceStatus(),
            playbackState = playbackStateCollector.collectPlaybackState(),
            lastError = lastError
        )
        val response = try {
            acsApiService.sendHeartbeat(request)
        } catch (e: Exception) {
            lastError = e.message
            Log.w(TAG, "heartbeat failed: ${e.message}")
            null
        } ?: return null
        lastError = null
        runCommands(response)
        return response
    }

    private suspend fun runCommands(response: AcsHeartbeatResponse) {
        if (isRequested(response.wifiTest)) acsCommandHandler.handleWifiTest()
        if (isRequested(response.runDiagnostics)) acsCommandHandler.handleRunDiagnostics()
        if (isRequested(response.uploadLogs)) acsCommandHandler.handleUploadLogs()
        if (isRequested(response.clearCache)) acsCommandHandler.handleClearCache()
        // Logout restarts the app itself, so a restart request is not run after it.
        if (isRequested(response.logout)) {
            Log.w(TAG, "remote logout requested")
            acsCommandHandler.handleLogout()
        } else if (isRequested(response.restartApp)) {
            acsCommandHandler.handleRestartApp()
        }
    }
}
