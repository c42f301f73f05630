/*
 * Picks a playback speed from the seconds of buffer ahead and pushes it through the applySpeed
 * callback. onPrepare resets and arms the controller; before that, tick always returns 1. Each
 * tick, evaluated at most once per 900 ms, drives a three-state machine. HOLD_1 plays at 1 and
 * drops to RAMP at 0.95 when buffer falls below 3 s, and RAMP returns to HOLD_1 once buffer
 * reaches 5 s. A RAMP episode lasting 600 s latches CAP_LATCH at 1 until reset. transition applies
 * the speed and logs only when the state actually changes.
 */
package com.drareza.player.engines

import android.os.SystemClock
import com.drareza.player.appendAndLogInfo

class ProgressiveTsSpeedController(private val applySpeed: (Float) -> Unit) {
    enum class State { RAMP, HOLD_1, CAP_LATCH }

    private var state = State.HOLD_1
    private var capForced = false
    /**
     * Set by any transition into HOLD_1, but not by reset, so the first RAMP entry logs "ramp" and
     * later ones log "rearm".
     */
    private var everHeld = false
    private var rampEpisodeStartElapsedMs = 0L
    private var lastTickElapsedMs = 0L
    private var started = false

    fun reset() {
        state = State.HOLD_1
        capForced = false
        everHeld = false
        rampEpisodeStartElapsedMs = 0L
        lastTickElapsedMs = 0L
        started = false
        applySpeed(1f)
    }

    fun onPrepare() {
        reset()
        started = true
    }

    private fun currentSpeed(): Float = when (state) {
        State.RAMP -> RAMP_SPEED
        State.HOLD_1, State.CAP_LATCH -> 1f
    }

    private fun transition(next: State, bufAheadSec: Double, reason: String) {
        if (state == next) return
        state = next
        if (next == State.HOLD_1) everHeld = true
        val s = currentSpeed()
        applySpeed(s)
        appendAndLogInfo(
            StringBuilder("$TAG buffer=${"%.1f".format(bufAheadSec)} speed=${"%.3f".format(s)} reason="),
            reason,
            TAG,
        )
    }

    fun tick(bufAheadSec: Double, nowElapsedMs: Long = SystemClock.elapsedRealtime()): Float {
        if (!started) return 1f
        // The gap check is skipped while lastTickElapsedMs is 0, so the first tick after reset
        // always evaluates; for example, with ticks at 1000 and 1500 ms, the second returns the
        // current speed unchanged.
        if (lastTickElapsedMs != 0L && nowElapsedMs - lastTickElapsedMs < TICK_MIN_MS) {
            return currentSpeed()
        }
        lastTickElapsedMs = nowElapsedMs

        // capForced is cleared only by reset, so once set every later tick returns 1 and the
        // controller stays latched.
        if (capForced) {
            transition(State.CAP_LATCH, bufAheadSec, "captimeout")
            return 1f
        }

        when (state) {
            State.HOLD_1 -> {
                if (bufAheadSec < ENTER_RAMP_SEC) {
                    rampEpisodeStartElapsedMs = nowElapsedMs
                    transition(State.RAMP, bufAheadSec, if (everHeld) "rearm" else "ramp")
                }
            }
            State.RAMP -> {
                // The cap is checked before the buffer test, so on a tick that meets both
                // conditions the latch wins. For example, a RAMP entered at 10,000 ms latches on
                // the first tick at or after 610,000 ms.
                if (nowElapsedMs - rampEpisodeStartElapsedMs >= CAP_WALL_MS) {
                    capForced = true
                    transition(State.CAP_LATCH, bufAheadSec, "captimeout")
                    return 1f
                }
                // The gap between 3 and 5 s gives hysteresis: at 4 s of buffer the controller
                // stays in whichever of RAMP or HOLD_1 it is in.
                if (bufAheadSec >= ENTER_HOLD_SEC) {
                    transition(State.HOLD_1, bufAheadSec, "reached")
                }
            }
            State.CAP_LATCH -> Unit
        }
        return currentSpeed()
    }

    companion object {
        private const val TICK_MIN_MS = 900L
        const val RAMP_SPEED = 0.95f
        const val ENTER_RAMP_SEC = 3.0
        const val ENTER_HOLD_SEC = 5.0
        const val CAP_WALL_MS = 600_000L
        private const val TAG = "BP_SPEED"
    }
}
