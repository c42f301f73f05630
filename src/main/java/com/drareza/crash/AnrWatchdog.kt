/*
 * Detects main-thread stalls by comparing heartbeats posted to the main looper against a
 * background watcher thread. A tick runnable on the main thread records its run time every two
 * seconds, and the watcher wakes each second. When no tick has landed within the timeout plus a
 * grace period, the watcher samples the main thread's stack and reports an ANR, unless the thread
 * is only idling in the looper. Ticks that keep running late without a full block count as a soft
 * freeze and go to the optional second callback, limited by a cooldown.
 */
package com.drareza.crash

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class AnrWatchdog(
    private val timeoutMs: Long = DEFAULT_TIMEOUT_MS,
    private val onAnrDetected: (Array<StackTraceElement>) -> Unit,
    private val onSoftFreezeDetected: ((Array<StackTraceElement>) -> Unit)? = null
) {
    companion object {
        private const val TAG = "AnrWatchdog"
        private const val DEFAULT_TIMEOUT_MS = 5000L
        private const val CHECK_INTERVAL_MS = 1000L
        private const val DETECTION_GRACE_MS = 500L

        private const val TICK_INTERVAL_MS = 2_000L
        private const val SOFT_LATENESS_MS = 1_200L
        private const val SOFT_FREEZE_SUSTAIN_MS = 5_000L
        private const val SOFT_FREEZE_COOLDOWN_MS = 60_000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private val isRunning = AtomicBoolean(false)
    private val lastTickTime = AtomicLong(System.currentTimeMillis())
    private val watcherGeneration = AtomicLong(0L)
    /**
     * With the default 5000 ms timeout, the watcher reports only after 5500 ms without a tick.
     */
    private val detectionThresholdMs = timeoutMs + DETECTION_GRACE_MS

    private val lastTickRunMs = AtomicLong(System.currentTimeMillis())
    /**
     * Holds the wall-clock time of the first tick in the current run of late ticks; 0 means no
     * late run is in progress.
     */
    private val highLatencySinceMs = AtomicLong(0L)

    @Volatile
    private var softFreezeCooldownUntil: Long = 0L

    /**
     * A stack counts as idle only when its top frame is nativePollOnce and it also contains
     * MessageQueue.next and Looper.loop frames; an empty stack counts as busy.
     */
    private fun isIdleLooperStack(stackTrace: Array<StackTraceElement>): Boolean {
        if (stackTrace.isEmpty()) return false
        if (stackTrace[0].methodName != "nativePollOnce") return false
        for (element in stackTrace) {
            val className = element.className
            val method = element.methodName
            if (className.endsWith("MessageQueue", ignoreCase = false) &&
                method == "next"
            ) {
                for (frame in stackTrace) {
                    if (frame.className.endsWith("Looper", ignoreCase = false) &&
                        frame.methodName == "loop"
                    ) {
                        return true
                    }
                }
                return false
            }
        }
        return false
    }

    private val tickRunnable = object : Runnable {
        override fun run() {
            if (!isRunning.get()) return
            val now = System.currentTimeMillis()
            lastTickTime.set(now)

            // How much later than scheduled this tick ran
            val previousTick = lastTickRunMs.getAndSet(now)
            // Example: a previous tick at 6000 and this one at 9500 give 9500 - 6000 - 2000 = 1500
            // ms late, which reaches the 1200 ms lateness limit.
            val elapsed = now - previousTick - TICK_INTERVAL_MS
            val tooLate = elapsed >= SOFT_LATENESS_MS
            if (tooLate) {
                // compareAndSet keeps the time of the first late tick, so consecutive late ticks
                // extend one sustained run instead of restarting it.
                highLatencySinceMs.compareAndSet(0L, now)
            } else {
                highLatencySinceMs.set(0L)
            }

            handler.postDelayed(this, TICK_INTERVAL_MS)
        }
    }

    fun start() {
        // A call to start while the watchdog is already running is ignored.
        if (isRunning.getAndSet(true)) return
        val now = System.currentTimeMillis()
        lastTickTime.set(now)
        lastTickRunMs.set(now)
        highLatencySinceMs.set(0L)
        handler.post(tickRunnable)
        // Each start gets a new generation, so a watcher thread left over from an earlier start
        // exits once it sees the newer value.
        val generation = watcherGeneration.incrementAndGet()
        Thread({
            while (isRunning.get() && watcherGeneration.get() == generation) {
                try {
                    Thread.sleep(CHECK_INTERVAL_MS)
                    if (!isRunning.get() || watcherGeneration.get() != generation) break
                    val blockedMs = System.currentTimeMillis() - lastTickTime.get()
                    if (blockedMs < detectionThresholdMs) {
                        checkSoftFreeze()
                        continue
                    }
                    val stackTrace = Looper.getMainLooper().thread.stackTrace
                    if (isIdleLooperStack(stackTrace)) {
                        Log.w(TAG, "Skipping likely false ANR: main thread idle in looper (${blockedMs}ms since last tick)")
                        // Resetting the tick time gives the main thread a fresh full threshold
                        // before it can be judged blocked again.
                        lastTickTime.set(System.currentTimeMillis())
                        continue
                    }
                    Log.e(TAG, "ANR detected! UI thread blocked for ${blockedMs}ms")
                    // The callback runs on this watcher thread, not on the main thread.
                    onAnrDetected(stackTrace)
                    // After a report the watchdog stops, and start must be called again to resume
                    // monitoring.
                    stop()
                } catch (e: InterruptedException) {
                }
                // This line is reached only after a report or an interrupt, because the idle and
                // below-threshold paths use continue.
                break
            }
        }, "AnrWatchdog").start()
    }

    fun stop() {
        if (!isRunning.getAndSet(false)) return
        handler.removeCallbacks(tickRunnable)
    }

    private fun checkSoftFreeze() {
        // Runs on the watcher thread; without a soft-freeze callback the check is skipped.
        val cb = onSoftFreezeDetected ?: return
        val since = highLatencySinceMs.get()
        if (since == 0L) return
        val now = System.currentTimeMillis()
        val sustainedMs = now - since
        // Example: if late ticks began at 10000, no report can happen before the watcher runs at
        // or after 15000.
        if (sustainedMs < SOFT_FREEZE_SUSTAIN_MS) return
        if (now < softFreezeCooldownUntil) return

        val stackTrace = android.os.Looper.getMainLooper().thread.stackTrace
        if (isIdleLooperStack(stackTrace)) {
            // An idle looper means the lateness has ended, so the run is discarded rather than
            // reported.
            highLatencySinceMs.set(0L)
            return
        }

        Log.e(TAG, "Soft freeze (livelock) detected: main thread saturated for ${sustainedMs}ms")
        // After a report, further soft-freeze reports are suppressed for 60 seconds.
        softFreezeCooldownUntil = now + SOFT_FREEZE_COOLDOWN_MS
        highLatencySinceMs.set(0L)
        cb(stackTrace)
    }
}
