package app.crash

import android.content.Context
import android.os.SystemClock

/**
 * The startup lifecycle events CrashReportManager reports once per start: a device reboot (the boot
 * moment differs from the one the last start recorded) and the app restart whose reason the
 * restarting code left in prefs `device_restart_telemetry` / `pending_app_restart_reason`.
 */
object StartupLifecycleEvents {
    private const val PREFS = "device_restart_telemetry"
    private const val KEY_REASON = "pending_app_restart_reason"
    private const val KEY_LAST_BOOT = "last_boot_epoch"
    /** The boot moment is derived from the wall clock; smaller differences are clock jitter. */
    private const val BOOT_TOLERANCE_SEC = 60L

    class Event(val crashType: String, val message: String, val data: Map<String, String>)

    /** Returns the pending events and clears them (the restart reason, the recorded boot moment). */
    fun takePending(context: Context): List<Event> {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val bootEpoch = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000L
        val events = ArrayList<Event>(2)
        val lastBoot = prefs.getLong(KEY_LAST_BOOT, 0L)
        if (lastBoot > 0L && kotlin.math.abs(bootEpoch - lastBoot) > BOOT_TOLERANCE_SEC) {
            events.add(
                Event(
                    "device_reboot",
                    "Device rebooted since the last start",
                    mapOf("previous_boot_epoch" to lastBoot.toString(), "boot_epoch" to bootEpoch.toString()),
                ),
            )
        }
        val reason = prefs.getString(KEY_REASON, null)
        if (!reason.isNullOrBlank()) {
            events.add(Event("app_restart", "App restarted: $reason", mapOf("restart_reason" to reason)))
        }
        prefs.edit().putLong(KEY_LAST_BOOT, bootEpoch).remove(KEY_REASON).apply()
        return events
    }
}
