package app.crash

import android.content.Context
import android.util.Log
import com.drareza.data.api.AcsApiService
import com.drareza.data.model.AcsCrashRequest
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Uploads the device debug snapshot ([DeviceSnapshotCollector]) to ACS once per process, before
 * CrashReportManager reports the startup lifecycle events (ServiceProvider id 34).
 */
class DeviceDebugSnapshotUploader(
    private val context: Context,
    private val acsApiService: AcsApiService,
    private val credentialsManager: CredentialsManager,
    private val collector: DeviceSnapshotCollector,
    private val apiClient: CronetApiClient,
) {
    @Volatile
    private var uploaded = false

    /** Throws when the upload fails, so the caller skips the lifecycle events of this start. */
    suspend fun uploadSnapshot() {
        if (uploaded) return
        if (!credentialsManager.isAcsConfigured()) return
        val snapshot = collector.collectDeviceInfo()
        val nowMs = System.currentTimeMillis()
        val request = AcsCrashRequest(
            appVersion = "10.0.0280 Teal Drift",
            appCodeword = "Teal Drift",
            crashId = "snapshot_" + UUID.randomUUID().toString(),
            crashType = "device_snapshot",
            crashTime = nowMs / 1000.0,
            crashTimeLocal = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(nowMs)),
            deviceState = snapshot.filterValues { it != null }.mapValues { it.value!! },
        )
        acsApiService.uploadCrashReport(request) ?: throw IOException("device snapshot upload failed")
        uploaded = true
        Log.i(TAG, "Device debug snapshot uploaded (${snapshot.size} fields)")
    }

    private companion object {
        const val TAG = "DeviceDebugSnapshot"
    }
}
