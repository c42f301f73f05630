/*
 * Collects failures of the app process and reports them to the ACS service: uncaught Java
 * exceptions, main-thread hangs found by a watchdog, native crashes passed in by callers, process
 * exits recorded by the OS, and startup lifecycle events. Each path builds an AcsCrashRequest from
 * exception details and a device-state map, then hands it to uploadCrashReport. Reports that fail
 * to upload are written as JSON files by storeCrashToFile, and uploadPendingCrashes retries them
 * on the next initialize. initialize must run before anything can be caught: it chains the default
 * uncaught handler, starts the watchdog, and launches one background sequence of startup uploads.
 * All network work shares one IO scope.
 */
package com.drareza.crash

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import com.drareza.data.api.AcsApiService
import com.drareza.data.model.AcsCrashRequest
import com.drareza.data.model.LogEntry
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import app.catalog.DeviceUtil
import app.crash.DeviceDebugSnapshotUploader
import app.crash.StartupLifecycleEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import range.MathUtils
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ACS Crash Report Manager
 *
 * Handles crash and error reporting to the ACS server.
 * Captures:
 * - Uncaught exceptions
 * - Native crashes
 * - ANR (Application Not Responding) and soft UI freezes
 * - Process exits recorded by the OS
 *
 * Includes device state for debugging.
 */
