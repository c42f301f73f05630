/*
 * Carries out remote management commands (clear cache, logout, restart, diagnostics, log upload
 * and a WiFi test) and returns true or false for each. The handler methods call the private probes
 * and collectors, build an AcsLogsRequest and send it through acsApiService.uploadLogs. A handler
 * returns true only when that call succeeds with success set, and false when any exception is
 * caught. Restart and logout end the app process after scheduling a relaunch. Log upload prefers a
 * long-running logcat stream owned by logShipper and uploads a single batch only when that stream
 * cannot start.
 */
package com.drareza.data.repository

import logging.LogShipper
import app.crash.LogcatReader
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.drareza.MainActivity
import com.drareza.data.api.AcsApiService
import com.drareza.data.model.AcsLogsRequest
import com.drareza.data.model.LogEntry
import com.drareza.data.model.LogcatEntry
import com.drareza.network.Ipv4Only
import com.drareza.player.UnifiedPlayerPool
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AcsCommandHandler(
    private val context: Context,
    private val acsApiService: AcsApiService,
    private val credentialsManager: CredentialsManager,
    private val deviceInfoCollector: DeviceInfoCollector
) {

    private val logShipper = LogShipper(acsApiService)

    companion object {
        private const val TAG = "AcsCommandHandler"
        // Used only by the one-off fallback in handleUploadLogs. The streaming path passes its own
        // literal "-T 1000" to logcat, so changing this value does not change the stream.
        private const val UPLOAD_LOG_LINES = 1000
    }

    /**
     * Collect device info for log uploads.
     */
    private fun collectDeviceInfo(): Map<String, Any> {
        // Any exception, including one from collectDeviceStatus, gives an empty map so that
        // callers can still send their upload. A null device status gives 0.0 for both memory
        // fields.
        return try {
            val deviceStatus = deviceInfoCollector.collectDeviceStatus()
            mapOf(
                "device_model" to Build.MODEL,
                "device_manufacturer" to Build.MANUFACTURER,
                "android_version" to Build.VERSION.RELEASE,
                "android_sdk" to Build.VERSION.SDK_INT,
                "memory_usage_mb" to (deviceStatus?.memoryUsageMb ?: 0.0),
                "memory_usage_percent" to (deviceStatus?.memoryUsagePercent ?: 0.0)
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error collecting device info", e)
            emptyMap()
        }
    }

    private suspend fun collectLogcatLogs(lineCount: Int): List<LogcatEntry> {
        // Runs the blocking logcat read on the IO dispatcher. A failure returns an empty list, so
        // the fallback upload still goes out with no lines.
        return withContext(Dispatchers.IO) {
            try {
                LogcatReader.readTail(lineCount)
            } catch (e: Exception) {
                Log.e(TAG, "Error collecting logcat logs", e)
                emptyList()
            }
        }
    }

    /**
     * Run a speed test by downloading a test file and measuring throughput.
     */
    private suspend fun runSpeedTest(): Map<String, Any> = withContext(Dispatchers.IO) {
        try {
            // The timer starts before connect, so the measured duration covers connection setup as
            // well as the download. Small files therefore give low figures: 5000 bytes in 250 ms
            // is 40000 bits / 0.25 s = 160000 bit/s, which is 0.16 Mbps.
            val startTime = System.currentTimeMillis()
            
            val testUrl = "https://www.google.com/favicon.ico"
            val connection = URL(testUrl).openConnection()
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.connect()
            
            val inputStream = connection.getInputStream()
            val bytes = inputStream.use { it.readBytes() }
            
            val endTime = System.currentTimeMillis()
            val durationMs = endTime - startTime
            val sizeBytes = bytes.size
            
            // A zero duration reports 0.0 rather than dividing by zero.
            val speedMbps = if (durationMs > 0) {
                (sizeBytes * 8.0) / (durationMs / 1000.0) / 1_000_000
            } else 0.0
            
            mapOf(
                "duration_ms" to durationMs,
                "size_bytes" to sizeBytes,
                "speed_mbps" to speedMbps,
                "success" to true
            )
        } catch (e: Exception) {
            Log.e(TAG, "Speed test failed", e)
            mapOf(
                "success" to false,
                "error" to (e.message ?: "Unknown error")
            )
        }
    }

    /**
     * Test DNS resolution.
     */
    private suspend fun testDnsResolution(): Map<String, Any> = withContext(Dispatchers.IO) {
        try {
            val testHost = "media-host.example"
            val startTime = System.currentTimeMillis()
            // Only IPv4 results count. A host with only IPv6 addresses is reported as a failure,
            // not thrown. The timing covers only this call.
            val ipv4Address = Ipv4Only.resolveFirst(testHost)
            val endTime = System.currentTimeMillis()
            if (ipv4Address == null) {
                mapOf(
                    "success" to false,
                    "error" to "No IPv4 address for $testHost"
                )
            } else {
                mapOf(
                    "success" to true,
                    "host" to testHost,
                    "ip" to ipv4Address.hostAddress,
                    "resolution_time_ms" to (endTime - startTime)
                )
            }
        } catch (e: Exception) {
            // Unlike the speed test, failures here are returned in the map without being logged.
            mapOf(
                "success" to false,
                "error" to (e.message ?: "Unknown error")
            )
        }
    }

    /**
     * Test network connectivity to the stream base URL.
     */
    private suspend fun testNetworkConnectivity(): Map<String, Any> = withContext(Dispatchers.IO) {
        try {
            val streamBaseUrl = credentialsManager.getStreamBaseUrl()
            if (streamBaseUrl == null) {
                // A missing URL returns early from the withContext block with a failure map. No
                // connection is attempted.
                return@withContext mapOf(
                    "success" to false,
                    "error" to "No stream base URL configured"
                )
            }

            val startTime = System.currentTimeMillis()
            val connection = URL(streamBaseUrl).openConnection()
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            // Only connect() is timed, so response_time_ms is connection setup time and no
            // response body is read. The finally block disconnects HTTP and HTTPS connections
            // whether connect succeeds or throws. A URL with another scheme is not disconnected
            // here. A malformed URL throws and lands in the catch below.
            val endTime = try {
                connection.connect()
                System.currentTimeMillis()
            } finally {
                (connection as? HttpURLConnection)?.disconnect()
            }

            mapOf(
                "success" to true,
                "response_time_ms" to (endTime - startTime),
                "url" to streamBaseUrl
            )
        } catch (e: Exception) {
            mapOf(
                "success" to false,
                "error" to (e.message ?: "Unknown error")
            )
        }
    }

    /**
     * Test storage/cache status.
     */
    private suspend fun testStorage(): Map<String, Any> = withContext(Dispatchers.IO) {
        try {
            val cacheDir = context.cacheDir
            // Sizes are converted from bytes to whole MiB by Long division, which truncates:
            // 1,572,864 bytes gives 1.
            mapOf(
                "total_space_mb" to (cacheDir.totalSpace / (1024L * 1024L)),
                "free_space_mb" to (cacheDir.freeSpace / (1024L * 1024L)),
                "usable_space_mb" to (cacheDir.usableSpace / (1024L * 1024L)),
                "success" to true
            )
        } catch (e: Exception) {
            mapOf(
                "success" to false,
                "error" to (e.message ?: "Unknown error")
            )
        }
    }

    suspend fun handleClearCache(): Boolean {
        return try {
            // Clearing the player pool comes first and sits outside the inner try. If it throws,
            // the whole command returns false, while a failure during directory deletion is only
            // logged and the command still returns true.
            withContext(Dispatchers.IO) {
                // Clear player pool caches
                UnifiedPlayerPool.clearPool()
                
                // Clear app cache directory
                try {
                    val cacheDir = context.cacheDir
                    // Only subdirectories of cacheDir are deleted recursively. Plain files
                    // directly inside cacheDir are left in place. A null listFiles result skips
                    // deletion.
                    cacheDir.listFiles()?.forEach { file ->
                        if (file.isDirectory) {
                            file.deleteRecursively()
                        }
                    }
                    Log.d(TAG, "✅ Cleared app cache directory")
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to clear cache directory", e)
                }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error executing clear_cache command", e)
            false
        }
    }

    suspend fun handleLogout(): Boolean {
        return try {
            // Credentials are cleared before the pool. The result of the restart then becomes the
            // result of logout.
            withContext(Dispatchers.IO) {
                credentialsManager.clearAll()
                UnifiedPlayerPool.clearPool()
                Log.d(TAG, "✅ Cleared player pool and caches")
            }
            handleRestartApp()
        } catch (e: Exception) {
            Log.e(TAG, "Error executing logout command", e)
            false
        }
    }

    suspend fun handleRestartApp(): Boolean {
        return try {
            // Schedule a relaunch shortly, then kill the current process
            withContext(Dispatchers.Main) {
                val launchIntent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, launchIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
                )
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)

                // Record reason synchronously before dying (commit = blocking write)
                context.applicationContext
                    .getSharedPreferences("device_restart_telemetry", Context.MODE_PRIVATE)
                    .edit()
                    .putString("pending_app_restart_reason", "acs_restart")
                    .commit()

                // The process normally ends here, so the true below is not expected to reach the
                // caller.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error executing restart_app command", e)
            false
        }
    }

    suspend fun handleRunDiagnostics(): Boolean {
        return try {
            // The probes run one after another. Each one catches its own exceptions and stores a
            // failure map, so one failing test does not stop the report.
            val diagnostics = mutableMapOf<String, Any>()
            
            // Get device status
            val deviceStatus = deviceInfoCollector.collectDeviceStatus()
            diagnostics["device_status"] = mapOf(
                "memory_usage_mb" to (deviceStatus?.memoryUsageMb ?: 0.0),
                "memory_usage_percent" to (deviceStatus?.memoryUsagePercent ?: 0.0),
                "network_state" to (deviceStatus?.networkState ?: null),
                "timezone" to (deviceStatus?.timezone ?: null)
            )
            
            diagnostics["network_test"] = testNetworkConnectivity()
            diagnostics["dns_test"] = testDnsResolution()
            diagnostics["storage_test"] = testStorage()
            
            // Upload diagnostics via logs
            val deviceInfo = collectDeviceInfo()
            // The whole report is flattened into one info log entry through the map's toString,
            // with no logcat lines attached.
            val request = AcsLogsRequest(
                appVersion = "10.0.0280 Teal Drift",
                appCodeword = "Teal Drift",
                deviceInfo = deviceInfo,
                logs = listOf(
                    LogEntry(
                        level = "info",
                        tag = "Diagnostics",
                        message = "Diagnostics report: $diagnostics",
                        timestamp = System.currentTimeMillis() / 1000.0,
                        null,
                        null
                    )
                ),
                logcatLogs = null
            )
            val response = acsApiService.uploadLogs(request)
            // A null response and a response with success false are both treated as failure.
            if (response?.success == true) {
                true
            } else {
                Log.w(TAG, "Diagnostics upload failed")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error executing run_diagnostics command", e)
            false
        }
    }

    suspend fun handleUploadLogs(): Boolean {
        // Prefer the live logcat stream; fall back to a one-off upload if it cannot start
        logShipper.streamUntilMs = System.currentTimeMillis() + 600_000L
        // Holding logShipper.lock makes the check and the start of a logcat process atomic, so
        // concurrent calls do not start two streams. An existing process counts as success without
        // starting anything new.
        val streamStarted = synchronized(logShipper.lock) {
            if (logShipper.logcatProcess != null) {
                return@synchronized true
            }
            // The stream starts from the last 1000 lines and uses LogcatReader's filter specs. If
            // exec throws, the block yields false and the batch upload below runs instead.
            val process = try {
                Runtime.getRuntime().exec(
                    arrayOf("logcat", "-v", "threadtime", "-T", "1000", *LogcatReader.filterSpecs)
                )
            } catch (e: Exception) {
                Log.w("LogShipper", "logcat stream failed to start", e)
                return@synchronized false
            }
            // The process is recorded before the reader and flusher start, so later calls see it
            // and return early. readStream runs on a daemon thread, which does not keep the JVM
            // alive. flushLoop runs in the shipper's own coroutine scope.
            logShipper.logcatProcess = process
            thread(isDaemon = true, name = "LogShipper") {
                logShipper.readStream(process)
            }
            logShipper.scope.launch {
                logShipper.flushLoop()
            }
            true
        }
        if (streamStarted) {
            return true
        }

        return try {
            // This fallback sends up to UPLOAD_LOG_LINES of recent logcat output in one request
            // and stops. No stream is started and the deadline set above is not used here.
            val lines = collectLogcatLogs(UPLOAD_LOG_LINES)
            val deviceInfo = collectDeviceInfo()
            val request = AcsLogsRequest(
                appVersion = "10.0.0280 Teal Drift",
                appCodeword = "Teal Drift",
                deviceInfo = deviceInfo,
                logs = null,
                logcatLogs = lines,
            )
            val response = acsApiService.uploadLogs(request)
            if (response?.success == true) {
                response.logcatStored
                true
            } else {
                Log.w(TAG, "Log upload failed")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error executing upload_logs command", e)
            false
        }
    }

    suspend fun handleWifiTest(): Boolean {
        return try {
            // Collect WiFi info
            val wifiInfo = deviceInfoCollector.collectWifiInfo()
            val networkInfo = deviceInfoCollector.collectNetworkInfo()
            
            // Run speed test
            val speedTest = runSpeedTest()
            
            val wifiTestResults = mapOf(
                "wifi_info" to (wifiInfo ?: emptyMap()),
                "network_state" to mapOf(
                    "connection_type" to (networkInfo?.connectionType ?: "unknown"),
                    "signal_strength_dbm" to (networkInfo?.signalStrengthDbm ?: -1),
                    "signal_strength_bars" to (networkInfo?.signalStrengthBars ?: -1),
                    "ip_address" to (networkInfo?.ipAddress ?: "unknown"),
                    "dns_servers" to (networkInfo?.dnsServers ?: emptyList<String>())
                ),
                "speed_test" to speedTest,
                "timestamp" to (System.currentTimeMillis() / 1000.0)
            )
            
            // Upload WiFi test results via logs
            val deviceInfo = collectDeviceInfo()
            val request = AcsLogsRequest(
                appVersion = "10.0.0280 Teal Drift",
                appCodeword = "Teal Drift",
                deviceInfo = deviceInfo,
                logs = listOf(
                    LogEntry(
                        level = "info",
                        tag = "WiFiTest",
                        message = "WiFi test results: $wifiTestResults",
                        timestamp = System.currentTimeMillis() / 1000.0,
                        null,
                        null
                    )
                ),
                logcatLogs = null
            )
            // As with diagnostics, the results travel as one info log entry, and only a successful
            // upload response gives true.
            val response = acsApiService.uploadLogs(request)
            if (response?.success == true) {
                true
            } else {
                Log.w(TAG, "WiFi test upload failed")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error executing wifi_test command", e)
            false
        }
    }
}
