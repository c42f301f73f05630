/*
 * Collects crash files left in the app's minidumps directory and derives a signal name from each
 * file's text. Each result is forwarded to the crash report manager, and the file is deleted once
 * reported.
 */
package com.drareza.crash

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileFilter

class NativeCrashHandler(
    private val context: Context,
    private val crashReportManager: CrashReportManager
) {
    companion object {
        private const val TAG = "NativeCrashHandler"

        private const val NATIVE_CRASH_PATTERN = "F/libc|F/DEBUG|F/art|SIGSEGV|SIGABRT|SIGBUS|SIGFPE"
    }

    fun initialize() {
        startLogcatMonitor()
    }

    private fun startLogcatMonitor() {
    }

    fun checkForPendingNativeCrashes() {
        try {
            val minidumpsDir = File(context.filesDir, "minidumps")
            if (minidumpsDir.exists()) {
                // Suffix matching is case-sensitive, so CRASH.DMP is skipped; listFiles returns
                // null when the path is not a directory, and the null-safe check below covers that
                // case.
                val dmpFiles = minidumpsDir.listFiles(FileFilter { file ->
                    file.name.endsWith(".dmp", ignoreCase = false) ||
                            file.name.endsWith(".txt", ignoreCase = false)
                })
                if (dmpFiles?.isNotEmpty() == true) {
                    for (file in dmpFiles) {
                        try {
                            val report = file.readText()
                            val signal = extractSignalFromMinidump(report) ?: "UNKNOWN"
                            reportNativeCrash(signal, report, file.absolutePath)
                            // Deletion comes after reporting, so a file whose read or report
                            // throws stays in place for the next check.
                            file.delete()
                        } catch (e: Exception) {
                            // A failure on one file is logged, and the loop goes on to the
                            // remaining files.
                            Log.e(TAG, "Error processing minidump: ${file.name}", e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking for pending native crashes", e)
        }
    }

    /**
     * Returns the first signal name found anywhere in the text, ignoring case, checked in the
     * map's insertion order. Text naming both SIGSEGV and SIGABRT yields SIGSEGV, and text naming
     * none yields null, which the caller turns into UNKNOWN.
     */
    private fun extractSignalFromMinidump(content: String): String? {
        val signalPatterns = mapOf(
            "SIGSEGV" to "SIGSEGV",
            "SIGABRT" to "SIGABRT",
            "SIGBUS" to "SIGBUS",
            "SIGFPE" to "SIGFPE",
            "SIGILL" to "SIGILL"
        )

        for ((pattern, signal) in signalPatterns) {
            if (content.contains(pattern, ignoreCase = true)) {
                return signal
            }
        }
        return null
    }

    /**
     * Can also be called directly; stackTrace and minidumpPath may be null and are passed through
     * unchanged.
     */
    fun reportNativeCrash(signal: String, stackTrace: String?, minidumpPath: String?) {
        Log.e(TAG, "Native crash reported: signal=$signal")
        crashReportManager.reportNativeCrash(signal, stackTrace, minidumpPath)
    }
}
