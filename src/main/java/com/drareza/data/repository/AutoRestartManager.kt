package com.drareza.data.repository

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log
import com.drareza.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class AutoRestartManager(private val context: Context) {
    
    companion object {
        private const val TAG = "AutoRestartManager"
        private const val CHECK_INTERVAL_MS = 300L * 1000L // 5 minutes
        // Application restart triggers 12 hours after Process/App starts
        private const val RESTART_INTERVAL_MS = 43_200_000L // 12 hours in milliseconds
    }

    /**
     * Uptime is measured from when this instance is constructed, so creating it after the process
     * starts delays the restart by that same gap.
     */
    private val processStartTime: Long = System.currentTimeMillis()
    private val scope = CoroutineScope(Dispatchers.IO.plus(SupervisorJob()))
    private var timerJob: Job? = null

    /**
     * Start monitoring the app execution duration
     */
    fun start() {
        // Repeated calls while the loop runs are ignored. Once the job has ended, a later call
        // starts a new loop.
        if (timerJob?.isActive == true) {
            return
        }

        val elapsedMinutes = (System.currentTimeMillis() - processStartTime) / 60000
        
        timerJob = scope.launch {
            while (isActive) {
                try {
                    val currentTime = System.currentTimeMillis()
                    val elapsedTime = currentTime - processStartTime

                    // The check runs every 5 minutes, so the restart fires between 12h00m and
                    // 12h05m after construction.
                    if (elapsedTime >= RESTART_INTERVAL_MS) {
                        Log.i(TAG, "Uptime ${elapsedTime / 3600000}h reached 12-hour limit. Hard restart — no exceptions.")
                        performRestart()
                        break
                    }

                    delay(CHECK_INTERVAL_MS)
                } catch (e: CancellationException) {
                    break
                } catch (e: Exception) {
                    // Ignore other exceptions and retry after delay
                    delay(CHECK_INTERVAL_MS)
                }
            }
        }
    }

    /**
     * Executes a full process-level restart of the application
     */
    private fun performRestart() {
        try {
            // Schedule process restart using AlarmManager
            val intent = Intent(context, MainActivity::class.java).apply {
                // Ensure we create a brand new task and clear everything
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            // FLAG_ONE_SHOT lets this intent launch only once. The alarm keeps it after this
            // process dies.
            val pendingIntent = PendingIntent.getActivity(
                context,
                1001,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            // Schedule restart instantly (200ms from now)
            val restartTime = System.currentTimeMillis() + 200
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // An RTC alarm does not wake a sleeping device, so the relaunch waits until the device
            // next wakes.
            alarmManager.set(AlarmManager.RTC, restartTime, pendingIntent)
            
            Log.i(TAG, "Restart scheduled — killing process in 200ms")

            // Record restart reason to telemetry
            val telemetryPrefs = context.applicationContext.getSharedPreferences("device_restart_telemetry", Context.MODE_PRIVATE)
            // Use commit() to guarantee it's written synchronously to the disk before the process kills itself
            telemetryPrefs.edit().putString("pending_app_restart_reason", "scheduled_12h").commit()

            // Completely kill the current process
            Process.killProcess(Process.myPid())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to perform auto-restart", e)
        }
    }
}