class CrashReportManager(
    private val context: Context,
    private val acsApiService: AcsApiService,
    private val credentialsManager: CredentialsManager,
    private val deviceInfoCollector: DeviceInfoCollector,
    private val activityTracker: ActivityTracker,
    private val apiClient: CronetApiClient,
    private val deviceDebugSnapshotReporter: DeviceDebugSnapshotUploader,
) {

    /**
     * Set once by initialize. Holds the watchdog whose two callbacks feed reportAnr and
     * reportSoftFreeze.
     */
    private var anrWatchdog: AnrWatchdog? = null
    /**
     * All uploads and the startup sequence run here. The SupervisorJob keeps one failing launch
     * from cancelling the other launches in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object {
        private const val TAG = "CrashReportManager"
        // Directory under filesDir where reports that could not be uploaded wait as
        // "<crashId>.json" files.
        private const val CRASH_DIR = "crashes"
        // Passed to the watchdog as its hang threshold and also written into the ANR report's
        // message and timeout_ms field, so the two stay in step.
        private const val ANR_TIMEOUT_MS = 5000L // 5 seconds
        // Caps the text form of an ANR or other exit trace attached by reportRecentProcessExits.
        private const val MAX_TRACE_CHARS = 200_000
        // Caps the raw native tombstone bytes before base64 encoding; 150_000 bytes encode to
        // 200_000 characters without wrapping.
        private const val MAX_TOMBSTONE_BYTES = 150_000
    }

    /**
     * Guards initialize so a second call does nothing and the uncaught handler is not wrapped
     * around itself.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Initialize crash handling - call once at app startup
     */
    fun initialize() {
        // getAndSet flips the flag and returns the old value in one atomic step, so of two racing
        // calls only the first continues.
        if (isInitialized.getAndSet(true)) return

        // Captured before it is replaced, so handleUncaughtException can pass each crash on to
        // whatever handler was installed before.
        val originalHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleUncaughtException(thread, throwable, originalHandler)
        }

        // Started at once, so hangs are watched from initialization on.
        anrWatchdog = AnrWatchdog(
            timeoutMs = ANR_TIMEOUT_MS,
            onAnrDetected = { stackTrace -> reportAnr(stackTrace) },
            onSoftFreezeDetected = { stackTrace -> reportSoftFreeze(stackTrace) },
        ).also { it.start() }

        // The three steps run one after another in one coroutine. Stored files are retried first,
        // so any report stored by the later two steps in this run waits for the next start.
        scope.launch {
            uploadPendingCrashes()
            reportRecentProcessExits()
            reportStartupLifecycleEvents()
        }
    }

    /**
     * Upload a device debug snapshot and the pending startup lifecycle events
     * (such as a device reboot or a process restart) to ACS.
     */
    suspend fun reportStartupLifecycleEvents() {
        // Without ACS configured, nothing is uploaded or taken, so pending lifecycle events are
        // left for a later call.
        if (!credentialsManager.isAcsConfigured()) return
        try {
            // If the snapshot upload throws, the method returns here and the lifecycle events are
            // not taken in this call.
            deviceDebugSnapshotReporter.uploadSnapshot()
        } catch (e: Exception) {
            Log.e(TAG, "Error reporting startup lifecycle events", e)
            return
        }
        try {
            // Each taken event is uploaded or, on failure, stored to file, so a retry comes from
            // the crash directory rather than from this list.
            val pending = StartupLifecycleEvents.takePending(context)
            for (event in pending) {
                // Boot time in epoch seconds is wall-clock now minus time since boot. For example,
                // now 1_700_003_600_000 ms and 3_600_000 ms since boot give 1_700_000_000.
                val bootEpoch = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000
                // Falls back to now when appCreatedAt is zero or negative, so procEpoch still has
                // a value.
                val appStartMs = MathUtils.appCreatedAt.takeIf { it > 0L }
                    ?: System.currentTimeMillis()
                val procEpoch = appStartMs / 1000
                // Built from the boot or process start time instead of generateCrashId, so the
                // same reboot or process start always yields the same crashId, and its stored file
                // is overwritten rather than duplicated. If the event data has no restart_reason,
                // the template writes "null" into the id.
                val stableId = when (event.crashType) {
                    "device_reboot" -> "boot_$bootEpoch"
                    else -> "proc_${procEpoch}_${event.data["restart_reason"]}"
                }
                // Unlike the other report paths, this one has no logsSnapshot, and crashTime is
                // the moment of upload rather than the moment of the event.
                val crashRequest = AcsCrashRequest(
                    appVersion = "10.0.0280 Teal Drift",
                    appCodeword = "Teal Drift",
                    crashId = stableId,
                    crashType = event.crashType,
                    crashTime = System.currentTimeMillis() / 1000.0,
                    crashTimeLocal = java.text.SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        java.util.Locale.US,
                    ).format(java.util.Date()),
                    exceptionData = buildMap {
                        put("type", event.crashType)
                        put("message", event.message)
                        // putAll runs after type and message, so an event data entry with either
                        // key replaces them. device_key and account_number are put last and win
                        // over the event data.
                        putAll(event.data)
                        credentialsManager.getDeviceKey()?.let { put("device_key", it) }
                        credentialsManager.getAccountNumber()?.let { put("account_number", it) }
                    }.nonNullValues(),
                    deviceState = collectDeviceState().nonNullValues(),
                )
                // A report is stored only when its upload fails; a successful upload leaves no
                // file behind.
                val uploaded = uploadCrashReport(crashRequest)
                if (!uploaded) storeCrashToFile(crashRequest)
                Log.i(
                    TAG,
                    "Lifecycle ACS event ${event.crashType} uploaded=$uploaded id=$stableId",
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error reporting startup lifecycle events", e)
        }
    }

    /**
     * Debug aid: throws an intentional exception so the crash reporting path can be validated end-to-end.
     */
    fun triggerTestCrash(reason: String = "manual") {
        val message = "DEBUG intentional test crash: $reason"
        Log.e(TAG, message)
        // When nothing catches it, the exception reaches the default handler set in initialize and
        // is reported as crashType java. This method never returns normally.
        throw RuntimeException(message)
    }

    /**
     * Handle uncaught exceptions
     */
    private fun handleUncaughtException(
        thread: Thread,
        throwable: Throwable,
        originalHandler: Thread.UncaughtExceptionHandler?
    ) {
        // Some exceptions are known-invalid API states that should not be treated as fatal crashes.
        // Suppress, log, and avoid reporting/default app termination.
        if (throwable is ApiException && throwable.isBenign()) {
            Log.w(TAG, "Suppressed benign API exception (not fatal): ${throwable.message}", throwable)
            return
        }
        // Known Compose lifecycle/focus crashes should not terminate the app.
        // They are still logged, but neither reported nor passed to the original handler.
        if (throwable is IllegalStateException) {
            val msg = throwable.message ?: ""
            // Matches by message substring, so any IllegalStateException whose message contains
            // one of these texts is suppressed, whatever its source.
            if (
                msg.contains("Release should only be called once") ||
                msg.contains("ActiveParent must have a focusedChild") ||
                msg.contains("FocusRequester is not initialized")
            ) {
                Log.w(TAG, "Suppressed Compose lifecycle crash (not fatal): $msg", throwable)
                return
            }
        }

        // Everything from here on sits inside try/finally, so originalHandler runs even when
        // building or storing the report throws. Only Exception is caught; an Error still
        // propagates after the finally block.
        try {
            Log.e(TAG, "Uncaught exception in thread ${thread.name}", throwable)

            val crashId = generateCrashId()
            // Epoch seconds as a Double, with the milliseconds kept as the fraction. For example,
            // 1_700_000_000_123 ms becomes 1700000000.123.
            val timestamp = System.currentTimeMillis() / 1000.0
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val timestampReadable = sdf.format(Date(System.currentTimeMillis()))

            // printStackTrace writes the whole chain, including causes and suppressed exceptions,
            // into the StringWriter.
            val stackTrace = StringWriter().apply {
                throwable.printStackTrace(PrintWriter(this))
            }.toString()

            // Device state is gathered on the crashing thread before control passes on to
            // originalHandler.
            val deviceState = collectDeviceState()
            val recentLogs = collectRecentLogs(50)

            val crashRequest = AcsCrashRequest(
                appVersion = "10.0.0280 Teal Drift",
                appCodeword = "Teal Drift",
                crashId = crashId,
                crashType = "java",
                crashTime = timestamp,
                crashTimeLocal = timestampReadable,
                exceptionData = buildMap {
                    put("type", throwable.javaClass.name)
                    put("message", throwable.message ?: "No message")
                    put("stack_trace", stackTrace)
                    put("thread_name", thread.name)
                    // Thread.id is a Long, so this entry carries a number rather than text.
                    put("thread_id", thread.id)
                    credentialsManager.getDeviceKey()?.let { put("device_key", it) }
                    credentialsManager.getAccountNumber()?.let { put("account_number", it) }
                }.nonNullValues(),
                deviceState = deviceState.nonNullValues(),
                logsSnapshot = recentLogs
            )

            // Stored synchronously first so the report survives the process being killed; the
            // launched upload removes the stored file if it completes in time.
            storeCrashToFile(crashRequest)
            scope.launch {
                // Launched and not awaited; the original handler is called without waiting for the
                // upload.
                val uploaded = uploadCrashReport(crashRequest)
                if (uploaded) {
                    // Uses the same directory and name that storeCrashToFile used, so a completed
                    // upload removes exactly the file just written.
                    File(File(context.filesDir, CRASH_DIR), "${crashRequest.crashId}.json").delete()
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error handling uncaught exception", e)
        } finally {
            // Call original handler
            originalHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Report ANR (UI thread unresponsive)
     */
    private fun reportAnr(stackTrace: Array<StackTraceElement>) {
        try {
            Log.e(TAG, "ANR detected - UI thread unresponsive")

            val crashId = generateCrashId()
            val timestamp = System.currentTimeMillis() / 1000.0
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val timestampReadable = sdf.format(Date(System.currentTimeMillis()))

            // Each StackTraceElement's toString gives one frame per line.
            val stackTraceString = stackTrace.joinToString("\n")

            val deviceState = collectDeviceState()
            val recentLogs = collectRecentLogs(50)

            // Built while the main thread is blocked; only the upload below is moved to the IO
            // scope.
            val crashRequest = AcsCrashRequest(
                appVersion = "10.0.0280 Teal Drift",
                appCodeword = "Teal Drift",
                crashId = crashId,
                crashType = "anr",
                crashTime = timestamp,
                crashTimeLocal = timestampReadable,
                exceptionData = buildMap {
                    put("type", "ANR")
                    put("message", "Application Not Responding - UI thread blocked for ${ANR_TIMEOUT_MS}ms")
                    put("stack_trace", stackTraceString)
                    put("thread_name", "main")
                    put("timeout_ms", ANR_TIMEOUT_MS)
                    // Snapshot of every thread at ANR time.
                    runCatching {
                        // Threads with empty stacks are left out, and the joined text is cut at
                        // 24_000 characters, which may fall in the middle of a frame.
                        val all = Thread.getAllStackTraces()
                        put(
                            "all_threads",
                            all.entries
                                .filter { it.value.isNotEmpty() }
                                .joinToString("\n\n") { (t, st) ->
                                    "\"${t.name}\" state=${t.state}\n" +
                                        st.joinToString("\n") { "    at $it" }
                                }
                                .take(24_000),
                        )
                    }
                    credentialsManager.getDeviceKey()?.let { put("device_key", it) }
                    credentialsManager.getAccountNumber()?.let { put("account_number", it) }
                }.nonNullValues(),
                deviceState = deviceState.nonNullValues(),
                logsSnapshot = recentLogs
            )

            // Unlike the uncaught-exception path, nothing is written before the upload. The file
            // is stored only after a failed upload, so a process killed during the upload loses
            // this report.
            scope.launch {
                val uploaded = uploadCrashReport(crashRequest)
                if (!uploaded) {
                    storeCrashToFile(crashRequest)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error reporting ANR", e)
        }
    }

    /**
     * Report process exits recorded by the OS (API 30+), such as low-memory kills,
     * native crashes and ANRs, including ANR traces and native tombstones.
     *
     * A timestamp watermark in preferences makes sure each exit is reported only once.
     */
    private suspend fun reportRecentProcessExits() {
        // Exit history exists only from API 30. On older devices the method returns without
        // touching the watermark.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
            val prefs = context.getSharedPreferences("death_telemetry", Context.MODE_PRIVATE)
            // Watermark holding the newest exit timestamp already handled. It is 0 on the first
            // run, so every recorded exit counts as new.
            val lastSeenTs = prefs.getLong("last_exit_ts", 0L)

            // pid 0 and maxNum 0 ask for all recorded exits of this package.
            val all = am.getHistoricalProcessExitReasons(context.packageName, 0, 0)
            if (all.isEmpty()) return

            var maxTs = lastSeenTs

            // Exits are sorted oldest first. With lastSeenTs 1000 and exits at 900, 1200 and 1500,
            // only 1200 and 1500 are reported, and 1500 becomes the new watermark.
            for (info in all.sortedBy { it.timestamp }) {
                if (info.timestamp <= lastSeenTs) continue
                maxTs = maxOf(maxTs, info.timestamp)

                // Reason, status, importance and memory come straight from ApplicationExitInfo.
                // Importance 125 or lower marks a foreground exit, the same rule
                // collectDeviceState uses.
                val extraData = mutableMapOf<String, Any?>(
                    "type" to "ProcessExit",
                    "reason_code" to info.reason,
                    "reason" to exitReasonName(info.reason),
                    "exit_status" to info.status,
                    "importance" to info.importance,
                    "was_foreground" to (info.importance <= 125),
                    "pss_kb" to info.pss,
                    "rss_kb" to info.rss,
                    "exit_timestamp_ms" to info.timestamp,
                    "process_name" to (info.processName ?: "unknown"),
                    "description" to (info.description ?: ""),
                )

                credentialsManager.getDeviceKey()?.let { extraData["device_key"] = it }
                credentialsManager.getAccountNumber()?.let { extraData["account_number"] = it }

                // Attach ANR traces and native tombstones.
                if (info.reason == ApplicationExitInfo.REASON_ANR ||
                    info.reason == ApplicationExitInfo.REASON_CRASH_NATIVE
                ) {
                    // Any failure while reading the trace stream yields null, and the exit is then
                    // reported without a trace.
                    val trace = runCatching { info.traceInputStream?.use { it.readBytes() } }.getOrNull()
                    if (trace != null) {
                        // From API 31, a native crash trace is kept as binary and sent as base64.
                        // Older native traces and all ANR traces are decoded as UTF-8 text
                        // instead.
                        if (info.reason == ApplicationExitInfo.REASON_CRASH_NATIVE &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ) {
                            // Native tombstone — keep a bounded base64 copy.
                            val bounded = trace.copyOf(minOf(trace.size, MAX_TOMBSTONE_BYTES))
                            extraData["tombstone_b64"] = Base64.encodeToString(
                                bounded, Base64.NO_WRAP,
                            )
                        } else {
                            // take cuts the decoded text at MAX_TRACE_CHARS characters.
                            extraData["trace"] = String(trace, Charsets.UTF_8).take(MAX_TRACE_CHARS)
                        }
                    }
                }

                // crashId comes from the exit's timestamp and pid, so reporting the same exit
                // again reuses the same file name. crashTime is the exit time rather than now.
                val crashRequest = AcsCrashRequest(
                    appVersion = "10.0.0280 Teal Drift",
                    appCodeword = "Teal Drift",
                    crashId = "exit_${info.timestamp}_${info.pid}",
                    crashType = "process_exit",
                    crashTime = info.timestamp / 1000.0,
                    crashTimeLocal = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(Date(info.timestamp)),
                    exceptionData = extraData.nonNullValues(),
                    deviceState = collectDeviceState().nonNullValues(),
                )

                // A failed upload is stored for retry; either way, the exit counts as handled for
                // the watermark.
                if (!uploadCrashReport(crashRequest)) {
                    storeCrashToFile(crashRequest)
                }
            }

            // Saved only after the loop finishes. If an exception escapes partway through, this
            // step is skipped, and the next run reports the same exits again under the same
            // crashIds.
            prefs.edit().putLong("last_exit_ts", maxTs).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Error reporting process exit reasons", e)
        }
    }

    /**
     * Codes not listed here yield "unknown_" followed by the number, so unfamiliar reasons still
     * show their code.
     */
    private fun exitReasonName(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_EXIT_SELF -> "exit_self"
        ApplicationExitInfo.REASON_SIGNALED -> "signaled"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "low_memory"
        ApplicationExitInfo.REASON_CRASH -> "crash"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "crash_native"
        ApplicationExitInfo.REASON_ANR -> "anr"
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "init_failure"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "permission_change"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "excessive_resource"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "user_requested"
        ApplicationExitInfo.REASON_USER_STOPPED -> "user_stopped"
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "dependency_died"
        ApplicationExitInfo.REASON_OTHER -> "other"
        else -> "unknown_$reason"
    }

    /**
     * Report severe UI unresponsiveness that is not a hard ANR.
     */
    private fun reportSoftFreeze(stackTrace: Array<StackTraceElement>) {
        try {
            Log.e(TAG, "Soft freeze detected - UI livelocked (main thread saturated)")

            val crashId = generateCrashId()
            val timestamp = System.currentTimeMillis() / 1000.0
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val timestampReadable = sdf.format(Date(System.currentTimeMillis()))

            val stackTraceString = stackTrace.joinToString("\n")

            val deviceState = collectDeviceState()
            val recentLogs = collectRecentLogs(50)

            // Built like the ANR report, but with crashType app_freeze, type SoftFreeze and no
            // timeout_ms entry.
            val crashRequest = AcsCrashRequest(
                appVersion = "10.0.0280 Teal Drift",
                appCodeword = "Teal Drift",
                crashId = crashId,
                crashType = "app_freeze", // Distinct from hard ANR
                crashTime = timestamp,
                crashTimeLocal = timestampReadable,
                exceptionData = buildMap {
                    put("type", "SoftFreeze")
                    put(
                        "message",
                        "UI soft freeze (livelock) - main thread saturated; frames/input starved (no hard ANR)",
                    )
                    put("stack_trace", stackTraceString)
                    put("thread_name", "main")
                    // Same all-threads capture as the ANR report, with the same 24_000 character
                    // cap and the same failure handling.
                    runCatching {
                        val all = Thread.getAllStackTraces()
                        put(
                            "all_threads",
                            all.entries
                                .filter { it.value.isNotEmpty() }
                                .joinToString("\n\n") { (t, st) ->
                                    "\"${t.name}\" state=${t.state}\n" +
                                        st.joinToString("\n") { "    at $it" }
                                }
                                .take(24_000),
                        )
                    }
                    credentialsManager.getDeviceKey()?.let { put("device_key", it) }
                    credentialsManager.getAccountNumber()?.let { put("account_number", it) }
                }.nonNullValues(),
                deviceState = deviceState.nonNullValues(),
                logsSnapshot = recentLogs
            )

            scope.launch {
                val uploaded = uploadCrashReport(crashRequest)
                if (!uploaded) {
                    storeCrashToFile(crashRequest)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error reporting soft freeze", e)
        }
    }


    /**
     * Report a native crash
     */
    fun reportNativeCrash(signal: String, stackTrace: String?, minidumpPath: String?) {
        // Public entry point for native crashes detected elsewhere. The caller supplies the signal
        // text and an optional trace and minidump path.
        try {
            Log.e(TAG, "Native crash detected: $signal")

            val crashId = generateCrashId()
            val timestamp = System.currentTimeMillis() / 1000.0
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val timestampReadable = sdf.format(Date(System.currentTimeMillis()))

            val deviceState = collectDeviceState()
            val recentLogs = collectRecentLogs(50)

            val crashRequest = AcsCrashRequest(
                appVersion = "10.0.0280 Teal Drift",
                appCodeword = "Teal Drift",
                crashId = crashId,
                crashType = "native",
                crashTime = timestamp,
                crashTimeLocal = timestampReadable,
                exceptionData = buildMap {
                    put("type", "NativeCrash")
                    put("signal", signal)
                    put("message", "Native crash: $signal")
                    credentialsManager.getDeviceKey()?.let { put("device_key", it) }
                    credentialsManager.getAccountNumber()?.let { put("account_number", it) }
                    // A null trace or minidump path leaves its key out rather than storing a null.
                    if (stackTrace != null) {
                        put("stack_trace", stackTrace)
                    }
                    if (minidumpPath != null) {
                        put("minidump_path", minidumpPath)
                    }
                }.nonNullValues(),
                deviceState = deviceState.nonNullValues(),
                logsSnapshot = recentLogs
            )

            // Uploads first and stores only on failure, as the ANR path does.
            scope.launch {
                val uploaded = uploadCrashReport(crashRequest)
                if (!uploaded) {
                    storeCrashToFile(crashRequest)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error reporting native crash", e)
        }
    }

    /**
     * Collect current device state for crash report
     */
    /** ACS report maps carry no null values (AcsCrashRequest's exception_data / device_state). */
    private fun Map<String, Any?>.nonNullValues(): Map<String, Any> =
        entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    /**
     * Any failure outside the inner runCatching blocks replaces the whole result with a map
     * holding a single error entry.
     */
    private fun collectDeviceState(): Map<String, Any?> {
        return try {
            // status may be null; its fields are added further down only when present.
            val status = deviceInfoCollector.collectDeviceStatus()
            val memoryInfo = ActivityManager.MemoryInfo().also { mi ->
                (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(mi)
            }

            buildMap<String, Any?> {
                put("device_model", android.os.Build.MODEL ?: "Unknown")
                put("device_manufacturer", android.os.Build.MANUFACTURER ?: "Unknown")
                put("device_brand", android.os.Build.BRAND ?: "Unknown")
                put("android_version", android.os.Build.VERSION.RELEASE ?: "Unknown")
                put("android_sdk", android.os.Build.VERSION.SDK_INT)
                put("legacy_slow_mode", DeviceUtil.isLegacySlowMode(context))
                put("android7_slow_profile", DeviceUtil.isLegacyAndroid())
                put(
                    "slow_mode_reason",
                    when {
                        // Legacy Android is checked first, so it wins when both conditions hold.
                        DeviceUtil.isLegacyAndroid() -> "android7_default"
                        DeviceUtil.isLegacySlowMode(context) -> "debug_toggle"
                        else -> "off"
                    },
                )
                put("network_parallelism", DeviceUtil.getLoadLimit(context))
                put("cronet_thread_count", DeviceUtil.getPerformanceTier(context))
                // Integer division gives whole megabytes. For example, 3_221_225_472 bytes of
                // total memory becomes 3072.
                put("total_memory_mb", memoryInfo.totalMem / (1024 * 1024))
                put("available_memory_mb", memoryInfo.availMem / (1024 * 1024))
                put("low_memory", memoryInfo.lowMemory)
                // Boot / process timing (device-wide vs this process)
                val elapsedMs = SystemClock.elapsedRealtime()
                val nowMs = System.currentTimeMillis()
                val bootEpoch = (nowMs - elapsedMs) / 1000
                // Same fallback as in reportStartupLifecycleEvents, so app_uptime_sec is 0 when
                // appCreatedAt is unset.
                val appStartMs = MathUtils.appCreatedAt.takeIf { it > 0L } ?: nowMs
                val deviceUptimeSec = elapsedMs / 1000
                put("device_boot_time_epoch", bootEpoch)
                put("device_uptime_sec", deviceUptimeSec)
                // coerceAtLeast keeps the value at 0 if the wall clock has moved back below the
                // process start.
                put("app_uptime_sec", ((nowMs - appStartMs) / 1000).coerceAtLeast(0L))
                put("app_process_start_epoch", appStartMs / 1000)
                // Fractional hours; for example, 5400 seconds since boot gives 1.5.
                put("uptime_hours", deviceUptimeSec / 3600.0)
                // Disk + thermal + power state
                runCatching {
                    val dir = context.filesDir
                    put("free_disk_mb", (dir.usableSpace / (1024 * 1024)))
                    put("total_disk_mb", (dir.totalSpace / (1024 * 1024)))
                }
                runCatching {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                        val thermal = runCatching { pm?.currentThermalStatus }.getOrNull()
                        if (thermal != null) put("thermal_status", thermal)
                    }
                }
                runCatching {
                    // Registering a null receiver for the sticky battery broadcast returns its
                    // last Intent without keeping a receiver registered.
                    val bat = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    val plugged = bat?.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1) ?: -1
                    val level = bat?.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1) ?: -1
                    val scale = bat?.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1) ?: -1
                    put("power_plugged", plugged)
                    // The percent uses integer math, so level 45 with scale 50 gives 90. A missing
                    // or zero scale leaves battery_percent out.
                    if (level >= 0 && scale > 0) put("battery_percent", level * 100 / scale)
                }
                // Foreground state: importance 125 (foreground service) or lower counts as foreground
                runCatching {
                    val info = ActivityManager.RunningAppProcessInfo()
                    // Fills info with the importance of this process.
                    ActivityManager.getMyMemoryState(info)
                    put("process_importance", info.importance)
                    put("was_foreground", info.importance <= 125)
                }
                if (status != null) {
                    status.memoryUsageMb?.let { put("memory_usage_mb", it) }
                    status.memoryUsagePercent?.let { put("memory_usage_percent", it) }
                    status.networkState?.let { net ->
                        put("network_type", net.connectionType ?: "unknown")
                        net.signalStrengthDbm?.let { put("wifi_signal_dbm", it) }
                    }
                }

                // Merge last-known crash context captured by ActivityTracker during runtime.
                val ctx = activityTracker.getCrashContextSnapshot()
                // Tracker values are put last, so a key that matches an earlier one replaces it;
                // null values are skipped.
                ctx.forEach { (k, v) ->
                    if (v != null) put(k, v)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error collecting device state", e)
            mapOf("error" to "Failed to collect device state: ${e.message}")
        }
    }

    /**
     * Collect recent log entries
     */
    private fun collectRecentLogs(count: Int): List<LogEntry> = emptyList()

    /**
     * Upload crash report to ACS
     */
    private suspend fun uploadCrashReport(crashRequest: AcsCrashRequest): Boolean {
        // Returns true only when ACS is configured and the response reports success. A null
        // response, a false flag or any exception gives false, so callers only ever see a Boolean.
        return try {
            // Skip the upload until ACS is configured; callers keep the report locally
            if (!credentialsManager.isAcsConfigured()) {
                // This return inside the try exits the function directly with false.
                return false
            }

            val response = acsApiService.uploadCrashReport(crashRequest)
            if (response?.success == true) {
                true
            } else {
                Log.w(TAG, "Crash report upload failed: ${crashRequest.crashId}")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error uploading crash report", e)
            false
        }
    }

    /**
     * Store crash report to file for later upload
     */
    private fun storeCrashToFile(crashRequest: AcsCrashRequest) {
        try {
            val crashDir = File(context.filesDir, CRASH_DIR)
            if (!crashDir.exists()) {
                crashDir.mkdirs()
            }

            // The file name comes from crashId, so storing the same id again overwrites the
            // earlier file.
            val file = File(crashDir, "${crashRequest.crashId}.json")
            // Serialized with the moshi instance of apiClient, which uploadPendingCrashes also
            // uses to read the files back.
            val moshiAdapter = apiClient.moshi.adapter(AcsCrashRequest::class.java)
            val json = moshiAdapter.toJson(crashRequest)

            FileWriter(file).use { it.write(json) }

        } catch (e: Exception) {
            // A failed write is only logged, and the report is then lost.
            Log.e(TAG, "Error storing crash to file", e)
        }
    }

    /**
     * Upload pending crash reports from file storage
     */
    private suspend fun uploadPendingCrashes() {
        try {
            val crashDir = File(context.filesDir, CRASH_DIR)
            if (!crashDir.exists()) return

            // Only .json files are read. listFiles returns null when the directory cannot be
            // listed, and the method then returns.
            val crashFiles = crashDir.listFiles { file ->
                file.name.endsWith(".json")
            } ?: return

            if (crashFiles.isEmpty()) return

            for (file in crashFiles) {
                try {
                    // Any exception while reading or parsing sends the file to the delete in the
                    // catch below, not only malformed JSON.
                    val json = file.readText()
                    val moshiAdapter = apiClient.moshi.adapter(AcsCrashRequest::class.java)
                    // If fromJson returns null, the file stays in place, neither uploaded nor
                    // deleted.
                    val request = moshiAdapter.fromJson(json)

                    if (request != null) {
                        // A failed upload keeps the file for the next start. uploadCrashReport
                        // does not throw, so a network failure never reaches the delete in the
                        // catch block.
                        val uploaded = uploadCrashReport(request)
                        if (uploaded) {
                            file.delete()
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error processing pending crash file: ${file.name}", e)
                    // Delete corrupted files
                    file.delete()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error uploading pending crashes", e)
        }
    }

    /**
     * Generate unique crash ID
     */
    private fun generateCrashId(): String {
        // The format is crash_<epoch ms>_<first 8 characters of a random UUID>, for example
        // crash_1700000000000_3f2a9c1b. Those 8 characters are hex digits, since the UUID's first
        // dash comes right after them.
        val timestamp = System.currentTimeMillis()
        val uuid = UUID.randomUUID().toString().take(8)
        return "crash_${timestamp}_$uuid"
    }
}
